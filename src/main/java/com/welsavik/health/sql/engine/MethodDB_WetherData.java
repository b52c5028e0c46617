/*
 * Keeps weather data in BeanSQL_Wether_Data rows through a FinalDb supplied by the caller.
 * saveData clears the table before inserting, so the no-argument getLastMeasuerData reads the
 * single row a save leaves behind.
 */
package com.welsavik.health.sql.engine;

import com.welsavik.health.sql.bean.BeanSQL_Wether_Data;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class MethodDB_WetherData {
	
	private static String TAG="MethodDB_WetherData";
	/**
	 * 删除已有数据后保存新的数据
	 * @param finalDB
	 * @param beanSQL_Wether_Data
	 */
	public static void saveData(FinalDb finalDB,BeanSQL_Wether_Data beanSQL_Wether_Data){
		// Loads every row and deletes them one by one before the save, whatever their userid.
		List<BeanSQL_Wether_Data> dataList=finalDB.findAll(BeanSQL_Wether_Data.class);
		if(dataList!=null&&dataList.size()>0){
			for(int i=0;i<dataList.size();i++){
				finalDB.delete(dataList.get(i));
			}
		}
		finalDB.save(beanSQL_Wether_Data);
	}
	
	
	public static void updateData(FinalDb finalDB,BeanSQL_Wether_Data beanSQL_Wether_Data){
		finalDB.update(beanSQL_Wether_Data);
	}
	
	public static List<BeanSQL_Wether_Data> getLastMeasuerData(FinalDb finalDB,String userid){
		// Filters by userid and sorts by air_time, largest first.
		String w="userid='"+escapeSql(userid)+"' ORDER BY air_time DESC";
		List<BeanSQL_Wether_Data> list = finalDB.findAllByWhere(BeanSQL_Wether_Data.class,w);
		return list;
	}
	
	public static BeanSQL_Wether_Data getLastMeasuerData(FinalDb finalDB){
		// No ordering is given: the first row the query returns is taken, or null on an empty
		// table.
		List<BeanSQL_Wether_Data> dataList=finalDB.findAll(BeanSQL_Wether_Data.class);
		if(dataList!=null&&dataList.size()>0){
			return dataList.get(0);
		}else{
			return null;
		}
	}
	
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

}
