/*
 * Static helpers that save, update, list and delete BeanSQLAddress rows through a FinalDb supplied
 * by the caller, keyed by the uid column with the value escaped into a quoted literal.
 */
package com.welsavik.health.sql.engine;

import com.welsavik.health.sql.bean.BeanSQLAddress;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class MethodDB_Address {
	public static void saveAddress(FinalDb finalDB,BeanSQLAddress beanSQLAddress){
		finalDB.save(beanSQLAddress);
	}

	public static void updateAccountStatus(FinalDb finalDB,BeanSQLAddress beanSQLAddress){
		finalDB.update(beanSQLAddress);
	}
	
	public static List<BeanSQLAddress> findAccountStatusByUid(FinalDb finalDB,String uid){
		// Returns every address row for the uid, not just the first.
		return finalDB.findAllByWhere(BeanSQLAddress.class, " uid = '"+escapeSql(uid)+"'");
	}
	/**
	 * 从数据库删除该uid的所有条目
	 * @param finalDB
	 */
	public static void deleteByUid(FinalDb finalDB,String uid){
		finalDB.deleteByWhere(BeanSQLAddress.class, "uid ='"+escapeSql(uid)+"'");
	}
	
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}
}
