/*
 * Starts the frame as a servlet container would: Jetty with one ServletContextHandler whose init
 * parameters feed the Spring XML, from which ContextLoaderListener builds the root
 * WebApplicationContext that context then fetches. params supplies connection and frame settings,
 * deptSize backs an H2 alias that is called as a procedure, and main walks through table setup,
 * batch insert, query, paging, DBUtil, the procedure call and SqlDao in one transaction before
 * stopping the server.
 */
package com.ralvazo.frame.example;

import com.ralvazo.frame.common.db.ProcedureExecutor;
import com.ralvazo.frame.common.db.SQLExecutor;
import com.ralvazo.frame.common.db.SessionManager;
import com.ralvazo.frame.common.db.SessionProxy;
import com.ralvazo.frame.common.paging.PagingQueryUtil;
import com.ralvazo.frame.common.util.DBUtil;
import com.ralvazo.frame.dao.common.SqlDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The frame in its host: embedded Jetty starts the Spring XML through ContextLoaderListener, on the
 * Oracle stand-in of stubs/.
 */
public class FrameExample {
    
    /*
     * Starts Jetty with one web application whose context parameters fill the Spring XML's
     * placeholders.
     */
    public static Server start(final Map<String,String> params) throws Exception{
        // Port 0 lets the operating system pick a free port, so several servers can run side by
        // side.
        Server server=new Server(0);
        ServletContextHandler handler=new ServletContextHandler();
        // Set before the params, so a params entry with the same key would replace it.
        handler.setInitParameter("contextConfigLocation", "classpath:frame-context.xml");
        params.forEach(handler::setInitParameter);
        // The listener builds the Spring context during server.start(), so context() can fetch it
        // as soon as start returns.
        handler.addEventListener(new ContextLoaderListener());
        server.setHandler(handler);
        server.start();
        return server;
    }
    
    public static Map<String,String> params(final String driver,final String url,final String dbType){
        Map<String,String> params=new HashMap<String,String>();
        params.put("db.driver", driver);
        params.put("db.url", url);
        params.put("db.username", "sa");
        params.put("db.password", "");
        // Both database kinds share the user, the H2 dialect and DBID "01"; only driver, url and
        // frame.dbType vary.
        params.put("db.dialect", "org.hibernate.dialect.H2Dialect");
        params.put("frame.dbType", dbType);
        params.put("frame.DBID", "01");
        return params;
    }
    
    public static WebApplicationContext context(final Server server){
        // Throws IllegalStateException when no root context was registered, so a failed start
        // surfaces here rather than as a later null.
        return WebApplicationContextUtils.getRequiredWebApplicationContext(
                ((ServletContextHandler)server.getHandler()).getServletContext());
    }
    
    //存储过程的替身：H2别名DEPT_SIZE，返回部门人数
    public static int deptSize(final Connection conn,final String dept) throws SQLException{
        // H2 passes the calling connection, so the query runs in the caller's transaction and sees
        // staff rows inserted earlier but not yet committed.
        try(PreparedStatement pstmt=conn.prepareStatement("select count(*) from staff where dept=?")){
            pstmt.setString(1, dept);
            ResultSet resultSet=pstmt.executeQuery();
            // count(*) without group by yields exactly one row, so the result of next() is not
            // checked.
            resultSet.next();
            return resultSet.getInt(1);
        }
    }
    
    public static void main(String[] args) throws Exception{
        Server server=start(params("oraclestandin.OracleStandInDriver", "jdbc:oraclestandin:example", "oracle"));
        try{
            WebApplicationContext ctx=context(server);
            // Not marked rollback-only, so unlike the tests the template commits when the callback
            // returns normally.
            new TransactionTemplate(ctx.getBean(PlatformTransactionManager.class)).executeWithoutResult(status->{
                SessionProxy session=ctx.getBean(SessionManager.class).getSession();
                SQLExecutor sql=session.getSQLExecutor();
                sql.setSQL("create table staff(id integer, name varchar(20), dept varchar(10))");
                sql.executeUpdate();
                sql.setSQL("create sequence staff_seq");
                sql.executeUpdate();
                // Maps the SQL name dept_size to the static deptSize method, given as fully
                // qualified class name plus method.
                sql.setSQL("create alias dept_size for '"+FrameExample.class.getName()+".deptSize'");
                sql.executeUpdate();
                
                sql.setSQL("insert into staff(id, name, dept) values(:id, :name, :dept)");
                // ids 1 to 5 in order: dev holds Ann, Cid and Dan, ops holds Bob and Eve, so
                // dept_size for ops reports 2.
                String[][] rows={{"Ann","dev"},{"Bob","ops"},{"Cid","dev"},{"Dan","dev"},{"Eve","ops"}};
                for(int i=0;i<rows.length;i++){
                    sql.setInt("id", i+1);
                    sql.setString("name", rows[i][0]);
                    sql.setString("dept", rows[i][1]);
                    sql.addBatch();
                }
                sql.executeBatch();
                
                sql.setSQL("select id, name from staff where dept=:dept order by id");
                sql.setString("dept", "dev");
                System.out.println("query dept=dev: "+sql.executeQuery());
                sql.setSQL("select id, name from staff order by id");
                System.out.println("count: "+PagingQueryUtil.getTotalCount(sql));
                // Five rows in all; page 2 of size 2 covers ids 3 and 4.
                System.out.println("page 2 of size 2: "+PagingQueryUtil.getPageMapList(sql, 2, 2));
                
                DBUtil dbUtil=ctx.getBean(DBUtil.class);
                System.out.println("sysdate: "+dbUtil.getSysDate());
                System.out.println("id: "+dbUtil.generateSysId("staff_seq"));
                
                ProcedureExecutor proc=session.getProcedureExecutor();
                // The function's result is read back through :total as an int, and :dept carries
                // the input.
                proc.setSql("{:total = call dept_size(:dept)}");
                proc.setInString("dept", "ops");
                proc.setOutInt("total");
                System.out.println("procedure dept_size(ops): "+proc.prepareCall());
                
                System.out.println("dao name of id 3: "+ctx.getBean(SqlDao.class).getSingleStringValue("select name from staff where id=3"));
            });
            System.out.println("ServletContext DBID: "+ctx.getServletContext().getAttribute("DBID"));
        }finally{
            server.stop();
        }
    }
}
