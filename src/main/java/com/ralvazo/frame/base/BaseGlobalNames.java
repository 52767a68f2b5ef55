/*
 * Bean carrying dbType and DBID; both fields are public, so code may bypass the accessors.
 */
package com.ralvazo.frame.base;

public class BaseGlobalNames{
	/**
	 * 数据库类型："oracle" 或 "mysql"。
	 */
	public String dbType;
	/**
	 * 数据库标识，作为系统序列号的前缀。
	 */
	public String DBID;

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public String getDBID() {
		return DBID;
	}

	public void setDBID(String dBID) {
		DBID = dBID;
	}
}
