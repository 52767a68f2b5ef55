/*
 * Shares the "oracle" context across its tests through a static field set once in @BeforeClass;
 * the DAO and entity checks run in rolled-back transactions, while the start-up check reads state
 * the context left when it launched.
 */
package com.ralvazo.frame;

import static com.ralvazo.frame.FrameTestSupport.inTx;
import static com.ralvazo.frame.FrameTestSupport.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.ralvazo.frame.common.exception.FrameException;
import com.ralvazo.frame.common.spring.ApplicationContextGetter;
import com.ralvazo.frame.dao.common.SqlDao;
import com.ralvazo.frame.entity.common.Dual;

import java.util.List;

import org.hibernate.SessionFactory;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.context.WebApplicationContext;

/**
 * What the Spring XML joins beside the executors: the DAO, the start-up loader and the entity.
 */
public class FrameContextTest {
    private static WebApplicationContext ctx;
    
    @BeforeClass
    public static void start() throws Exception{
        ctx=FrameTestSupport.oracle();
    }
    
    @Test
    public void sqlDaoSingleStringValue(){
        SqlDao dao=ctx.getBean(SqlDao.class);
        inTx(ctx, session->{
            insert(session, "Ann", "Bob");
            // The query selects name before id, and the expected "Ann" shows getSingleStringValue
            // returns the first column of its single row.
            assertEquals("Ann", dao.getSingleStringValue("select name, id from t where id=1"));
            // Without a where clause two rows come back, which is expected to raise FrameException
            // rather than pick one.
            assertThrows(FrameException.class, ()->dao.getSingleStringValue("select name from t"));
        });
    }
    
    @Test
    public void loaderFilledServletContextAtStart(){
        // "01" is the frame.DBID parameter, expected as a ServletContext attribute from start-up,
        // before any test runs.
        assertEquals("01", ctx.getServletContext().getAttribute("DBID"));
        assertSame(ctx, ctx.getBean(ApplicationContextGetter.class).getApplicationContext());
    }
    
    @Test
    public void dualThroughHibernate(){
        inTx(ctx, session->{
            List<Dual> rows=ctx.getBean(SessionFactory.class).getCurrentSession().createQuery("from Dual", Dual.class).list();
            assertEquals(1, rows.size());
            assertEquals("X", rows.get(0).getDummy());
        });
    }
}
