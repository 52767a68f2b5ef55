/*
 * Runs a stored-procedure call written with named placeholders such as ":name" over the JDBC
 * connection of a Hibernate session. Callers call setSql first, because it clears both parameter
 * maps. They then register input values and output types by name, and finally call prepareCall.
 * prepareCall uses getParaNames to rewrite each placeholder to a JDBC "?" and turn names into
 * 1-based positions. It binds the inputs, registers the outputs, executes the statement and
 * returns the output values keyed by name. The name maps are instance state, so one executor holds
 * one call at a time.
 */
package com.ralvazo.frame.common.db;

import com.ralvazo.frame.base.BaseException;
import com.ralvazo.frame.common.exception.FrameException;

import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.hibernate.Session;

public class ProcedureExecutor {
	private final String sqlParaTag = "?";
	private final Session session;
	private String sql;
	/**
	 * Input values by parameter name; a null input is stored as a NullValue so binding can call
	 * setNull with the VARCHAR type.
	 */
	private HashMap<String,Object> callInMap = new HashMap<String,Object>();
	/**
	 * Output parameters by name, each mapped to the java.sql.Types code used when it is
	 * registered.
	 */
	private HashMap<String,Integer> callOutMap = new HashMap<String,Integer>();
	
	/**
	 * Only code in this package or subclasses can create an executor; the session supplies the
	 * connection that prepareCall uses.
	 */
	protected ProcedureExecutor(Session session){
		this.session = session ;
	}
	
	public String getSql() {
		return sql;
	}
	public void setSql(String sql){
		this.sql = sql ;
		// Because the maps are cleared here, parameters set before setSql are lost and must be set
		// afterwards.
		callInMap.clear();
		callOutMap.clear();
	}
	public void setInString(String paraName, String paraValue)throws FrameException{
		if(paraName==null || "".equals(paraName)){
			throw new FrameException("传入的参数名为空！");
		}
		// A name may be an input or an output but not both; setting it again on the same side
		// overwrites the earlier entry.
		if(callOutMap.containsKey(paraName)){
			throw new FrameException(new StringBuilder("参数[").append(paraName).append("]在存储过程语句出参中已定义！").toString());
		}
		callInMap.put(paraName, paraValue!=null ? paraValue : new NullValue(Types.VARCHAR));
	}
	public void setOutString(String paraName) throws FrameException{
		if(paraName==null || "".equals(paraName)){
			throw new FrameException("传入的参数名为空！");
		}
		if(callInMap.containsKey(paraName)){
			throw new FrameException(new StringBuilder("参数[").append(paraName).append("]在存储过程语句入参中已定义！").toString());
		}
		callOutMap.put(paraName, Types.VARCHAR);
	}
	public void setOutInt(String paraName) throws FrameException{
		if(paraName==null || "".equals(paraName)){
			throw new FrameException("传入的参数名为空！");
		}
		if(callInMap.containsKey(paraName)){
			throw new FrameException(new StringBuilder("参数[").append(paraName).append("]在存储过程语句入参中已定义！").toString());
		}
		callOutMap.put(paraName, Types.INTEGER);
	}
	
	/**
	 * Example: for "{call p(:a, :b)}" with input a and output b, the SQL becomes "{call p(?, ?)}".
	 * The maps become callInPara {1: value of a}, callOutPara {2: Types.VARCHAR} and callOutName
	 * {2: "b"}.
	 */
	private HashMap<String,Object> preproccessCall() throws FrameException{
		StringBuffer sqlstr = new StringBuffer(sql);
		HashMap<Integer, Object> callInPara = new HashMap<Integer, Object>();
		HashMap<Integer, Integer> callOutPara = new HashMap<Integer, Integer>();
		HashMap<Integer, String> callOutName = new HashMap<Integer, String>();
		HashMap<String, Object> resultMap = null;
		List<String> paraList = new ArrayList<String>();
		
		getParaNames(paraList, sqlstr);
		
		if(paraList!=null&&paraList.size()!=0){
			int rows = paraList.size();
			for(int i=0; i<rows; i++){
				String paraName = paraList.get(i);
				// Positions follow the order of placeholders in the SQL, plus one because JDBC
				// counts from 1. A name that is not an input must be an output, since getParaNames
				// only collects registered names.
				if(callInMap.containsKey(paraName)){
					callInPara.put(i+1, callInMap.get(paraName));
				}else{
					callOutPara.put(i+1, callOutMap.get(paraName));
					callOutName.put(i+1, paraName);
				}
			}
		}
		// With no parameter in the SQL the maps stay empty and the call runs as written.
		resultMap = new HashMap<String, Object>();
		resultMap.put("sqlstr", sqlstr.toString());
		resultMap.put("callInPara", callInPara);
		resultMap.put("callOutPara", callOutPara);
		resultMap.put("callOutName", callOutName);
		return resultMap;
	}
	
	/**
	 * Each call handles the first remaining colon, replaces that placeholder with "?" and
	 * recurses, so the search restarts on the rewritten text until no colon is left. Any colon
	 * that does not start a registered name, such as one inside a literal, ends in the exception
	 * below.
	 */
	private void getParaNames(List<String> paraList, StringBuffer sqlSb) throws FrameException{
		if(paraList==null){
			paraList=new ArrayList<String>();
		}
		if(sqlSb==null || sqlSb.length()==0){
			return;
		}

		String sqlStr = sqlSb.toString();
		int find = sqlStr.indexOf(":");
		if(find<0){
			return;
		}
		boolean isFind = false;
		Set<String> callInKeySet = callInMap.keySet();
		Set<String> callOutKeySet = callOutMap.keySet();
		
		// Input names are tried before output names. A match needs the name to directly follow
		// the colon and to end where the placeholder ends, so "id" does not match ":idx".
		if(!isFind){
			for(String inPara : callInKeySet){
				// A name already collected is skipped, so a name written twice in the SQL finds no
				// match at its second use and throws.
				if(paraList.contains(inPara)){
					continue;
				}
				String tempSqlStr = sqlStr.substring(find+1);
				int paraFind = tempSqlStr.indexOf(inPara);
				int paraEnd = inPara.length();
				if(paraFind==0 && (paraEnd==tempSqlStr.length() || !Character.isJavaIdentifierPart(tempSqlStr.charAt(paraEnd)))){
					isFind = true;
					paraList.add(inPara);
					// find indexes the same text that sqlSb holds at this point, so the replace
					// removes the colon plus the name; for example, ":ab" found at 8 replaces
					// positions 8 to 10.
					sqlSb.replace(find, find+(inPara.length()+1), sqlParaTag);
					break;
				}
			}
		}
		if(!isFind){
			for(String outPara : callOutKeySet){
				if(paraList.contains(outPara)){
					continue;
				}
				String tempSqlStr = sqlStr.substring(find+1);
				int paraFind = tempSqlStr.indexOf(outPara);
				int paraEnd = outPara.length();
				if(paraFind==0 && (paraEnd==tempSqlStr.length() || !Character.isJavaIdentifierPart(tempSqlStr.charAt(paraEnd)))){
					isFind = true;
					paraList.add(outPara);
					sqlSb.replace(find, find+(outPara.length()+1), sqlParaTag);
					break;
				}
			}
		}
		
		if(!isFind){
			throw new FrameException("参数定义错误,请检查sql语句中变量与参数定义名称是否一致！");
		}
		
		// Each pass removes one colon, so the recursion ends when indexOf returns -1.
		getParaNames(paraList, sqlSb);
	}
	
	
	protected static void setParasForCallIn(CallableStatement cstmt, HashMap<Integer,Object> paraMap)throws SQLException {
		if(paraMap==null || paraMap.isEmpty()){
			return;
		}		
		Set<Integer> keySet = paraMap.keySet();
		Object o = null;
		Integer paraIndex=null;
		for (Iterator<Integer> iterator = keySet.iterator(); iterator.hasNext();) {
			paraIndex = iterator.next();
			o = paraMap.get(paraIndex);
			// Timestamp is tested before java.util.Date because it is a subclass; otherwise it
			// would be bound with setDate and lose its time of day.
			if (o instanceof Integer) {
				cstmt.setInt(paraIndex, ((Integer) o).intValue());
			} else if (o instanceof Double) {
				cstmt.setDouble(paraIndex, ((Double) o).doubleValue());
			} else if (o instanceof Boolean) {
				cstmt.setBoolean(paraIndex, ((Boolean) o).booleanValue());
			} else if (o instanceof String) {
				cstmt.setString(paraIndex, (String) o);
			} else if (o instanceof Timestamp) {
				cstmt.setTimestamp(paraIndex, (Timestamp) o);
			} else if (o instanceof java.util.Date) {
				cstmt.setDate(paraIndex, new java.sql.Date(((java.util.Date) o)
						.getTime()));				
			} else if (o instanceof Blob) {
				cstmt.setBlob(paraIndex, (Blob) o);
			} else if (o instanceof BlobValue) {
				BlobValue blobValue = (BlobValue) o;
				cstmt.setBinaryStream(paraIndex, new ByteArrayInputStream(
						blobValue.getValue()), blobValue.getLength());
			} else if (o instanceof NullValue) {
				cstmt.setNull(paraIndex, ((NullValue) o).getType());
			} else {
				// setInString stores a NullValue instead of null, so this branch needs a null
				// placed in the map some other way.
				if (null == o) {
					throw new SQLException(new StringBuilder("第").append(paraIndex).append("个参数未定义！").toString());
				}
				throw new SQLException(new StringBuilder("第").append(paraIndex)
						.append("个参数类型不合法[").append(o.getClass().getName())
						.append("]！").toString());
			}
		}
	}
	
	protected static void setParasForCallOut(CallableStatement cstmt, HashMap<Integer,Integer> paraMap)throws SQLException {
		if(paraMap==null || paraMap.isEmpty()){
			return;
		}		
		Set<Integer> keySet = paraMap.keySet();
		for (Integer paraIndex : keySet) {
			Integer o = paraMap.get(paraIndex);
			cstmt.registerOutParameter(paraIndex, o.intValue());
		}
	}
	
	public HashMap<String, Object> prepareCall()throws FrameException {
		Object[] paras = new Object[4];
		HashMap<String,Object> resultMap = preproccessCall();
		paras[0] = resultMap.get("sqlstr");
		paras[1] = resultMap.get("callInPara");
		paras[2] = resultMap.get("callOutPara");
		paras[3] = resultMap.get("callOutName");
		
		// The work receives the prepared SQL and the three maps in a fixed array order: text,
		// inputs, output types, output names.
		DbSQLWork<Object[], HashMap<String, Object>> work = new DbSQLWork<Object[], HashMap<String, Object>>(paras) {
			@Override
			protected HashMap<String, Object> doWork(Connection conn,
					Object[] paras) throws SQLException, BaseException {
				HashMap<Integer, String> callOutName = null;
				CallableStatement cstmt = null;
				HashMap<String, Object> resultMap = null;
				try{
					callOutName = (HashMap<Integer, String>)paras[3];
					
					cstmt = conn.prepareCall((String)paras[0]);
					setParasForCallIn(cstmt, (HashMap<Integer,Object>)paras[1]);
					setParasForCallOut(cstmt, (HashMap<Integer,Integer>)paras[2]);
					
					cstmt.execute();
					
					resultMap = new HashMap<String, Object>();
					// Outputs are read only after execute, each fetched with getObject at its
					// position and stored under its name; with no outputs the result map is empty.
					Set<Integer> keySet = callOutName.keySet();
					for(Integer index : keySet){
						String tempName = callOutName.get(index);
						resultMap.put(tempName, cstmt.getObject(index));
					}
					
				}finally{
					// Closing in finally releases the statement even when binding or execution
					// throws.
					if(cstmt != null ){
						cstmt.close();
					}
				}
				return resultMap;
			}
		};
		// doReturningWork runs the work with a JDBC connection from the session and returns the
		// work's result.
		return session.doReturningWork(work);
	}
	
	/**
	 * Marks a null input together with the SQL type code that setNull requires.
	 */
	class NullValue {
		private int type;

		public NullValue(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}
	
	class BlobValue implements java.io.Serializable {

		private static final long serialVersionUID = -4488298534062459354L;

		private byte[] value;

		/**
		 * A null string becomes an empty array, so getLength returns 0; getBytes uses the platform
		 * default charset.
		 */
		public BlobValue(String value) {
			if (null == value) {
				value = "";
			}
			this.value = value.getBytes();
		}

		public byte[] getValue() {
			return value;
		}

		public int getLength() {
			return value.length;
		}
	}
}
