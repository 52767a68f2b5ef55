/*
 * Exercises SQLExecutor on the "oracle" context, each test in a rolled-back transaction with rows
 * from FrameTestSupport.insert. One executor is reused across setSQL calls, and the tests cover
 * named and repeated parameters, typed nulls, rejected names, single-value and bean mapping,
 * row-count bounds, statement cleanup after a failed bound, batches and a counted row range.
 */
package com.ralvazo.frame;

import static com.ralvazo.frame.FrameTestSupport.column;
import static com.ralvazo.frame.FrameTestSupport.inTx;
import static com.ralvazo.frame.FrameTestSupport.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ralvazo.frame.FrameTestSupport.Row;
import com.ralvazo.frame.common.db.DbSQLWork;
import com.ralvazo.frame.common.db.SQLExecutor;
import com.ralvazo.frame.common.db.SQLType;
import com.ralvazo.frame.common.db.SessionProxy;
import com.ralvazo.frame.common.exception.FrameException;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.jdbc.ReturningWork;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.context.WebApplicationContext;

public class SQLExecutorTest {
    private static WebApplicationContext ctx;
    
    @BeforeClass
    public static void start() throws Exception{
        ctx=FrameTestSupport.oracle();
    }
    
    @Test
    public void queryBindsNamesAndTypedNulls(){
        inTx(ctx, session->{
            insert(session, "Ann", "Bob", "Cid");
            SQLExecutor sql=session.getSQLExecutor();
            // :name shares the column's name; excluding Bob and requiring id>=1 leaves Ann and
            // Cid.
            sql.setSQL("select name from t where name<>:name and id>=:low order by id");
            sql.setInt("low", 1);
            sql.setString("name", "Bob");
            assertEquals(List.of("Ann", "Cid"), column(sql.executeQuery(), "NAME"));
            // :id appears twice and one setInt fills both, so id>=3 and id<=3 leaves only Cid.
            sql.setSQL("select name from t where id>=:id and id<=:id");
            sql.setInt("id", 3);
            assertEquals(List.of("Cid"), column(sql.executeQuery(), "NAME"));
            
            sql.setSQL("insert into t(id, name, born) values(:id, :name, :born)");
            // The cast gives the null a type so the call resolves; with setString(null) and
            // setNull(DATE) all three columns are expected to be stored as SQL NULL.
            sql.setInt("id", (Integer)null);
            sql.setString("name", null);
            sql.setNull("born", SQLType.DATE);
            sql.executeUpdate();
            // Ann, Bob and Cid all have an id and a name, so only the row just inserted can match,
            // giving 1.
            sql.setSQL("select count(*) from t where id is null and name is null and born is null");
            assertEquals(BigDecimal.ONE, sql.executeQuerySingle(BigDecimal.class));
        });
    }
    
    @Test
    public void unknownAndUnsetNamesRejected(){
        inTx(ctx, session->{
            SQLExecutor sql=session.getSQLExecutor();
            sql.setSQL("select name from t where id=:id and name=:name");
            // A name absent from the SQL fails as soon as it is set, while the unset :name fails
            // only when the query runs.
            assertThrows(FrameException.class, ()->sql.setString("nope", "x"));
            sql.setInt("id", 1);
            assertThrows(FrameException.class, sql::executeQuery);
        });
    }
    
    @Test
    public void singleValueAndSingleColumn(){
        inTx(ctx, session->{
            insert(session, "Ann", "Bob");
            SQLExecutor sql=session.getSQLExecutor();
            sql.setSQL("select name from t order by id");
            assertEquals(List.of("Ann", "Bob"), sql.executeQuerySingleList(String.class));
            sql.setSQL("select name from t where id=:id");
            sql.setInt("id", 2);
            assertEquals("Bob", sql.executeQuerySingle(String.class));
            sql.setInt("id", 9);
            // No row has id 9, and executeQuerySingle is expected to throw on zero rows, unlike
            // executeQueryBean below, which returns null.
            assertThrows(FrameException.class, ()->sql.executeQuerySingle(String.class));
        });
    }
    
    @Test
    public void beans(){
        inTx(ctx, session->{
            SQLExecutor sql=session.getSQLExecutor();
            sql.setSQL("insert into t(id, name) values(:id, :name)");
            // setBeans fills :id and :name from the bean's properties; the second call supplies
            // the values for the second update.
            sql.setBeans(new Row(BigDecimal.ONE, "Ann"));
            sql.executeUpdate();
            sql.setBeans(new Row(BigDecimal.valueOf(2), "Bob"));
            sql.executeUpdate();
            sql.setSQL("select id, name from t where id=:id");
            sql.setInt("id", 3);
            assertNull(sql.executeQueryBean(Row.class));
            sql.setSQL("select id, name from t order by id");
            List<Row> rows=sql.executeQueryBeanList(Row.class);
            assertEquals("Bob", rows.get(1).getName());
            assertEquals(BigDecimal.valueOf(2), rows.get(1).getId());
            // The SQL still selects both rows, so asking for one bean from two rows is rejected.
            assertThrows(FrameException.class, ()->sql.executeQueryBean(Row.class));
        });
    }
    
    @Test
    public void boundedQueryAndUpdate(){
        inTx(ctx, session->{
            insert(session, "Ann", "Bob", "Cid");
            SQLExecutor sql=session.getSQLExecutor();
            sql.setSQL("select id from t");
            // The two-argument form is expected to check the row count against an inclusive range:
            // 3 rows pass (1, 3) and fail (1, 2); with one argument, 3 passes and 4 fails.
            assertEquals(3, sql.executeQuery(1, 3).size());
            assertThrows(FrameException.class, ()->sql.executeQuery(1, 2));
            assertEquals(3, sql.executeQuery(3).size());
            assertThrows(FrameException.class, ()->sql.executeQuery(4));
            sql.setSQL("update t set name=:name where id<=:id");
            sql.setString("name", "X");
            sql.setInt("id", 2);
            // The update touches ids 1 and 2, so 2 rows: (1, 2) and 2 pass, (3, 5) and 3 raise
            // FrameException.
            assertEquals(2, sql.executeUpdate(1, 2));
            assertThrows(FrameException.class, ()->sql.executeUpdate(3, 5));
            assertEquals(2, sql.executeUpdate(2));
            assertThrows(FrameException.class, ()->sql.executeUpdate(3));
        });
    }
    
    @Test
    public void boundedQueryOutOfRangeClosesStatement(){
        inTx(ctx, session->{
            insert(session, "Ann", "Bob", "Cid");
            // Borrows the real connection through doSQLWork, then drives a second executor over a
            // fake Session so each statement it opens can be counted and checked.
            session.getSQLExecutor().doSQLWork(new DbSQLWork<Void,Void>(null){
                @Override
                protected Void doWork(final Connection conn,final Void unused) throws SQLException{
                    //记录连接上打开的语句，经由只交出该连接的session执行
                    final List<Statement> opened=new ArrayList<Statement>();
                    // Forwards every Connection call to conn and records any Statement returned,
                    // which includes prepared statements.
                    final Connection recording=(Connection)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Connection.class}, (proxy, method, args)->{
                        Object result=method.invoke(conn, args);
                        if(result instanceof Statement){
                            opened.add((Statement)result);
                        }
                        return result;
                    });
                    // Treats the first argument of whatever method is called as a ReturningWork
                    // and runs it on the recording connection, so the test relies on the executor
                    // reaching the database only that way.
                    final Session hibernate=(Session)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Session.class},
                            (proxy, method, args)->((ReturningWork<?>)args[0]).execute(recording));
                    SQLExecutor sql=new SessionProxy(hibernate).getSQLExecutor();
                    sql.setSQL("select id from t");
                    assertThrows(FrameException.class, ()->sql.executeQuery(1, 2));
                    assertThrows(FrameException.class, ()->sql.executeQuery(4));
                    // One statement per failed query, and both must be closed even though each
                    // query ended in FrameException.
                    assertEquals(2, opened.size());
                    for(Statement statement:opened){
                        assertTrue(statement.isClosed());
                    }
                    return null;
                }
            });
        });
    }
    
    @Test
    public void batch(){
        inTx(ctx, session->{
            insert(session, "Ann", "Bob", "Cid");
            SQLExecutor sql=session.getSQLExecutor();
            sql.setSQL("select name from t order by id");
            assertEquals(List.of("Ann", "Bob", "Cid"), sql.executeQuerySingleList(String.class));
            sql.setSQL("insert into t(id, name) values(:id, :name)");
            sql.setInt("id", 4);
            // Row id 4 is queued before any name is bound, and the id 5 and Eve bindings are never
            // queued; executeBatch is expected to reject this with FrameException.
            sql.addBatch();
            sql.setInt("id", 5);
            sql.setString("name", "Eve");
            assertThrows(FrameException.class, sql::executeBatch);
        });
    }
    
    @Test
    public void countAndPage(){
        inTx(ctx, session->{
            insert(session, "Ann", "Bob", "Cid", "Dan");
            SQLExecutor sql=session.getSQLExecutor();
            sql.setSQL("select name from t where id>:id order by id");
            sql.setInt("id", 1);
            assertEquals(3, sql.executeQueryCount());
            // id>1 matches Bob, Cid and Dan, counted as 3; Cid and Dan are the second and third of
            // those rows, so here the arguments act as an inclusive first and last row.
            assertEquals(List.of("Cid", "Dan"), column(sql.executeQueryAPage(2, 3), "NAME"));
        });
    }
}
