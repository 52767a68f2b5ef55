package com.ralvazo.frame.entity.common;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 映射 Oracle 中 SYS 下的 DUAL 表。
 * 
 * 常用于 select xxx from dual 的形式，例如查询表达式、sysdate 或序列的 currval/nextval。
 */
@Entity
@Table(name = "DUAL", schema = "SYS")
public class Dual implements Serializable {
	private static final long serialVersionUID = -4377081524061522820L;
	private String dummy;

	/**
	 * JPA requires this no-argument constructor to build entities from query rows.
	 */
	public Dual() {
	}

	public Dual(String dummy) {
		this.dummy = dummy;
	}

	@Id
	@Column(name = "DUMMY", unique = true, nullable = false, length = 1)
	public String getDummy() {
		return this.dummy;
	}

	public void setDummy(String dummy) {
		this.dummy = dummy;
	}
}
