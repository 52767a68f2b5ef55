/*
 * Checks PagingQueryUtil on five rows in the "oracle" context: counting, slicing a page into beans
 * or maps, and rejecting bad paging arguments.
 */
package com.ralvazo.frame;

import static com.ralvazo.frame.FrameTestSupport.column;
import static com.ralvazo.frame.FrameTestSupport.inTx;
import static com.ralvazo.frame.FrameTestSupport.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ralvazo.frame.FrameTestSupport.Row;
import com.ralvazo.frame.common.db.SQLExecutor;
import com.ralvazo.frame.common.exception.FrameException;
import com.ralvazo.frame.common.paging.PagingQueryUtil;

import java.util.List;

import org.junit.Test;

public class PagingQueryUtilTest {
    
    @Test
    public void countAndOnePage() throws Exception{
        inTx(FrameTestSupport.oracle(), session->{
            insert(session, "Ann", "Bob", "Cid", "Dan", "Eve");
            String query="select id, name from t order by id";
            assertEquals(5, PagingQueryUtil.getTotalCount(query, session));
            // As page size 2 and page 3 this is rows 5 to 6; only five exist, so the list holds
            // just Eve.
            List<Row> beans=PagingQueryUtil.getPageBeanList(session, query, Row.class, 2, 3);
            assertEquals(1, beans.size());
            assertEquals("Eve", beans.get(0).getName());
            // Size 2, page 2 covers rows 3 and 4, Cid and Dan.
            assertEquals(List.of("Cid", "Dan"), column(PagingQueryUtil.getPageMapList(session, query, 2, 2), "NAME"));
            
            SQLExecutor sql=session.getSQLExecutor();
            sql.setSQL(query);
            // A null paging argument, a zero page size and a zero page number are each expected to
            // raise FrameException.
            assertThrows(FrameException.class, ()->PagingQueryUtil.getPageMapList(sql, null));
            assertThrows(FrameException.class, ()->PagingQueryUtil.getPageMapList(sql, 0, 1));
            assertThrows(FrameException.class, ()->PagingQueryUtil.getPageBeanList(sql, Row.class, 1, 0));
        });
    }
}
