/*
 * Runs one set of DBUtil checks against both the "oracle" and "mysql" contexts, each inside a
 * rolled-back transaction; the clock check tolerates a 60000 ms gap between database and JVM time.
 */
package com.ralvazo.frame;

import static com.ralvazo.frame.FrameTestSupport.inTx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ralvazo.frame.common.exception.FrameException;
import com.ralvazo.frame.common.util.DBUtil;

import org.junit.Test;
import org.springframework.web.context.WebApplicationContext;

public class DBUtilTest {
    
    @Test
    public void oracle() throws Exception{
        dateSequenceAndId(FrameTestSupport.oracle());
    }
    
    @Test
    public void mysql() throws Exception{
        dateSequenceAndId(FrameTestSupport.mysql());
    }
    
    private static void dateSequenceAndId(final WebApplicationContext ctx){
        DBUtil dbUtil=ctx.getBean(DBUtil.class);
        inTx(ctx, session->{
            assertTrue(Math.abs(dbUtil.getSysDate().getTime()-System.currentTimeMillis())<60000);
            long first=Long.parseLong(dbUtil.getSequence("seq"));
            assertEquals(first+1, Long.parseLong(dbUtil.getSequence("seq")));
            String id=dbUtil.generateSysId("seq", "AB");
            // If first is 41, the two getSequence calls used 41 and 42, so the id must read
            // "01AB", twelve digits, then 43, where "01" is the frame.DBID that
            // FrameExample.params supplies.
            assertTrue(id, id.matches("01AB\\d{12}"+(first+2)));
            assertThrows(FrameException.class, ()->dbUtil.getSequence(""));
        });
    }
}
