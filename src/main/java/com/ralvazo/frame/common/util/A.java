/*
 * Mutable bean with one Date property b and its accessors.
 */
package com.ralvazo.frame.common.util;

import java.util.Date;

public class A {
	private Date b;

	public Date getB() {
		return b;
	}

	public void setB(Date b) {
		this.b = b;
	}
}
