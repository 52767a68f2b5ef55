/*
 * Unit checks for BeanUtil, ResultSetUtil, StringUtil and SQLType; only the ResultSetUtil test
 * touches a database, running scrollable statements on the raw connection from doSQLWork inside a
 * rolled-back transaction.
 */
package com.ralvazo.frame;

import static com.ralvazo.frame.FrameTestSupport.inTx;
import static com.ralvazo.frame.FrameTestSupport.insert;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ralvazo.frame.FrameTestSupport.Row;
import com.ralvazo.frame.common.db.DbSQLWork;
import com.ralvazo.frame.common.db.SQLType;
import com.ralvazo.frame.common.exception.FrameException;
import com.ralvazo.frame.common.util.BeanUtil;
import com.ralvazo.frame.common.util.ResultSetUtil;
import com.ralvazo.frame.common.util.StringUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.type.TimestampType;
import org.junit.Test;

public class UtilTest {
    
    @Test
    public void beanUtil() throws Exception{
        HashMap<String,Object> map=new HashMap<String,Object>();
        // Keys "ID" and "Name" differ in case from the properties id and name, so matching map
        // keys to properties is expected to ignore case.
        map.put("ID", BigDecimal.ONE);
        map.put("Name", "Ann");
        Row row=BeanUtil.getBeanFromMap(map, Row.class);
        assertEquals(BigDecimal.ONE, row.getId());
        assertEquals("Ann", row.getName());
        assertEquals("Ann", BeanUtil.getBeanListFromMap(List.of(map), Row.class).get(0).getName());
        // Going back to a map yields the lower-case property names, while lookup by name accepts
        // "NAME" and rejects the absent age.
        assertEquals(Map.of("id", BigDecimal.ONE, "name", "Ann"), BeanUtil.getMapFromBean(row));
        assertEquals("Ann", BeanUtil.getBeanProperty(row, "NAME").getPropertyValue());
        assertThrows(FrameException.class, ()->BeanUtil.getBeanProperty(row, "age"));
        // The anonymous subclass adds a setter with no getter; getBeanProperties counts three
        // properties, and looking up password by name raises FrameException.
        Row signup=new Row(BigDecimal.ONE, "Ann"){
            public void setPassword(final String password){
            }
        };
        assertEquals(3, BeanUtil.getBeanProperties(signup).length);
        assertThrows(FrameException.class, ()->BeanUtil.getBeanProperty(signup, "password"));
        // cloneBean should return a distinct Row with equal contents, and copyProperties fills an
        // empty Row from a filled one.
        Row clone=BeanUtil.cloneBean(row);
        assertNotSame(row, clone);
        assertEquals("Ann", clone.getName());
        Row target=new Row();
        BeanUtil.copyProperties(target, row);
        assertEquals("Ann", target.getName());
    }
    
    @Test
    public void resultSetUtil() throws Exception{
        inTx(FrameTestSupport.oracle(), session->{
            insert(session, "Ann", "Bob", "Cid");
            session.getSQLExecutor().doSQLWork(new DbSQLWork<Connection,Void>(null){
                @Override
                protected Void doWork(final Connection conn,final Connection unused) throws SQLException{
                    ResultSet resultSet=query(conn, "select name from t order by id");
                    // getRowCount is expected to count every row whatever the cursor position and
                    // then restore it: before the first row at the start, and on row 2, Bob, after
                    // two next calls.
                    assertEquals(3, ResultSetUtil.getRowCount(resultSet));
                    assertTrue(resultSet.isBeforeFirst());
                    resultSet.next();
                    resultSet.next();
                    assertEquals(3, ResultSetUtil.getRowCount(resultSet));
                    assertEquals("Bob", resultSet.getString(1));
                    // getSingleData rejects zero rows (id=0) and two rows (ids 1 and 2) alike.
                    assertThrows(FrameException.class, ()->ResultSetUtil.getSingleData(query(conn, "select name from t where id=0"), String.class));
                    assertThrows(FrameException.class, ()->ResultSetUtil.getSingleData(query(conn, "select name from t where id<3"), String.class));
                    return null;
                }
            });
        });
    }
    
    private static ResultSet query(final Connection conn,final String sql) throws SQLException{
        // Scroll-insensitive, so the cursor can move back and forth as counting and restoring the
        // position requires.
        return conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY).executeQuery(sql);
    }
    
    @Test
    public void stringUtil() throws Exception{
        // stringToInt is expected to trim before parsing, and an empty or null input to either
        // parser gives FrameException.
        assertEquals(12, StringUtil.stringToInt(" 12 "));
        assertEquals(2.5, StringUtil.stringToDouble("2.5"), 0);
        assertThrows(FrameException.class, ()->StringUtil.stringToInt(""));
        assertThrows(FrameException.class, ()->StringUtil.stringToDouble(null));
        // "中" counts as two units, so "ab中" is 1+1+2=4, and the first 3 units of "中ab" are "中a".
        assertEquals(4, StringUtil.chnStrLen("ab中"));
        assertEquals("中a", StringUtil.leftb("中ab", 3));
        // Overlapping matches count: "aa" starts at 0 and again at 1 in "aaa".
        assertArrayEquals(new int[]{0, 1}, StringUtil.findAllPos("aaa", "aa"));
        assertEquals("d", StringUtil.nvlStr(null, "d"));
        assertEquals("v", StringUtil.nvlStr("v", "d"));
        assertEquals("a b", StringUtil.trim(" a b "));
        assertNull(StringUtil.trim(null));
        // URL form encoding: the space becomes "+" and the non-ASCII character becomes
        // percent-escaped UTF-8 bytes.
        assertEquals("a+b%E4%B8%AD", StringUtil.encode("a b中", "UTF-8"));
        assertEquals("a b中", StringUtil.decode("a+b%E4%B8%AD", "UTF-8"));
    }
    
    @Test
    public void sqlTypeDateIsTimestamp(){
        // DATE maps to TIMESTAMP on both the JDBC and the Hibernate side, so values carry a time
        // of day.
        assertEquals(Types.TIMESTAMP, SQLType.DATE.getJavaSqlType());
        assertSame(TimestampType.INSTANCE, SQLType.DATE.getHibernateType());
    }
}
