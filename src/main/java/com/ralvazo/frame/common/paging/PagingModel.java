/*
 * Mutable page request; both ints default to zero and the setters store any value unchecked.
 */
package com.ralvazo.frame.common.paging;

/**
 * 分页参数：每页大小与当前页数（从1开始）
 */
public class PagingModel {
	private int pageSize;
	private int pageNum;
	
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public int getPageNum() {
		return pageNum;
	}
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
}
