/*
 * Subclasses write only doWork; the K value is fixed per instance, so one work class can serve
 * many inputs, and whatever doWork returns is what Hibernate hands back for the work, with
 * BaseException passing through unchecked.
 */
package com.ralvazo.frame.common.db;

import com.ralvazo.frame.base.BaseException;

import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.jdbc.ReturningWork;

/**
 * 数据库工作体：Hibernate以session的连接调用execute，execute将连接与构造时传入的参数交给doWork
 */
public abstract class DbSQLWork<K,V> implements ReturningWork<V> {
    //工作体参数
    private final K para;
    
    public DbSQLWork(final K para){
        this.para=para;
    }
    
    @Override
    public V execute(final Connection connection) throws SQLException{
        return doWork(connection, para);
    }
    
    protected abstract V doWork(Connection conn, K para) throws SQLException, BaseException;
}
