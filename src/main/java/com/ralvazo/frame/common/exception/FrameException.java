/*
 * Unchecked through BaseException; its two constructors only forward a message or a cause.
 */
package com.ralvazo.frame.common.exception;

import com.ralvazo.frame.base.BaseException;

/**
 * 框架层异常
 */
public class FrameException extends BaseException{
	private static final long serialVersionUID = 1L;

	public FrameException(String message) {
		super(message);
	}

	public FrameException(Throwable cause) {
		super(cause);
	}
}
