/*
 * Wraps the SessionFactory's current session in a new SessionProxy on every getSession call, so no
 * proxy is cached or shared between calls.
 */
package com.ralvazo.frame.common.db;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 提供当前事务的session代理
 */
@Component
public class SessionManager {
    @Autowired
    private SessionFactory sessionFactory;
    
    public SessionProxy getSession(){
        return new SessionProxy(sessionFactory.getCurrentSession());
    }
}
