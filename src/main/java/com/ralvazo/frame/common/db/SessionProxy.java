/*
 * Holds one Hibernate Session for its lifetime; every executor getter builds a new executor over
 * that same session, and createSQLQuery hands the SQL straight to the session's native query
 * factory.
 */
package com.ralvazo.frame.common.db;

import org.hibernate.Session;
import org.hibernate.query.NativeQuery;

/**
 * Hibernate session的代理，提供该session上的SQL执行器与存储过程执行器
 */
public class SessionProxy {
    private final Session session;
    
    public SessionProxy(final Session session){
        this.session=session;
    }
    
    public SQLExecutor getSQLExecutor(){
        return new SQLExecutor(session);
    }
    
    public ProcedureExecutor getProcedureExecutor(){
        return new ProcedureExecutor(session);
    }
    
    public NativeQuery createSQLQuery(final String sql){
        return session.createSQLQuery(sql);
    }
}
