/*
 * Stores and queries BeanSQL_MeasureHistory rows through a FinalDb supplied by the caller.
 * updateData with a cover flag acts as insert-or-update keyed on userid and mid. The list queries
 * filter by user, upload status and the third_bao flag, and return rows with the latest time
 * first. String values placed in the where-strings go through escapeSql.
 */
package com.welsavik.health.sql.engine;

import com.welsavik.health.util.CLog;

import com.welsavik.health.sql.bean.BeanSQL_MeasureHistory;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class MethodDB_MeasureHistory {
	
	private static String TAG="MethodDB_MeasureHistory";
	/**
	 * 保存每次测量得到的数据
	 * @param finalDB
	 * @param beanSQL_MeasureHistory
	 */
	public static void saveData(FinalDb finalDB,BeanSQL_MeasureHistory beanSQL_MeasureHistory){
		finalDB.save(beanSQL_MeasureHistory);
	}
	
	public static BeanSQL_MeasureHistory getBeanSqlData(FinalDb finalDB,String userId,String time){
		// Matches on userid and time together and returns the first hit, or null.
		List<BeanSQL_MeasureHistory> list=finalDB.findAllByWhere(BeanSQL_MeasureHistory.class, " userid ='"+escapeSql(userId)+"' and time= '"+escapeSql(time)+"'");
		if(list!=null&&list.size()>0){
			BeanSQL_MeasureHistory beanSQL_MeasureHistory = list.get(0);
			return beanSQL_MeasureHistory;
		}else{
			return null;
		}
		
	}
	
	
	public static void updateData(FinalDb finalDB,BeanSQL_MeasureHistory beanSQL_MeasureHistory,boolean cover){
		String userid=beanSQL_MeasureHistory.getUserid();
		String mid =beanSQL_MeasureHistory.getMid();
		// An existing row with the same userid and mid decides between update and insert.
		List<BeanSQL_MeasureHistory> list=finalDB.findAllByWhere(BeanSQL_MeasureHistory.class, " userid ='"+escapeSql(userid)+"' and mid= '"+escapeSql(mid)+"'");
		BeanSQL_MeasureHistory beanSQL;
		if(list!=null&&list.size()>0){
			//更新数据
			beanSQL= list.get(0);
			if(cover){
				// Copies the stored row's id onto the incoming bean so that update rewrites that
				// row; this changes the caller's bean. When cover is false an existing row is left
				// as it is and the new data is not written.
				beanSQL_MeasureHistory.setId(beanSQL.getId());
				finalDB.update(beanSQL_MeasureHistory);
			}
		}else{
			//存入数据库
			CLog.d(TAG, "存储数据："+beanSQL_MeasureHistory.getMid());
			// No row exists yet for this userid and mid, so the bean is inserted and its mid
			// logged.
			finalDB.save(beanSQL_MeasureHistory);
		}
	}
	
	public static void updateData(FinalDb finalDB,BeanSQL_MeasureHistory beanSQL_MeasureHistory){
		// Writes by the bean's own id with no lookup, unlike the overload above.
		finalDB.update(beanSQL_MeasureHistory);
	}
	
	public static List<BeanSQL_MeasureHistory> getLastMeasuerDataByUploadStatus(FinalDb finalDB,String userid,int uploadStatus, boolean thirdBao){
		String w=null;
		if(thirdBao){
			// uploadStatus is an int and goes in unquoted. For example, userid u1, status 0 and
			// thirdBao true give: userid = 'u1' and status = 0 and third_bao = 1  ORDER BY time
			// DESC. The whole list is returned, latest first.
			w="userid = '"+escapeSql(userid)+"' and status = "+uploadStatus+" and third_bao = 1  ORDER BY time DESC";
		}else {
			w="userid = '"+escapeSql(userid)+"' and status = "+uploadStatus+" and third_bao = 0  ORDER BY time DESC";
		}
		List<BeanSQL_MeasureHistory> list = finalDB.findAllByWhere(BeanSQL_MeasureHistory.class,w);
		return list;
	}
	
	public static List<BeanSQL_MeasureHistory> getLastMeasuerData(FinalDb finalDB,String userid,boolean thirdBao){
		String w=null;
		
		if(thirdBao){
			// Same filter as the upload-status query, without the status test.
			w="userid = '"+escapeSql(userid)+"' and third_bao = 1   ORDER BY time DESC";
		}else {
			w="userid = '"+escapeSql(userid)+"' and third_bao = 0   ORDER BY time DESC";
		}
		List<BeanSQL_MeasureHistory> list = finalDB.findAllByWhere(BeanSQL_MeasureHistory.class,w);
		return list;
	}
	
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	
	
}
