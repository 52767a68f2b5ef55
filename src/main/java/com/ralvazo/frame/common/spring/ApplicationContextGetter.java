/*
 * Lets other beans reach the Spring ApplicationContext by delegating to the injected
 * ApplicationContextNativeLoader, which receives the context from Spring.
 */
package com.ralvazo.frame.common.spring;

import com.ralvazo.frame.common.spring.priv.ApplicationContextNativeLoader;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("singleton")
public class ApplicationContextGetter {
	
	@Autowired
	private ApplicationContextNativeLoader applicationContextNativeLoader;
	
	/**
	 * Returns whatever the loader holds, which is null until Spring has called the loader's
	 * setApplicationContext.
	 */
	public ApplicationContext getApplicationContext(){
		return applicationContextNativeLoader.getApplicationContext();
	}
	
}
