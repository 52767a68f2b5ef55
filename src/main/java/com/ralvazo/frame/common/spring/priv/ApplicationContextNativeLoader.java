/*
 * A singleton Spring bean that captures the ApplicationContext through the ApplicationContextAware
 * callback and hands it out through a plain getter.
 */
package com.ralvazo.frame.common.spring.priv;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("singleton")
public class ApplicationContextNativeLoader implements ApplicationContextAware{
	
	private ApplicationContext applicationContext;
	
	@Override
	public void setApplicationContext(ApplicationContext ac)
			throws BeansException {
		// Spring calls this once during bean initialization; before that call the field is null.
		this.applicationContext = ac;
	}
	
	public ApplicationContext getApplicationContext(){
		return applicationContext;
	}

}
