/*
 * Runs SQL written with ':name' parameters on the JDBC connection of a Hibernate session. setSQL
 * parses the text once, replacing each ':name' with '?' and recording where each one occurred, and
 * must come before any setter, because setters check names against that parse. Setters write into
 * the last of a list of parameter rows, and addBatch opens a new row for batch execution. Each
 * execute method first turns the filled rows into positional value arrays, then runs the JDBC work
 * as a DbSQLWork through the session, binding values by type in setParas. Queries return rows as
 * maps, single values or beans, with optional row-count limits and rownum paging.
 */
package com.ralvazo.frame.common.db;

import com.ralvazo.frame.base.BaseException;
import com.ralvazo.frame.common.exception.FrameException;
import com.ralvazo.frame.common.util.BeanUtil;
import com.ralvazo.frame.common.util.ResultSetUtil;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.hibernate.Session;

public class SQLExecutor {
  //SQL语句参数标示
    private final String sqlParaTag="?";
    //Hibernate session
    private final Session session;
    //SQL中参数前的特征字符串
    private final String paraPrefix=":";
    //SQL中参数前的特征字符串的长度
    private final int lenOfParaPre=paraPrefix.length();
    //原始SQL语句
    private String sql=null;
    //内部数据库可执行SQL语句
    private String nativeSql=null;
    //参数在SQL中的位置与名称的对应关系，并通过位置排序
    private final TreeMap<Integer, String> paraPosMap=new TreeMap<Integer, String>();
    //参数名称查找的MAP，以判断参数名称的合法性
    private final HashMap<String,String> paraNameMap=new HashMap<String, String>();
    //从参数名到参数值的查找，外层List用于表示参数行，内层HashMap用于将参数名与参数值映射
    private final List<HashMap<String,Object>> parasList=new ArrayList<HashMap<String,Object>>();
    
    /*
     * @param session Hibernate session 
     */
    protected SQLExecutor(final Session session){
        // Nothing touches the database until an execute method runs work through this session.
        this.session=session;
    }
    
    /*
     * 设置SQL时需要传入原始SQL，请勿在此直接传入可执行SQL
     */
    public void setSQL(String sqlStr) throws FrameException{
        sql=sqlStr;
        // Both maps are cleared before parsing because chkAndProccessSQL only adds entries, so
        // names from an earlier SQL would otherwise still pass chkParaName.
        paraPosMap.clear();
        paraNameMap.clear();
        chkAndProccessSQL();
        // Rows are reset only after the parse succeeds; the single empty row gives the setters a
        // current row to write to.
        parasList.clear();
        parasList.add(new HashMap<String,Object>());
    }
    /*
     * 设置SQL时需要传入原始SQL，请勿在此直接传入可执行SQL
     */
    public void setSQL(StringBuffer sb) throws FrameException{
        setSQL(sb.toString());
    }
    /*
     * 设置SQL时需要传入原始SQL，请勿在此直接传入可执行SQL
     */
    public void setSQL(StringBuilder sb) throws FrameException{
        setSQL(sb.toString());
    }
    
    public String getSQL(){
        // Returns the text with its ':' names, not the converted nativeSql.
        return sql.toString();
    }
    
    /*
     * select * from TABLE where no=:no
     * 参数名称不存在时抛出异常
     * 
     * @param paraName参数名称
     * @param paraValue参数值 如果为null，则设置为VARCHAR类型的空值
     */
    public void setString(String paraName,String paraValue) throws FrameException{
        chkParaName(paraName);
        // A null is stored as a NullValue that carries its SQL type, so setParas can call setNull
        // with a JDBC type code; a plain null in a row is rejected by setParas.
        parasList.get(parasList.size()-1).put(paraName, paraValue!=null?paraValue:new NullValue(SQLType.VARCHAR));
    }
    
    /*
     * 验证参数名合法性
     */
    private void chkParaName(String paraName) throws FrameException{
        //判断sqlStr是否为空
        if(sql==null){
            // Names are validated against the parse done by setSQL, so it has to run first.
            throw new FrameException("请先使用setSQL方法设置SQL语句！");
        }
        //判断paraName是否为空，为空则不通过
        if(paraName==null||"".equals(paraName)){
            throw new FrameException("传入的参数名为空！");
        }
        //判断paraName是否存在，不存在则不通过
        if(paraNameMap.containsKey(paraName)){
            
        }else{
            // Names match exactly, case included, against the distinct names found by the parse;
            // the empty branch above means the name is accepted.
            throw new FrameException("参数名["+paraName+"]不存在！");
        }
    }
    
    /*
     * select * from TABLE where no=:no
     * 参数名称不存在时抛出异常
     * 
     * @param paraName参数名称
     * @param paraValue参数值
     */
    public void setInt(String paraName,int paraValue) throws FrameException{
        chkParaName(paraName);
        // The int is boxed to Integer, which setParas binds with setInt; setting the same name
        // again in the same row replaces the earlier value.
        parasList.get(parasList.size()-1).put(paraName, paraValue);
    }
    
    /*
     * select * from TABLE where no=:no
     * 参数名称不存在时抛出异常
     * 
     * @param paraName参数名称
     * @param paraValue参数值 如果为null，则设置为INTEGER类型的空值
     */
    public void setInt(String paraName,Integer paraValue) throws FrameException{
        chkParaName(paraName);
        parasList.get(parasList.size()-1).put(paraName, paraValue!=null?paraValue:new NullValue(SQLType.INTEGER));
    }
    public void setDouble(String paraName,double paraValue) throws FrameException{
        chkParaName(paraName);
        parasList.get(parasList.size()-1).put(paraName, paraValue);
    }
    public void setDouble(String paraName,Double paraValue)throws FrameException{
        chkParaName(paraName);
        parasList.get(parasList.size()-1).put(paraName, paraValue!=null?paraValue:new NullValue(SQLType.DOUBLE));
    }
    public void setBigDecimal(final String paraName,final BigDecimal paraValue)throws FrameException{
        // The value is narrowed to double, so digits beyond double precision are lost; a null
        // BigDecimal becomes a null Double, which picks the Double overload and stores a DOUBLE
        // null.
        setDouble(paraName, paraValue!=null?paraValue.doubleValue():null);
    }
    public void setDate(final String paraName,final Date paraValue)throws FrameException{
        chkParaName(paraName);
        // Converted to Timestamp because setParas has no branch for java.util.Date; a null uses
        // SQLType.DATE, which maps to JDBC TIMESTAMP.
        parasList.get(parasList.size()-1).put(paraName, paraValue!=null?new Timestamp(paraValue.getTime()):new NullValue(SQLType.DATE));
    }
    public void setTimestamp(String paraName,Timestamp paraValue)throws FrameException{
        chkParaName(paraName);
        parasList.get(parasList.size()-1).put(paraName, paraValue!=null?paraValue:new NullValue(SQLType.DATE));
    }
    public void setBlob(final String paraName,final Blob paraValue)throws FrameException{
        chkParaName(paraName);
        // The Blob is later bound as a binary stream whose length is cast to int.
        parasList.get(parasList.size()-1).put(paraName, paraValue!=null?paraValue:new NullValue(SQLType.BLOB));
    }
    public void setNull(final String paraName, final SQLType sqlType)throws FrameException{
        chkParaName(paraName);
        // Gives an explicit SQL type to a null, for parameters whose setter type is not wanted.
        parasList.get(parasList.size()-1).put(paraName, new NullValue(sqlType));
    }
    
    /*
     * 这里存在一个合并问题，如果有多个bean，而相同属性在多个bean都存在则会存在覆盖的问题
     */
    public void setBeans(final Object... paras)throws FrameException{
        if(paras==null){
            // A null varargs array means there is nothing to bind.
            return;
        }
        for(Object bean:paras){
            if(bean!=null){
                BeanUtil.Property[] beanProps=BeanUtil.getBeanProperties(bean);
                for(BeanUtil.Property prop:beanProps){
                    String paraName=prop.getPropertyName();
                    Object paraValue=prop.getPropertyValue();
                    Class<?> paraClass=prop.getPropertyClass();
                    // Properties with no matching parameter are ignored, and so are properties of
                    // types not listed below, such as long or boolean; values go into the current
                    // row only.
                    if(paraNameMap.containsKey(paraName)){
                        if(paraClass.isPrimitive()){
                            String className=paraClass.getName();              
                            //基本类型
                            if("int".equals(className)){
                                // Primitive property values arrive boxed, so the casts unwrap an
                                // Integer or a Double.
                                setInt(paraName, ((Integer)paraValue).intValue());
                            }else if("double".equals(className)){
                                setDouble(paraName, ((Double)paraValue).doubleValue());
                            }
                        }else if(String.class.isAssignableFrom(paraClass)){
                            //String
                            setString(paraName, (String)paraValue);
                        }else if(Integer.class.isAssignableFrom(paraClass)){
                            //Integer
                            setInt(paraName, (Integer)paraValue);
                        }else if(Double.class.isAssignableFrom(paraClass)){
                            //Double
                            setDouble(paraName, (Double)paraValue);
                        }else if(BigDecimal.class.isAssignableFrom(paraClass)){
                            //BigDecimal
                            setBigDecimal(paraName, (BigDecimal)paraValue);
                        }else if(Date.class.isAssignableFrom(paraClass)){
                            //Date
                            setDate(paraName, (Date)paraValue);
                        }else if(Blob.class.isAssignableFrom(paraClass)){
                            //Blob
                            setBlob(paraName, (Blob)paraValue);
                        }
                    }
                }
            }
        }
    }
    
    /*
     * 通过session执行数据库工作体并返回结果
     */
    public <K,V> V doSQLWork(final DbSQLWork<K, V> work){
        // Hibernate hands the work the session's JDBC connection; each work object below packs its
        // inputs into an array that doWork reads back by index.
        return session.doReturningWork(work);
    }
    
    /**
     * 按参数在SQL中的位置顺序，获取每个参数行的参数值数组，空参数行被跳过
     */
    private List<Object[]> getParaArrayList() throws FrameException{
        List<Object[]> paraArrayList=new ArrayList<Object[]>();
        // Counts occurrences, not distinct names: for 'a=:no and b=:no' each array has two slots,
        // both holding the value of no.
        int paraCount=paraPosMap.size();
        // Values come out in TreeMap key order, which is the order of the '?' marks in nativeSql.
        Collection<String> paraNameCollection=paraPosMap.values();
        for(HashMap<String,Object> tempParaMap:parasList){
            // Rows with nothing set are skipped, such as the trailing row left by a final
            // addBatch, or the initial row when the SQL has no parameters.
            if(tempParaMap.size()==0){
                continue;
            }
            Object[] paraArray=new Object[paraCount];
            int j=0;
            for(String paraName:paraNameCollection){
                if(tempParaMap.containsKey(paraName)){
                    paraArray[j++]=tempParaMap.get(paraName);
                }else{
                    // Every name must be set in each non-empty row; one missing value fails the
                    // whole call before any SQL runs.
                    throw new FrameException("参数["+paraName+"]值未设置！");
                }
            }
            paraArrayList.add(paraArray);
        }
        return paraArrayList;
    }
    /**
     * 获取执行SQL的参数数组，如果行数大于1则报错，如果参数行数为0则返回null
     */
    private Object[] getParaArray() throws FrameException{
        List<Object[]> paraArrayList=getParaArrayList();
        if(paraArrayList.size()>1){
            // More than one filled row means addBatch was used, and such rows belong to
            // executeBatch.
            throw new FrameException("参数行数大于1！");
        }
        if(paraArrayList.size()==0){
            // With no filled row the result is null, which setParas treats as nothing to bind.
            return null;
        }
        return paraArrayList.get(0);
    }
    
    /**
     * 该方法通过HashMap list形式返回查询的记录集
     */
    public List<HashMap<String, Object>> executeQuery() throws FrameException{
        // The value array is built here, outside the work, so a missing value is reported before
        // the session is used.
        return executeQuery(nativeSql,getParaArray());
    }
    private List<HashMap<String, Object>> executeQuery(final String sqlstr,final Object[] paras) throws FrameException{
        final Object[] workPara=new Object[]{sqlstr,paras};
        final DbSQLWork<Object[],List<HashMap<String, Object>>> work=new DbSQLWork<Object[],List<HashMap<String, Object>>>(workPara){
            @Override
            protected List<HashMap<String, Object>> doWork(final Connection conn, final Object[] paras) throws SQLException, BaseException {
                ResultSet resultSet=null;
                try{
                    resultSet=executeQuery(conn, (String)paras[0], (Object[])paras[1]);
                    // Rows are copied into maps before the finally closes the result set.
                    return ResultSetUtil.getHashMapList(resultSet);
                }finally{
                    ResultSetUtil.closeWithStatement(resultSet);
                }
            }
        };
        return doSQLWork(work);
    }
    
    private static ResultSet executeQuery(final Connection conn, final String sqlstr, final Object[] paras)throws FrameException{
        // Forward-only is enough when the rows are read once, from start to end.
        return executeQuery(conn, sqlstr, paras, ResultSet.TYPE_FORWARD_ONLY);
    }
    private static ResultSet executeQueryLimit(final Connection conn,final String sqlstr,final Object[] paras,final int minNum,final int maxNum)throws FrameException{
        // Opened scrollable rather than forward-only, because the rows are counted before the
        // result set is returned.
        ResultSet resultSet=executeQuery(conn, sqlstr, paras, ResultSet.TYPE_SCROLL_INSENSITIVE);
        int rowCount=ResultSetUtil.getRowCount(resultSet);
        // Both bounds are inclusive: with minNum 1 and maxNum 1 exactly one row passes, while zero
        // or two rows throw.
        if(rowCount>=minNum&&rowCount<=maxNum){
            return resultSet;
        }else{
            // Closed here because the caller's resultSet variable is still null when this method
            // throws, so the caller's finally cannot close it.
            ResultSetUtil.closeWithStatement(resultSet);
            throw new FrameException("查询结果的记录数目["+rowCount+"]不在指定范围["+minNum+"-"+maxNum+"]内！");
        }
    }
    private static ResultSet executeQueryLimit(final Connection conn, final String sqlstr, final Object[] paras,final int minNum)throws FrameException{
        ResultSet resultSet=executeQuery(conn, sqlstr, paras, ResultSet.TYPE_SCROLL_INSENSITIVE);
        int rowCount=ResultSetUtil.getRowCount(resultSet);
        if(rowCount>=minNum){
            return resultSet;
        }else{
            ResultSetUtil.closeWithStatement(resultSet);
            throw new FrameException("查询结果的记录数目["+rowCount+"]低于指定下限["+minNum+"]！");
        }
    }
    private static ResultSet executeQuery(final Connection conn, final String sqlstr, final Object[] paras, final int resultSetType)throws FrameException{
        PreparedStatement pstmt=null;
        try{
            // On success the statement is left open, because the returned result set depends on
            // it.
            pstmt=conn.prepareStatement(sqlstr, resultSetType, ResultSet.CONCUR_READ_ONLY);
            setParas(pstmt, paras);
            return pstmt.executeQuery();
        }catch(SQLException e){
            // The statement has no result set to be closed with, so it is closed here.
            if(pstmt!=null){
                try{
                    pstmt.close();
                }catch(SQLException closeException){
                    // A failure to close is attached as suppressed, so the original SQLException
                    // is the one that gets wrapped and thrown.
                    e.addSuppressed(closeException);
                }
            }
            throw new FrameException(e);
        }
    }
    
    /**
     * 只返回单列，查询结果必须只有一列
     */
    public <T> List<T> executeQuerySingleList(final Class<T> pclass)throws FrameException{
        return executeQuerySingleList(nativeSql,getParaArray(),pclass);
    }
    private <T> List<T> executeQuerySingleList(final String sqlstr,final Object[] paras,final Class<T> pclass)throws FrameException{
        final Object[] workPara=new Object[]{sqlstr,paras,pclass};
        final DbSQLWork<Object[],List<T>> work=new DbSQLWork<Object[],List<T>>(workPara){
            @Override
            protected List<T> doWork(final Connection conn,final Object[] paras)throws SQLException,BaseException{
                ResultSet resultSet=null;
                try{
                    resultSet=executeQuery(conn, (String)paras[0], (Object[])paras[1]);
                    // The class travels in the array as an Object, hence the unchecked cast back
                    // to Class<T>.
                    return ResultSetUtil.getSingleDataList(resultSet, (Class<T>)paras[2]);
                }finally{
                    ResultSetUtil.closeWithStatement(resultSet);
                }
            }
        };
        return doSQLWork(work);
    }
    
    /**
     * 只返回单条单列记录，查询结果必须只有一条一列的记录
     */
    public <T> T executeQuerySingle(final Class<T> pclass)throws FrameException{
        return executeQuerySingle(nativeSql,getParaArray(),pclass);
    }
    private <T> T executeQuerySingle(final String sqlstr,final Object[] paras,final Class<T> pclass)throws FrameException{
        List<T> list=executeQuerySingleList(sqlstr,paras,pclass);
        // Zero rows fail here as well as several rows: an empty result throws rather than
        // returning null, unlike executeQueryBean.
        if(list.size()!=1){
            throw new FrameException("查询结果行数不为1！");
        }else{
            return list.get(0);
        }
    }
    
    /**
     * sql 每条字段都结果按照名称映射
     */
    public <T> List<T> executeQueryBeanList(final Class<T> beanClass) throws FrameException{
        // Rows are read into maps first, then BeanUtil copies them onto new beans of beanClass.
        final List<HashMap<String,Object>> list=executeQuery();
        return BeanUtil.getBeanListFromMap(list,beanClass);
    }
    
    /**
     * 返回单条记录对应的Bean，无记录时返回null，多于一条记录时报错
     */
    public <T> T executeQueryBean(Class<T> beanClass)throws FrameException{
        // All matching rows are loaded before the count is checked.
        List<T> list = executeQueryBeanList(beanClass);
        if(list.size()==0){
            return null;
        }else if(list.size()>1){
            throw new FrameException("查询结果集行数大于1！");
        }else{
            return list.get(0);
        }
    }
    
    /*
     * select * from TABLE where no=:no
     * 
     * 检查SQL语句
     * 检查SQL语句中的参数，并生成nativeSql
     */
    private void chkAndProccessSQL()throws FrameException{
        //SQL不允许为空
        if(sql==null||"".equals(sql)){
            throw new FrameException("SQL语句为空！");
        }
        //检查SQL中参数的合法性，并设置paraPosMap/paraNameMap
        final StringBuilder convertSql=new StringBuilder(sql);
        int paraPos;
        // The search restarts from the beginning each time, and this works because every ':' found
        // is replaced by '?', so the next search finds the next ':' to the right.
        while((paraPos=convertSql.indexOf(paraPrefix))>-1){
            final String paraName=getParaName(convertSql,paraPos);
            //进行替换
            convertSql.replace(paraPos, (paraPos+lenOfParaPre+paraName.length()), sqlParaTag);
            paraPosMap.put(paraPos, paraName);
            // Duplicate names collapse here, leaving one entry per distinct name.
            paraNameMap.put(paraName, null);
        }
        nativeSql=convertSql.toString();
    }
    
    //从给定的位置获得paraPrefix标示的参数名
    private String getParaName(final StringBuilder convertSql,final int paraPos)throws FrameException{
        int posParaNameStart=paraPos+lenOfParaPre;
        int posParaNameEnd=posParaNameStart;
        //SQL长度
        final int sqlLength=convertSql.length();
        //判断原始长度越界
        if(posParaNameEnd>=sqlLength){
            // Thrown when ':' is the last character, since no name follows it.
            throw new FrameException("SQL语句参数形式不正确！");
        }
        //参数名的首字符总被计入，其后只接受合法字符
        posParaNameEnd++;
        // For ':no)' the scan stops at ')', so the name is 'no' and ')' stays in the text.
        while(posParaNameEnd<sqlLength&&isValidParaNameChar(convertSql.charAt(posParaNameEnd))){
            posParaNameEnd++;
        }
        // The name leaves out the ':' itself; the caller replaces the ':' plus the name's length.
        return convertSql.substring(posParaNameStart, posParaNameEnd);
    }
    
    /*
     *可以将更多的特殊字符加入合法参数
     */
    private boolean isValidParaNameChar(final char paraChar){
        // Only A to Z and a to z are accepted; a digit or '_' ends a name unless it is the first
        // character.
        if(paraChar>='A'&&paraChar<='Z'||paraChar>='a'&&paraChar<='z'){
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * 执行查询并返回记录HashMap列表，如果记录数不在指定范围将抛出异常
     * @param minNum 最小记录数
     * @param maxNum 最大记录数
     * @return HashMap数据列表
     */
    public List<HashMap<String, Object>> executeQuery(final int minNum,final int maxNum)throws FrameException{
        // getParaArray runs before the work, so parameter errors show up before the session is
        // used; the bounds are boxed into the array and unboxed again in doWork.
        final Object[] workPara=new Object[]{nativeSql,getParaArray(),minNum,maxNum};
        final DbSQLWork<Object[],List<HashMap<String, Object>>> work=new DbSQLWork<Object[],List<HashMap<String, Object>>>(workPara){
            @Override
            protected List<HashMap<String, Object>> doWork(final Connection conn, final Object[] paras) throws SQLException, BaseException {
                ResultSet resultSet=null;
                try{
                    resultSet=executeQueryLimit(conn, (String)paras[0], (Object[])paras[1],(Integer)paras[2],(Integer)paras[3]);
                    return ResultSetUtil.getHashMapList(resultSet);
                }finally{
                    ResultSetUtil.closeWithStatement(resultSet);
                }
            }
        };
        return doSQLWork(work);
    }
    
    /**
     * 执行查询并返回记录HashMap列表，如果记录数小于最小规模将抛出异常
     * @param minNum 最小记录数
     * @return HashMap数据列表
     */
    public List<HashMap<String, Object>> executeQuery(final int minNum)throws FrameException{
        final Object[] workPara=new Object[]{nativeSql,getParaArray(),minNum};
        final DbSQLWork<Object[],List<HashMap<String, Object>>> work=new DbSQLWork<Object[],List<HashMap<String, Object>>>(workPara){
            @Override
            protected List<HashMap<String, Object>> doWork(final Connection conn, final Object[] paras) throws SQLException, BaseException {
                ResultSet resultSet=null;
                try{
                    // Same flow as the bounded version above, with only a lower limit on the row
                    // count.
                    resultSet=executeQueryLimit(conn, (String)paras[0], (Object[])paras[1],(Integer)paras[2]);
                    return ResultSetUtil.getHashMapList(resultSet);
                }finally{
                    ResultSetUtil.closeWithStatement(resultSet);
                }
            }
        };
        return doSQLWork(work);
    }
    
    /**
     * 返回查询的记录个数
     */
    public int executeQueryCount()throws FrameException{
        // The wrapper keeps the '?' marks in the same order, so the same parameter array fits the
        // count query.
        final String sqlstr=new StringBuilder().append("select count(1) num from (").append(nativeSql).append(")").toString();
        // The count is requested as a BigDecimal and narrowed with intValue.
        return executeQuerySingle(sqlstr, getParaArray(),BigDecimal.class).intValue();
    }
    
    /*
     * 使用rownum包装原SQL，取出第minNum到第maxNum条记录
     */
    private String getPagingSql(final String sqlstr,final int minNum,final int maxNum){
        // rownum starts at 1 and both bounds are inclusive: minNum 11 and maxNum 20 give rows 11
        // to 20, ten rows, each with an extra numrow column; the bounds are written in as
        // literals, so the parameter array is unchanged.
        return new StringBuilder().append("select * from (select rownum as numrow,c.* from ( ").append(sqlstr)
        .append(" ) c) where numrow>=").append(minNum)
        .append(" and numrow<=").append(maxNum)
        .toString();
    }
    
    /**
     * 执行分页查询
     */
    public List<HashMap<String,Object>> executeQueryAPage(final int minNum,final int maxNum)throws FrameException{
        final String sqlstr=getPagingSql(nativeSql,minNum,maxNum);
        
        return executeQuery(sqlstr,getParaArray());
    }
    
    /**
     * 执行分页查询，并将结果转换为Bean列表
     */
    public <T> List<T> executeQueryAPage(final Class<T> beanClass,final int minNum,final int maxNum)throws FrameException{
        final List<HashMap<String, Object>> list=executeQueryAPage(minNum, maxNum);
        // Each map handed to BeanUtil also holds the numrow column added by the paging wrapper.
        return BeanUtil.getBeanListFromMap(list,beanClass);
    }
    
    /**
     * 执行更新SQL
     * @return 影响的行数
     */
    public int executeUpdate()throws FrameException{
        final Object[] paras=new Object[2];
        paras[0]=nativeSql;
        paras[1]=getParaArray();
        final DbSQLWork<Object[], Integer> work=new DbSQLWork<Object[], Integer>(paras){
            @Override
            protected Integer doWork(final Connection conn, final Object[] paras)throws SQLException, BaseException{
                PreparedStatement pstmt=null;
                try{
                    // Uses default result-set settings, and the finally closes the statement
                    // whether the update succeeds or fails.
                    pstmt=conn.prepareStatement((String)paras[0]);
                    setParas(pstmt, (Object[])paras[1]);
                    return pstmt.executeUpdate();
                }finally{
                    if(pstmt!=null){
                        pstmt.close();
                    }
                }
            }
        };
        return doSQLWork(work);
    }
    
    /**
     * 执行更新SQL，影响的行数不在指定范围时抛出异常
     * @return 影响的行数
     */
    public int executeUpdate(final int minNum,final int maxNum)throws FrameException{
        int rowCount=executeUpdate();
        // The check runs after the update has executed, so throwing here does not by itself undo
        // the change.
        if(rowCount>=minNum&&rowCount<=maxNum){
            return rowCount;
        }else{
            throw new FrameException("数据操作影响的的记录数目["+rowCount+"]不在指定范围["+minNum+"-"+maxNum+"]内！");
        }
    }
    
    /**
     * 执行更新SQL，影响的行数低于下限时抛出异常
     * @return 影响的行数
     */
    public int executeUpdate(final int minNum)throws FrameException{
        int rowCount=executeUpdate();
        // The same check after execution, with only a lower bound.
        if(rowCount>=minNum){
            return rowCount;
        }else{
            throw new FrameException("数据操作影响的的记录数目["+rowCount+"]低于下限["+minNum+"]！");
        }
    }
    
    protected static void setParas(final PreparedStatement pstmt,final Object[] para)throws SQLException{
        // A null array, from a statement with no filled row, binds nothing.
        if(para==null){
            return;
        }
        // Clears the values of the previous batch row so that none of them carries over.
        pstmt.clearParameters();
        for(int i=0;i<para.length;i++){
            Object o=para[i];
            if(o instanceof Integer){
                // JDBC counts parameters from 1, hence i+1.
                pstmt.setInt(i+1, (Integer)o);
            }else if(o instanceof Double){
                pstmt.setDouble(i+1, (Double)o);
            }else if(o instanceof String){
                pstmt.setString(i+1, (String)o);
            }else if(o instanceof Timestamp){
                pstmt.setTimestamp(i+1, (Timestamp)o);
            }else if(o instanceof Blob){
                pstmt.setBinaryStream(i+1, ((Blob)o).getBinaryStream(), (int)((Blob) o).length());
            }else if(o instanceof NullValue){
                // The NullValue supplies the JDBC type code through SQLType.getJavaSqlType.
                pstmt.setNull(i+1, ((NullValue)o).getType().getJavaSqlType());
            }else if(o==null){
                throw new SQLException("第"+(i+1)+"个参数未定义！");
            }else{
                // Only the value classes stored by the setters are accepted, and values of any
                // other class fail here.
                throw new SQLException("第"+(i+1)+"个参数类型不合法["+o.getClass().getName()+"]！");
            }
        }
    }
    
    //新增一个参数行，用于批量执行
    public void addBatch(){
        // Example: setSQL, set no=1, addBatch, set no=2, addBatch gives the rows {1}, {2} and {};
        // the empty last row is skipped, so executeBatch sends two entries.
        parasList.add(new HashMap<String,Object>());
    }
    
    public int[] executeBatch()throws FrameException{
        final Object[] paras=new Object[2];
        paras[0]=nativeSql;
        // Takes every filled row, while getParaArray allows only one.
        paras[1]=getParaArrayList();
        final DbSQLWork<Object[],int[]> work=new DbSQLWork<Object[],int[]>(paras){
            @Override
            protected int[] doWork(final Connection conn, final Object[] paras) throws SQLException, BaseException {
                List<Object[]> paraArrayList=null;
                PreparedStatement pstmt=null;
                try{
                    String sqlstr=(String)paras[0];
                    paraArrayList=(List<Object[]>)paras[1];
                    pstmt=conn.prepareStatement(sqlstr); 
                    for(Object[] paraArray:paraArrayList){
                        // Each row's values are bound and then queued, and the whole batch runs in
                        // a single executeBatch call.
                        setParas(pstmt, paraArray);
                        pstmt.addBatch();
                    }
                    // Returns the driver's update counts, one per queued row, in row order.
                    return pstmt.executeBatch();
                }finally{
                    if (pstmt != null) {
                        pstmt.close();
                    }
                }
            }
        };
        return doSQLWork(work);
    }
    
}
