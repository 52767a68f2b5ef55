/*
 * Builds database-dependent values: the database clock, the next value of a named sequence, and a
 * composite system id. The SQL for each is chosen from globalNames.dbType. Only "oracle" and
 * "mysql" get queries, and for any other type the dispatching methods return null. Each operation
 * has one overload that takes a SessionProxy and one that gets a session from sessionManager. The
 * id builders run the clock query and then the sequence query on the same session. A system id
 * joins, with no separators or padding, the DBID value, an optional business flag, the database
 * time as yyMMddHHmmss and the sequence value.
 */
package com.ralvazo.frame.common.util;

import com.ralvazo.frame.common.db.SQLExecutor;
import com.ralvazo.frame.common.db.SessionManager;
import com.ralvazo.frame.common.db.SessionProxy;
import com.ralvazo.frame.common.exception.FrameException;
import com.ralvazo.frame.refer.global.FrameGlobalNames;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.hibernate.type.LongType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 数据库工具类
 */
@Component
public class DBUtil
{
    /**
     * Supplies the session for every overload that is not given one.
     */
    @Autowired
    protected SessionManager sessionManager;
    /**
     * Holds dbType, which picks the SQL dialect in each method, and DBID, which starts every
     * generated id.
     */
    @Autowired
    private FrameGlobalNames globalNames;

    /**
     * Reads the database clock, not the JVM clock, through a session taken from sessionManager.
     */
    public Date getSysDate() throws FrameException
    {
        return getSysDate(this.sessionManager.getSession());
    }

    /**
     * 获取系统时间
     */
    public Date getSysDate(SessionProxy session) throws FrameException
    {
        SQLExecutor sqlExecutor = session.getSQLExecutor();
        // The comparison is case-sensitive, so a type such as "Oracle" falls through to the final
        // null branch.
        if ("oracle".equals(globalNames.dbType))
        {
            String sql = "select sysdate from dual";
            sqlExecutor.setSQL(sql);
            List<HashMap<String, Object>> list = sqlExecutor.executeQuery();
            // Oracle returns the unaliased column under the key SYSDATE, and list.get(0) assumes
            // the query yields a row.
            return (Date) list.get(0).get("SYSDATE");
        }
        else if ("mysql".equals(globalNames.dbType))
        {
            // The alias d is the key read back by get("d") below, so renaming one requires
            // renaming the other.
            String sql = "select now() d ";
            sqlExecutor.setSQL(sql);
            List<HashMap<String, Object>> list = sqlExecutor.executeQuery();
            return (Date) list.get(0).get("d");
        }
        else if ("sqlserver".equals(globalNames.dbType))
        {
            // For SQL Server no query is run, so callers get null.
            return null;
        }
        else
        {
            return null;
        }
    }

    /**
     * 获取数据库Sequence
     * 
     * @param seqName
     *            sequence名称
     * @return
     * @throws FrameException
     */
    public String getSequence(String seqName) throws FrameException
    {
        // Null and empty names are rejected before dispatch, but a name made only of spaces passes
        // and reaches the SQL.
        if (seqName == null || "".equals(seqName))
        {
            throw new FrameException("Sequence名称为空！");
        }
        if ("oracle".equals(globalNames.dbType))
        {
            return getSequenceForOracle(seqName);
        }
        else if ("mysql".equals(globalNames.dbType))
        {
            return getSequenceForMySQL(seqName);
        }
        else
        {
            // Any database type other than oracle or mysql yields null instead of a sequence
            // value.
            return null;
        }
    }

    /**
     * 获取数据库Sequence
     * 
     * @param seqName
     *            sequence名称
     * @return
     * @throws FrameException
     */
    public String getSequence(String seqName, SessionProxy session)
            throws FrameException
    {
        if (seqName == null || "".equals(seqName))
        {
            throw new FrameException("Sequence名称为空！");
        }
        if ("oracle".equals(globalNames.dbType))
        {
            return getSequenceForOracle(seqName, session);
        }
        else if ("mysql".equals(globalNames.dbType))
        {
            return getSequenceForMySQL(seqName, session);
        }
        else
        {
            return null;
        }
    }

    /**
     * 生成系统序列号
     * 
     * @param seqName
     *            sequence名称
     * @return
     * @throws FrameException
     */
    public String generateSysId(String seqName) throws FrameException
    {
        if (seqName == null || "".equals(seqName))
        {
            throw new FrameException("Sequence名称为空！");
        }
        if ("oracle".equals(globalNames.dbType))
        {
            return generateSysIdForOracle(seqName);
        }
        else if ("mysql".equals(globalNames.dbType))
        {
            return generateSysIdForMySQL(seqName);
        }
        else
        {
            return null;
        }
    }

    /**
     * 生成系统序列号(带业务模块标识)
     * 
     * @param seqName
     *            sequence名称
     * @param busiFlag
     *            业务标志
     * @return
     * @throws FrameException
     */
    public String generateSysId(String seqName, String busiFlag)
            throws FrameException
    {
        if (seqName == null || "".equals(seqName))
        {
            throw new FrameException("Sequence名称为空！");
        }
        if ("oracle".equals(globalNames.dbType))
        {
            // busiFlag may be null here, and the per-database builder turns it into an empty
            // string.
            return generateSysIdForOracle(seqName, busiFlag);
        }
        else if ("mysql".equals(globalNames.dbType))
        {
            return generateSysIdForMySQL(seqName, busiFlag);
        }
        else
        {
            return null;
        }
    }

    /**
     * 生成系统序列号(带业务模块标识)
     * 
     * @param seqName
     *            sequence名称
     * @param busiFlag
     *            业务标志
     * @return
     * @throws FrameException
     */
    public String generateSysId(String seqName, String busiFlag,
            SessionProxy session) throws FrameException
    {
        if (seqName == null || "".equals(seqName))
        {
            throw new FrameException("Sequence名称为空！");
        }
        if ("oracle".equals(globalNames.dbType))
        {
            return generateSysIdForOracle(seqName, busiFlag, session);
        }
        else if ("mysql".equals(globalNames.dbType))
        {
            return generateSysIdForMySQL(seqName, busiFlag, session);
        }
        else
        {
            return null;
        }
    }

    /**
     * 获取 MySQL的Sequence
     * 
     * @param seqName
     * @return
     */
    public String getSequenceForMySQL(String seqName)
    {
        return getSequenceForMySQL(seqName, sessionManager.getSession());
    }

    /**
     * 获取 MySQL的Sequence
     * 
     * @param seqName
     * @param session
     * @return
     */
    public String getSequenceForMySQL(String seqName, SessionProxy session)
    {
        // Calls a database function named nextval with the sequence name as a quoted string, so
        // seqName "order_seq" gives select nextval('order_seq') nextval.
        String sql = new StringBuilder("select nextval('").append(seqName)
                .append("') nextval").toString();
        // The scalar is read as a Long and converted with String.valueOf, so 57 comes back as
        // "57", and a null result becomes the text "null".
        return String.valueOf(session.createSQLQuery(sql)
                .addScalar("nextval", LongType.INSTANCE).uniqueResult());
    }

    /**
     * 获取MySQL序列号
     * 
     * @param seqName
     * @return
     */
    public String generateSysIdForMySQL(String seqName) throws FrameException
    {
        // Passing a null flag gives an id with no business part.
        return generateSysIdForMySQL(seqName, null,
                sessionManager.getSession());
    }

    /**
     * 获取MySQL序列号
     * 
     * @param seqName
     * @param busiFlag
     * @return
     */
    public String generateSysIdForMySQL(String seqName, String busiFlag)
            throws FrameException
    {
        return generateSysIdForMySQL(seqName, busiFlag,
                sessionManager.getSession());
    }

    /**
     * 获取MySQL序列号
     * 
     * @param seqName
     * @param busiFlag
     * @return
     */
    public String generateSysIdForMySQL(String seqName, String busiFlag,
            SessionProxy session) throws FrameException
    {
        // The method is public, so this check also covers callers that reach it directly instead
        // of through generateSysId.
        if (seqName == null || "".equals(seqName))
        {
            throw new FrameException("sequence名称为空");
        }
        // The timestamp comes from getSysDate on the same session and is fetched before the
        // sequence value; getSysDate applies its own dbType dispatch.
        Date sysdate = getSysDate(session);
        // Without this, StringBuilder.append would write a null flag as the text "null".
        if (busiFlag == null)
        {
            busiFlag = "";
        }
        StringBuilder id = new StringBuilder();
        // Example: DBID "01", flag "A", timestamp digits T and sequence 57 give "01A" + T + "57";
        // the sequence is unpadded, so the id grows longer as the sequence grows.
        id.append(globalNames.DBID).append(busiFlag)
                .append(DateUtil.dateToString(sysdate, "yyMMddHHmmss"))
                .append(getSequenceForMySQL(seqName, session));
        return id.toString();
    }

    /**
     * 获取 Oracle的Sequence
     * 
     * @param seqName
     * @return
     */
    public String getSequenceForOracle(String seqName)
    {
        return getSequenceForOracle(seqName, sessionManager.getSession());
    }

    /**
     * 获取 Oracle的Sequence
     * 
     * @param seqName
     * @param session
     * @return
     */
    public String getSequenceForOracle(String seqName, SessionProxy session)
    {
        // In the Oracle form the name is an identifier, not a string, so seqName "order_seq"
        // yields select order_seq.nextval nextval from dual.
        String sql = new StringBuilder("select ").append(seqName)
                .append(".nextval nextval from dual").toString();
        return String.valueOf(session.createSQLQuery(sql)
                .addScalar("nextval", LongType.INSTANCE).uniqueResult());
    }

    /**
     * 获取ORACLE序列号
     * 
     * @param seqName
     * @param busiFlag
     * @return
     */
    public String generateSysIdForOracle(String seqName, String busiFlag)
            throws FrameException
    {
        return generateSysIdForOracle(seqName, busiFlag,
                this.sessionManager.getSession());
    }

    /**
     * 获取ORACLE序列号
     * 
     * @param seqName
     * @return
     */
    public String generateSysIdForOracle(String seqName) throws FrameException
    {
        return generateSysIdForOracle(seqName, null,
                this.sessionManager.getSession());
    }

    /**
     * 获取ORACLE序列号
     * 
     * @param seqName
     * @param busiFlag
     * @return
     */
    public String generateSysIdForOracle(String seqName, String busiFlag,
            SessionProxy session) throws FrameException
    {
        if (seqName == null || "".equals(seqName))
        {
            throw new FrameException("sequence名称为空");
        }
        Date sysdate = getSysDate(session);
        if (busiFlag == null)
        {
            busiFlag = "";
        }
        StringBuilder id = new StringBuilder();
        // Same layout as the MySQL id; only the sequence query differs.
        id.append(globalNames.DBID).append(busiFlag)
                .append(DateUtil.dateToString(sysdate, "yyMMddHHmmss"))
                .append(getSequenceForOracle(seqName, session));
        return id.toString();
    }
}
