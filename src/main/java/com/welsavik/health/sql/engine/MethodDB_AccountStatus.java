/*
 * Static helpers that save, update, list, look up and prune BeanSQLAccountStatus rows through a
 * FinalDb supplied by the caller. Lookups and the delete filter on the myId column, with the id
 * escaped into a quoted literal.
 */
package com.welsavik.health.sql.engine;

import com.welsavik.health.sql.bean.BeanSQLAccountStatus;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class MethodDB_AccountStatus {
	public static void addAccountStatus(FinalDb finalDB,BeanSQLAccountStatus beanSQLAccountStatus){
		finalDB.save(beanSQLAccountStatus);
	}
	
	public static void updateAccountStatus(FinalDb finalDB,BeanSQLAccountStatus beanSQLAccountStatus){
		finalDB.update(beanSQLAccountStatus);
	}
	
	
	/**
	 * 查询所有注册过的账户
	 * @param finalDB
	 * @return
	 */
	public static List<BeanSQLAccountStatus> findAllAccount(FinalDb finalDB){
		// Oldest utime first.
		return finalDB.findAll(BeanSQLAccountStatus.class, "utime asc");
	}
	
	
	
	/**
	 * 查询所有已经登录的账户
	 * @param finalDB
	 * @return
	 */
	public static List<BeanSQLAccountStatus> findLogedAccount(FinalDb finalDB){
		// Compares status with the bare number 200, so only rows holding exactly that value are
		// returned.
		List<BeanSQLAccountStatus> list1= finalDB.findAllByWhere(BeanSQLAccountStatus.class, "status = 200");
		return list1;
	}
	
	
	
	public static List<BeanSQLAccountStatus> findAccountStatusByPhone(FinalDb finalDB,String phoneNum){
		return finalDB.findAllByWhere(BeanSQLAccountStatus.class, " myId = '"+escapeSql(phoneNum)+"'");
	}
	
	public static BeanSQLAccountStatus findAccountStatusByUid(FinalDb finalDB,String uid){
		// Same query as findAccountStatusByPhone, narrowed to the first row, or null when none
		// match.
		List<BeanSQLAccountStatus> list= finalDB.findAllByWhere(BeanSQLAccountStatus.class, " myId = '"+escapeSql(uid)+"'");
		BeanSQLAccountStatus beanSQLAccountStatus=null;
		if(list!=null&&list.size()>0){
			beanSQLAccountStatus=  list.get(0);
		}
		return beanSQLAccountStatus;
	}
	/**
	 * 从数据库删除除该uid以外的所有条目
	 * @param finalDB
	 */
	public static void deleteAccountStatusByStatus(FinalDb finalDB,String uid){
		// Removes every row whose myId differs from uid, keeping only that account's rows. If uid
		// matches no row, every row with a non-null myId is removed.
		finalDB.deleteByWhere(BeanSQLAccountStatus.class, "myId !='"+escapeSql(uid)+"'");
	}
	
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

}
