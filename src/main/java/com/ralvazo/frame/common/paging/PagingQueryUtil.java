/*
 * Runs a SQL query for either a row count or one page of rows, on a given SQLExecutor or on one
 * taken from a SessionProxy. The overloads that take a bare page size and page number wrap them in
 * a PagingModel and delegate. The PagingModel overloads check the model and turn size and number
 * into a two-element range with MathUtil.calPageRangeNum. They pass that range to
 * executeQueryAPage, which returns rows as beans of a given class or as HashMaps. The session
 * overloads set the SQL string on a newly obtained executor before counting or paging.
 */
package com.ralvazo.frame.common.paging;

import com.ralvazo.frame.common.db.SQLExecutor;
import com.ralvazo.frame.common.db.SessionProxy;
import com.ralvazo.frame.common.exception.FrameException;
import com.ralvazo.frame.common.util.MathUtil;

import java.util.HashMap;
import java.util.List;

public class PagingQueryUtil {
	
	public static int getTotalCount(SQLExecutor sql) throws FrameException{
		return sql.executeQueryCount();
	}
	
	public static int getTotalCount(String sqlStr, SessionProxy session) throws FrameException{
		// A new executor is taken from the session and given the SQL before counting, so the count
		// runs against exactly this string.
		SQLExecutor sql = session.getSQLExecutor();
		sql.setSQL(sqlStr);
		return getTotalCount(sql);
	}
	
	public static <T> List<T> getPageBeanList(SQLExecutor sql, Class<T> beanClass, PagingModel pageModel) throws FrameException{
		// Validation comes before the getters so that a null model fails with a FrameException
		// instead of a NullPointerException on getPageSize.
		checkPageModel(pageModel);
		int pageSize = pageModel.getPageSize();
		int pageNum = pageModel.getPageNum();
		
		// The two bounds are passed to executeQueryAPage in array order, index 0 then index 1;
		// what they mean is left to MathUtil and the executor.
		int[] rangeArray = MathUtil.calPageRangeNum(pageSize, pageNum);
		
		return sql.executeQueryAPage(beanClass, rangeArray[0], rangeArray[1]);
	}
	public static <T> List<T> getPageBeanList(SQLExecutor sql, Class<T> beanClass, int pageSize, int pageNum) throws FrameException{
		// Loose size and number are wrapped in a model so that they pass through the same
		// checkPageModel rules; for example, pageNum 0 is rejected there.
		PagingModel pageModel = new PagingModel();
		pageModel.setPageSize(pageSize);
		pageModel.setPageNum(pageNum);
		return getPageBeanList(sql, beanClass, pageModel);	
	}
	
	public static <T> List<T> getPageBeanList(SessionProxy session, String sqlStr, Class<T> beanClass, PagingModel pageModel) throws FrameException{
		SQLExecutor sql = session.getSQLExecutor();
		sql.setSQL(sqlStr);
		return getPageBeanList(sql, beanClass, pageModel);
		
	}
	public static <T> List<T> getPageBeanList(SessionProxy session, String sqlStr, Class<T> beanClass, int pageSize, int pageNum) throws FrameException{
		PagingModel page = new PagingModel();
		page.setPageSize(pageSize);
		page.setPageNum(pageNum);
		return getPageBeanList(session, sqlStr, beanClass, page);
	}
	
	public static List<HashMap<String, Object>> getPageMapList(SQLExecutor sql, PagingModel pageModel) throws FrameException{
		checkPageModel(pageModel);
		int pageSize = pageModel.getPageSize();
		int pageNum = pageModel.getPageNum();
		
		int[] rangeArray = MathUtil.calPageRangeNum(pageSize, pageNum);
		
		return sql.executeQueryAPage(rangeArray[0], rangeArray[1]);
	}
	public static List<HashMap<String, Object>> getPageMapList(SQLExecutor sql, int pageSize, int pageNum) throws FrameException{
		PagingModel page = new PagingModel();
		page.setPageSize(pageSize);
		page.setPageNum(pageNum);
		return getPageMapList(sql, page);
	}
	
	public static List<HashMap<String, Object>> getPageMapList(SessionProxy session, String sqlStr, PagingModel pageModel) throws FrameException{
		// The model is checked here, before an executor is taken from the session, and again in
		// the delegate; an invalid model therefore fails without touching the session.
		checkPageModel(pageModel);
		SQLExecutor sql = session.getSQLExecutor();
		sql.setSQL(sqlStr);
		return getPageMapList(sql, pageModel);
		
	}
	public static List<HashMap<String, Object>> getPageMapList(SessionProxy session, String sqlStr, int pageSize, int pageNum) throws FrameException{
		PagingModel page = new PagingModel();
		page.setPageSize(pageSize);
		page.setPageNum(pageNum);
		return getPageMapList(session, sqlStr, page);
	}
	
	/**
	 * Page numbers and sizes are 1-based: size 10 with page 1 passes, while size 0 or page 0
	 * throws FrameException. Negative values are rejected the same way, and there is no upper
	 * bound.
	 */
	private static void checkPageModel(PagingModel pageModel) throws FrameException{
		if(pageModel==null)
			throw new FrameException("传入的参数[pageModel]为空！");
		if(pageModel.getPageSize()<1)
			throw new FrameException("页面大小不合法！");
		if(pageModel.getPageNum()<1)
			throw new FrameException("当前页数不合法！");
	}
	
}
