package com.ralvazo.frame.base;

/**
 * 框架异常基类。
 * 
 * Unchecked, so that an exception raised inside a DbSQLWork passes through Hibernate's
 * ReturningWork.execute unwrapped and reaches the caller as it was thrown.
 */
public class BaseException extends RuntimeException{
	private static final long serialVersionUID = 1L;

	public BaseException(String message) {
		super(message);
	}

	public BaseException(Throwable cause) {
		super(cause);
	}
}
