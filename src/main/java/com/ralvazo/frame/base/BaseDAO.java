/*
 * Subclasses reach the database through getSession, which asks the autowired SessionFactory for
 * its current session on every call.
 */
package com.ralvazo.frame.base;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class BaseDAO{
	@Autowired
	private SessionFactory sessionFactory;

	//当前事务的Hibernate session
	protected Session getSession(){
		return sessionFactory.getCurrentSession();
	}
}
