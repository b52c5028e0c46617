/*
 * Thin static helpers over an afinal FinalDb that read, save and update BeanSQLAccountInfo rows.
 * The lookups by myId build the where-string by hand, with the id passed through escapeSql first.
 * They return the first matching row's bean, or one of its device ids, or null when nothing
 * matches. The caller owns the FinalDb and hands it to every call.
 */
package com.welsavik.health.sql.engine;

import com.welsavik.health.sql.bean.BeanSQLAccountInfo;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class MethodDB_Account {
	
	/**
	 * 从数据库查询用户信息
	 * @param finalDB
	 * @return
	 */
	public static List<BeanSQLAccountInfo> selectAllAccountFromDB(FinalDb finalDB){
		// Rows come back with the largest utime first.
		return finalDB.findAll(BeanSQLAccountInfo.class,"utime desc");
		
	}
	/**
	 * 将用户相关操作信息保存至特征名数据库
	 * @param finalDB
	 * @param bean
	 */
	public static void saveAccoutToDB(FinalDb finalDB,BeanSQLAccountInfo bean){
		finalDB.save(bean);
	}
	public static BeanSQLAccountInfo getCurrentUserInfo(FinalDb finalDB,String myId){
		// There is no ORDER BY, so when several rows share a myId the one taken below is whichever
		// the query returns first. A null id becomes the text null between the quotes.
		List<BeanSQLAccountInfo> list=finalDB.findAllByWhere(BeanSQLAccountInfo.class, "myId = '"+escapeSql(myId)+"'");
		BeanSQLAccountInfo bean=null;
		if(list!=null&&list.size()>0){
			bean=list.get(0);
		}
		return bean;
	}
	
	public static String getCurrentUserEnvMac(FinalDb finalDB,String myId){
		// This is the same lookup as getCurrentUserInfo. A null result can mean either no matching
		// row or a row without that device id.
		List<BeanSQLAccountInfo> list=finalDB.findAllByWhere(BeanSQLAccountInfo.class, "myId = '"+escapeSql(myId)+"'");
		BeanSQLAccountInfo bean=null;
		if(list!=null&&list.size()>0){
			bean=list.get(0);
		}
		if(bean!=null){
			return bean.getDeviceIdEnvbao();
		}else {
			return null;
		}
	}
	
	public static String getCurrentUserBandMac(FinalDb finalDB,String myId){
		List<BeanSQLAccountInfo> list=finalDB.findAllByWhere(BeanSQLAccountInfo.class, "myId = '"+escapeSql(myId)+"'");
		BeanSQLAccountInfo bean=null;
		if(list!=null&&list.size()>0){
			bean=list.get(0);
		}
		if(bean!=null){
			return bean.getDeviceIdBand();
		}else {
			return null;
		}
	}
	
	/**
	 * 根据条件查询数据库
	 * @param finalDB
	 * @param str
	 * @return
	 */
	public static BeanSQLAccountInfo getBeanSqlAccountInfoByWhere(FinalDb finalDB,String str){
		// The condition str is used as given, with no escaping, so the caller must quote and
		// escape any values inside it.
		List<BeanSQLAccountInfo> listDate=finalDB.findAllByWhere(BeanSQLAccountInfo.class, str);
		if(listDate!=null&&listDate.size()>0){
			return listDate.get(0);
		}
		return null;
	}
	
	
	/**
	 * 更新用户信息
	 * @param finalDB
	 */
	public static void upDateAccountInfo(FinalDb finalDB,BeanSQLAccountInfo info){
		finalDB.update(info);
	}
	
	/**
	 * Doubles each single quote so the value stays inside the quoted SQL literal; for example
	 * O'Neil becomes O''Neil. Null is returned as null.
	 */
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
}
