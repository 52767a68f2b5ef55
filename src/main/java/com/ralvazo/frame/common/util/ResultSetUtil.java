/*
 * Helpers over a JDBC ResultSet. They count rows without losing the cursor position, copy rows
 * into maps keyed by column label, read a one-column result as a typed list or a single typed
 * value, and close a result set together with its statement. Each SQLException is rethrown wrapped
 * in FrameException. The reading methods call next() from wherever the cursor stands, so rows
 * already passed are not returned.
 */
package com.ralvazo.frame.common.util;

import com.ralvazo.frame.common.exception.FrameException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ResultSet工具类对象
 */
public class ResultSetUtil
{

    /**
     * 获取结果集总行数，并恢复游标原位置
     * @param resultSet
     * @return
     * @throws FrameException
     */
    public static int getRowCount(ResultSet resultSet) throws FrameException
    {
        try
        {
            if(resultSet == null)
            {
                throw new FrameException("传入的参数为空！");
            }
            // On the last row, the row number equals the row count, so the cursor does not need to
            // move.
            if(resultSet.isLast())
            {
                return resultSet.getRow();
            }
            boolean isBeforeFirst = resultSet.isBeforeFirst();
            boolean isAfter = resultSet.isAfterLast();
            int currentRow = resultSet.getRow();
            // JDBC reports neither before-first nor after-last, with row 0, only for a result set
            // with no rows, so 0 is returned without moving the cursor.
            if(!isBeforeFirst && !isAfter && currentRow == 0)
            {
                return 0;
            }
            // last() needs a scrollable result set; a forward-only one throws SQLException here,
            // which surfaces as FrameException.
            resultSet.last();
            int lastRow = resultSet.getRow();
            if(isBeforeFirst)
            {
                resultSet.beforeFirst();
            }
            else if(isAfter)
            {
                resultSet.afterLast();
            }
            else
            {
                // Steps back by the distance from the last row, so from row 3 of 10 it calls
                // relative(-7).
                resultSet.relative(currentRow - lastRow);
            }
            return lastRow;
        }
        catch (SQLException e)
        {
            throw new FrameException(e);
        }
    }

    /**
     * 将结果集转成List
     * 
     * @param resultSet
     * @return
     * @throws FrameException
     */
    public static List<HashMap<String, Object>> getHashMapList(
            ResultSet resultSet) throws FrameException
    {
        List<HashMap<String, Object>> returnList = new ArrayList<HashMap<String, Object>>();
        try
        {
            // Labels are read once and reused for every row, and a null resultSet is rejected
            // inside getColumnList.
            List<String> colNameList = getColumnList(resultSet);
            while (resultSet.next())
            {
                HashMap<String, Object> rowMap = new HashMap<String, Object>();
                for (String colLabel : colNameList)
                {
                    // Lookup is by label, so AS aliases become keys; when two columns share a
                    // label, JDBC returns the first match for both and the map keeps one entry.
                    rowMap.put(colLabel, resultSet.getObject(colLabel));
                }
                returnList.add(rowMap);
            }
            return returnList;
        }
        catch (SQLException e)
        {
            throw new FrameException(e);
        }
    }

    /**
     * 获取结果集的列名
     * 
     * @param resultSet
     * @return 列名
     * @throws FrameException
     */
    public static List<String> getColumnList(ResultSet resultSet)
            throws FrameException
    {
        List<String> colList = new ArrayList<String>();
        try
        {
            if (resultSet == null)
            {
                throw new FrameException("传入的参数为空！");
            }
            ResultSetMetaData rsMetaData = resultSet.getMetaData();
            int count = rsMetaData.getColumnCount();
            // JDBC column indexes start at 1 and run to getColumnCount inclusive.
            for (int i = 1; i <= count; i++)
            {
                colList.add(rsMetaData.getColumnLabel(i));
            }
            return colList;
        }
        catch (SQLException e)
        {
            throw new FrameException(e);
        }
    }

    /**
     * 获取单列数据集的内容
     * 
     * @param resultSet
     * @return
     * @throws FrameException
     */
    public static <T> List<T> getSingleDataList(ResultSet resultSet,
            Class<T> pclass) throws FrameException
    {
        List<T> list = new ArrayList<T>();
        try
        {
            if (resultSet == null)
            {
                throw new FrameException("传入的参数[resultSet]为空！");
            }
            ResultSetMetaData metaData = resultSet.getMetaData();
            // Exactly one column is required so that getObject(1) is the whole row.
            if (metaData.getColumnCount() != 1)
            {
                throw new FrameException("结果集列数不为1！");
            }
            while (resultSet.next())
            {
                // cast lets SQL NULL through as null, and throws an unwrapped ClassCastException
                // when the driver's object is not a pclass.
                list.add(pclass.cast(resultSet.getObject(1)));
            }
            return list;
        }
        catch (SQLException e)
        {
            throw new FrameException(e);
        }
    }

    /**
     * 获取单列单行数据集的内容，如果行数等于0或者大于1都抛出异常
     * 
     * @param resultSet
     * @throws FrameException
     */
    public static <T> T getSingleData(ResultSet resultSet, Class<T> pclass)
            throws FrameException
    {
        try
        {
            if (resultSet == null)
            {
                throw new FrameException("传入的参数[resultSet]为空！");
            }
            ResultSetMetaData metaData = resultSet.getMetaData();
            if (metaData.getColumnCount() != 1)
            {
                throw new FrameException("结果集列数不为1！");
            }
            boolean hasRow = resultSet.next();
            if (!hasRow)
            {
                throw new FrameException("结果集行数为0！");
            }
            T object = pclass.cast(resultSet.getObject(1));
            // The second next() only detects extra rows; on success the cursor is left after the
            // last row.
            hasRow = resultSet.next();
            if (hasRow)
            {
                throw new FrameException("结果集行数大于1！");
            }
            return object;
        }
        catch (SQLException e)
        {
            throw new FrameException(e);
        }
    }

    /**
     * 
     * 关闭resultSet以及其中的statement
     * 
     * @param resultSet
     * @throws FrameException
     */
    public static void closeWithStatement(ResultSet resultSet)
            throws FrameException
    {
        if (resultSet == null)
        {
            return;
        }
        try
        {
            // The statement is fetched first because JDBC methods on a closed result set throw
            // SQLException.
            Statement statement = resultSet.getStatement();
            // If this close throws, the statement is not closed.
            resultSet.close();
            // getStatement returns null for result sets not produced by a statement, such as those
            // from database metadata.
            if (statement != null)
            {
                statement.close();
            }
        }
        catch (SQLException e)
        {
            throw new FrameException(e);
        }
    }
}
