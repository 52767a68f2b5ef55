/*
 * Lazily builds one context per database kind through FrameExample, creating table t and sequence
 * seq on that first start. inTx runs test work on a SessionProxy inside a rollback-only
 * transaction, insert fills t by batch, column pulls one key out of result maps, and Row is the
 * bean the mapping tests read t into.
 */
package com.ralvazo.frame;

import com.ralvazo.frame.common.db.SQLExecutor;
import com.ralvazo.frame.common.db.SessionManager;
import com.ralvazo.frame.common.db.SessionProxy;
import com.ralvazo.frame.example.FrameExample;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.context.WebApplicationContext;

/**
 * The frame as the example starts it, in embedded Jetty, once per JVM for each database; the tests
 * work in transactions that are rolled back.
 */
public class FrameTestSupport {
    /**
     * Each field is filled once by its synchronized accessor, so concurrent callers never start
     * the same database twice.
     */
    private static WebApplicationContext oracle;
    private static WebApplicationContext mysql;
    
    public static synchronized WebApplicationContext oracle() throws Exception{
        if(oracle==null){
            oracle=start(FrameExample.params("oraclestandin.OracleStandInDriver", "jdbc:oraclestandin:test", "oracle"));
        }
        return oracle;
    }
    
    public static synchronized WebApplicationContext mysql() throws Exception{
        if(mysql==null){
            // DATABASE_TO_LOWER folds unquoted names to lower case, and DB_CLOSE_DELAY=-1 keeps
            // the in-memory database alive between connections.
            mysql=start(FrameExample.params("org.h2.Driver", "jdbc:h2:mem:mysql;MODE=MySQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1", "mysql"));
        }
        return mysql;
    }
    
    private static WebApplicationContext start(final Map<String,String> params) throws Exception{
        WebApplicationContext ctx=FrameExample.context(FrameExample.start(params));
        // Later tests rely on t and seq, so these statements have to outlast the rollback that
        // inTx applies.
        inTx(ctx, session->{
            SQLExecutor sql=session.getSQLExecutor();
            sql.setSQL("create table t(id integer, name varchar(20), born timestamp)");
            sql.executeUpdate();
            sql.setSQL("create sequence seq");
            sql.executeUpdate();
        });
        return ctx;
    }
    
    //在回滚的事务中执行
    public static void inTx(final WebApplicationContext ctx,final Consumer<SessionProxy> work){
        new TransactionTemplate(ctx.getBean(PlatformTransactionManager.class)).executeWithoutResult(status->{
            // Set before the work runs, so whatever the work writes is undone at the end and each
            // test can reuse ids starting at 1.
            status.setRollbackOnly();
            work.accept(ctx.getBean(SessionManager.class).getSession());
        });
    }
    
    //插入行，id从1开始
    public static void insert(final SessionProxy session,final String... names){
        SQLExecutor sql=session.getSQLExecutor();
        // insert(session, "Ann", "Bob") queues (1, Ann) and (2, Bob) under one statement text and
        // sends both in one executeBatch.
        sql.setSQL("insert into t(id, name) values(:id, :name)");
        for(int i=0;i<names.length;i++){
            sql.setInt("id", i+1);
            sql.setString("name", names[i]);
            sql.addBatch();
        }
        sql.executeBatch();
    }
    
    public static List<Object> column(final List<HashMap<String,Object>> rows,final String name){
        List<Object> values=new ArrayList<Object>();
        for(HashMap<String,Object> row:rows){
            // A missing key adds null for that row, as HashMap.get does.
            values.add(row.get(name));
        }
        return values;
    }
    
    /**
     * id is a BigDecimal, the type the tests bind and compare for the id column; clone is public
     * and returns Row, copying fields shallowly through Object.clone.
     */
    public static class Row implements Cloneable {
        private BigDecimal id;
        private String name;
        
        public Row(){
        }
        public Row(final BigDecimal id,final String name){
            this.id=id;
            this.name=name;
        }
        public BigDecimal getId(){
            return id;
        }
        public void setId(final BigDecimal id){
            this.id=id;
        }
        public String getName(){
            return name;
        }
        public void setName(final String name){
            this.name=name;
        }
        @Override
        public Row clone() throws CloneNotSupportedException{
            return (Row)super.clone();
        }
    }
}
