/*
 * Runs a native SQL query through the Hibernate session and returns one string value, requiring
 * the result to have exactly one row.
 */
package com.ralvazo.frame.dao.common;

import com.ralvazo.frame.base.BaseDAO;
import com.ralvazo.frame.common.exception.FrameException;

import java.util.List;

import org.hibernate.transform.Transformers;
import org.springframework.stereotype.Repository;

@Repository("com.ralvazo.frame.dao.common.SqlDao")
public class SqlDao extends BaseDAO{
	//通过sql获取单个字符串值
	public String getSingleStringValue(String sql) throws FrameException{
		List<List<String>> list = this.getSession().createSQLQuery(sql).setResultTransformer(Transformers.TO_LIST).list();
		
		// Zero or several rows throw FrameException with the row count in the message, so the
		// caller never gets a guessed value.
		if(list.size()!=1)
			throw new FrameException("返回结果行数错误："+list.size());
		
		// Only the first column of the single row is returned; other columns are ignored.
		return list.get(0).get(0);
	}
}
