/*
 * Names the five parameter types used for typed nulls, and gives each one a Hibernate type and a
 * java.sql.Types code. Each constant wraps a private Type key that the two static maps use for
 * lookups.
 */
package com.ralvazo.frame.common.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.hibernate.type.BlobType;
import org.hibernate.type.DoubleType;
import org.hibernate.type.IntegerType;
import org.hibernate.type.StringType;
import org.hibernate.type.TimestampType;

public enum SQLType{
    VARCHAR(Type.VARCHAR),
    INTEGER(Type.INTEGER),
    DOUBLE(Type.DOUBLE),
    DATE(Type.DATE),
    BLOB(Type.BLOB);
    private final Type type;
    //定义SQL类型映射
    private static final HashMap<Type,org.hibernate.type.Type> sesToHibernateTypeMap=new HashMap<Type,org.hibernate.type.Type>();
    private static final HashMap<Type,Integer> sesTojavaSqlTypeMap=new HashMap<Type,Integer>();
    static{
        sesToHibernateTypeMap.put(Type.VARCHAR, StringType.INSTANCE);
        sesToHibernateTypeMap.put(Type.INTEGER, IntegerType.INSTANCE);
        sesToHibernateTypeMap.put(Type.DOUBLE, DoubleType.INSTANCE);
        // DATE is treated as a timestamp in both maps, matching the Timestamp values that
        // SQLExecutor binds.
        sesToHibernateTypeMap.put(Type.DATE, TimestampType.INSTANCE);
        sesToHibernateTypeMap.put(Type.BLOB, BlobType.INSTANCE);
        sesTojavaSqlTypeMap.put(Type.VARCHAR, java.sql.Types.VARCHAR);
        sesTojavaSqlTypeMap.put(Type.INTEGER, java.sql.Types.INTEGER);
        sesTojavaSqlTypeMap.put(Type.DOUBLE, java.sql.Types.DOUBLE);
        sesTojavaSqlTypeMap.put(Type.DATE, java.sql.Types.TIMESTAMP);
        sesTojavaSqlTypeMap.put(Type.BLOB, java.sql.Types.BLOB);        
    }
    private enum Type{
        VARCHAR,INTEGER,DOUBLE,DATE,BLOB;
    }
    /**
     * Constants are built before the static block runs, so the constructor only stores the key.
     */
    SQLType(Type type){
        this.type=type;
    }
    /**
     * 获取全部SQL类型的列表
     */
    public List<SQLType> getSQLTypeList(){
        // Each call builds a new list of all constants in declaration order.
        List<SQLType> list =new ArrayList<SQLType>();
        for(SQLType type:SQLType.values()){
            list.add(type);
        }
        return list;
    }
    /**
     * 获取当前SQL类型的Hibernate类型
     */
    public org.hibernate.type.Type getHibernateType(){
        return sesToHibernateTypeMap.get(type);
    }
    /**
     * 获取当前SQL类型的JDBC type
     */
    public int getJavaSqlType(){
        // All five keys are mapped, so unboxing the result never meets null.
        return sesTojavaSqlTypeMap.get(type);
    }
}
