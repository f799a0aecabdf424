/*
 * Queries and bulk updates spanning the trip table and the picture, cut-video and capture-video
 * tables, all through the shared Deeper.database. One method reads up to 15 trips of a user, with
 * per-trip media counts. placeOnFile links media that have no trip yet (id 0) to the user's recent
 * trips by time range, then prunes old picture rows, all in one transaction, handing picture files
 * to DelImageThread.
 */
package com.belroria.carinternet.dao;

import android.database.Cursor;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.SynchronPic;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.thread.DelImageThread;
import com.belroria.carinternet.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 与多个表(三个以上)相关的数据访问
 */
public class CorrelationDao extends AbstractDao{
	private static final String TAG = "CorrelationDao";

	

	/**
	 * 根据用户ID和时间戳查询出驾驶数据，视频，截屏，图片
	 * 
	 * @param userid
	 * @param starttime
	 * @return List
	 */
	public static List<CarLocus> getCarlocusPhototAndVideoFifteenData(String userid, long starttime) {
		Cursor cursor = null;
		List<CarLocus> carLocusnList = null;
		try {
			
			StringBuilder stringBuilder = new StringBuilder();

			stringBuilder.append("select dd.l_img,");
			stringBuilder.append("dd.l_use_time,");
			stringBuilder.append("dd.l_end_time,");
			stringBuilder.append("dd.l_start_time,");
			stringBuilder.append("dd.l_id,");
			stringBuilder.append("dd.l_userid,");
			stringBuilder.append("dd.l_start_addr,");
			stringBuilder.append("dd.l_end_addr,");
			stringBuilder.append("dd.l_mileage,dd.l_kmphour,dd.l_use_oil,dd.l_use_oil_money,dd.l_acute_brake,dd.l_acute_quicken,dd.l_acute_turn,");
			stringBuilder.append("dd.l_add_oil_event,dd.l_img_num,dd.type,dd.day,dd.l_end_gps,dd.l_start_gps,");
			// Each left join is a per-trip aggregate, and ifnull turns a trip with no rows in that
			// table into 0; for example, a trip with 3 pictures of which 2 are done gives totalNum
			// 3 and inum 2.
			stringBuilder.append("ifnull(cc.num,0) cdnum,");
			stringBuilder.append("ifnull(cc.doneNum,0) cdDoneNum,");
			stringBuilder.append("ifnull(lv.num,0) vnum,");
			stringBuilder.append("ifnull(tbimg.doneNum,0) inum,");
			stringBuilder.append("ifnull(tbimg.totalNum,0) totalNum,");
			stringBuilder.append("tbimg1.img_filepath iImage ");
			stringBuilder.append("from t_locus dd ");
			stringBuilder.append(" left join (select l_id, count(1) num, sum(isdone) doneNum from t_capture_video group by l_id) cc on cc.l_id=dd.l_id ");
			stringBuilder.append(" left join (select l_id, count(1) num from t_cutting_video group by l_id) lv on dd.l_id=lv.l_id ");
			stringBuilder.append(" left join (select trip_id,count(1) totalNum,sum(is_done) doneNum from t_synchron_pic group by trip_id) tbimg on dd.l_id=tbimg.trip_id ");
			// Grouping by trip_id without an aggregate keeps one img_filepath per trip from its
			// done pictures as iImage, with SQLite choosing the row.
			stringBuilder.append(" left join (select trip_id,img_filepath from t_synchron_pic where is_done=1 group by trip_id) tbimg1 on dd.l_id=tbimg1.trip_id ");
			
			String[] arr = null;
			// A starttime of 0 loads the newest 15 trips by start time. Otherwise it loads 15
			// trips ending before starttime, compared unscaled with l_end_time, and only those
			// with at least one picture, cut video or capture video.
			if (starttime == 0) {
				stringBuilder.append("where dd.l_userid=?  order by dd.l_start_time desc limit 15 ");
				arr = new String[] { userid };
			} else {
				stringBuilder.append("where dd.l_userid=? and dd.l_end_time < ? and (tbimg.totalNum>0 or cc.num>0 or lv.num>0) order by dd.l_start_time desc limit 15 ");
				arr = new String[] { userid, ""+starttime};
			}		
			
			cursor = Deeper.database.rawQuery(stringBuilder.toString(), arr);
			// The list exists only once the query has run, so an exception in rawQuery returns
			// null, an exception in the loop returns the trips read so far, and no rows gives an
			// empty list.
			carLocusnList = new ArrayList<CarLocus>();
			
			if (cursor != null) {
				// Columns are read by name, so each alias in the select list must match these
				// strings.
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					CarLocus carLocus = new CarLocus();
					carLocus.l_img = cursor.getString(cursor.getColumnIndex("l_img"));
					carLocus.l_id = cursor.getString(cursor.getColumnIndex("l_id"));
					carLocus.l_start_time = cursor.getLong(cursor.getColumnIndex("l_start_time"));
					carLocus.l_start_addr = cursor.getString(cursor.getColumnIndex("l_start_addr"));
					carLocus.l_end_time = cursor.getLong(cursor.getColumnIndex("l_end_time"));
					carLocus.l_end_addr = cursor.getString(cursor.getColumnIndex("l_end_addr"));
					carLocus.l_use_time = cursor.getString(cursor.getColumnIndex("l_use_time"));
					carLocus.l_mileage = cursor.getString(cursor.getColumnIndex("l_mileage"));
					carLocus.l_kmphour = cursor.getString(cursor.getColumnIndex("l_kmphour"));
					carLocus.l_use_oil = cursor.getString(cursor.getColumnIndex("l_use_oil"));
					carLocus.l_use_oil_money = cursor.getString(cursor.getColumnIndex("l_use_oil_money"));
					carLocus.l_acute_brake = cursor.getString(cursor.getColumnIndex("l_acute_brake"));
					carLocus.l_acute_quicken = cursor.getString(cursor.getColumnIndex("l_acute_quicken"));
					carLocus.l_acute_turn = cursor.getString(cursor.getColumnIndex("l_acute_turn"));
					carLocus.l_add_oil_event = cursor.getString(cursor.getColumnIndex("l_add_oil_event"));
					carLocus.l_img_num = cursor.getString(cursor.getColumnIndex("l_img_num"));
					carLocus.type = cursor.getString(cursor.getColumnIndex("type"));
					carLocus.day = cursor.getString(cursor.getColumnIndex("day"));
					carLocus.l_end_gps = cursor.getString(cursor.getColumnIndex("l_end_gps"));
					carLocus.l_start_gps = cursor.getString(cursor.getColumnIndex("l_start_gps"));
					carLocus.l_userid = cursor.getString(cursor.getColumnIndex("l_userid"));
					carLocus.cdnum = cursor.getInt(cursor.getColumnIndex("cdnum"));
					carLocus.cdDoneNum = cursor.getInt(cursor.getColumnIndex("cdDoneNum"));
					carLocus.vnum = cursor.getInt(cursor.getColumnIndex("vnum"));
					carLocus.inum = cursor.getInt(cursor.getColumnIndex("inum"));
					carLocus.totalNum = cursor.getInt(cursor.getColumnIndex("totalNum"));
					carLocus.iImage = cursor.getString(cursor.getColumnIndex("iImage"));
					carLocusnList.add(carLocus);
				}
			}
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		} finally {
			if (cursor != null) 
				cursor.close();
		}
		return carLocusnList;
	}

	/**
	 * 整理数据，将照片、剪切视频、捕获视频归到对应的驾驶记录下，并删除多余的照片
	 */
	public static void placeOnFile(final User user) {
		List<CarLocus> carLocusLimitList = CarLocusDao.getCarLocusLimit15List(user.userid + "");
		// With no trips, nothing is assigned or deleted. SynchronPicDao's lock is taken before the
		// transaction (forNextCursor below needs it), in the order its own methods take the two.
		if (carLocusLimitList.size()>0) synchronized (SynchronPicDao.getInstance()) {
			Cursor cursor = null;
			Deeper.database.beginTransaction();
			try {

				// Each trip claims the same user's rows that still have id 0 and whose time lies
				// inside its start and end, both bounds inclusive. A row fitting several trips
				// goes to the earliest trip in list order, because later updates no longer see id
				// 0.
				for(int i = 0; i < carLocusLimitList.size(); i ++) {
					CarLocus carLocus = carLocusLimitList.get(i);
					String mySql;

					// 放到同步的照片中
					String selection = "trip_id=0 and l_endtime>=? and l_endtime<=? and userid=?";
					mySql = String.format("UPDATE t_synchron_pic SET trip_id=? where %s", selection);
					// Picture times are compared with the trip times multiplied by 1000; for
					// example, a trip from 1000 to 1600 claims pictures with l_endtime from
					// 1000000 to 1600000. Both video tables use the trip times unscaled.
					Deeper.database.execSQL(mySql, new Object[] { carLocus.l_id,
							carLocus.l_start_time * 1000, carLocus.l_end_time * 1000, carLocus.l_userid + "" });

					// 到剪切的视频中
				selection = "create_date>=? and create_date<=? and l_id=0 and userid=? and carnum=?";
					mySql = String.format("UPDATE t_cutting_video SET l_id=? where %s", selection);
					// Cut videos must also match the trip's car number.
					Deeper.database.execSQL(mySql, new Object[] { carLocus.l_id, carLocus.l_start_time,
							carLocus.l_end_time, carLocus.l_userid + "", String.valueOf(carLocus.l_carnumber) });

					// 到捕获的视频中
					selection = "date>=? and date<=? and l_id=0 and userid=?";
					mySql = String.format("UPDATE t_capture_video SET l_id=? where %s", selection);
					Deeper.database.execSQL(mySql, new Object[] { carLocus.l_id, carLocus.l_start_time,
							carLocus.l_end_time, carLocus.l_userid + "" });
				}
				// Pictures of the user still at trip_id 0 that ended before the first listed
				// trip's end time, scaled by 1000, were claimed by no trip above and are removed.
				CarLocus oldestLocus = carLocusLimitList.get(0);
				String delWhere = " trip_id=0 AND l_endtime<? AND userid=?";
				List<Object> delArgs = new ArrayList<Object>();
				delArgs.add(oldestLocus.l_end_time * 1000);
				delArgs.add(oldestLocus.l_userid);

				String whereForDel = "";
				String mySql = "";
				String cusor_sql = "";
				//判断15条数据是否拿完整
				if(carLocusLimitList.size() == 15) {
					CarLocus oldestLocusFifteen = carLocusLimitList.get(14);
					whereForDel = " l_endtime<? AND is_lock=0 AND userid=?";
					delArgs.add(oldestLocusFifteen.l_start_time * 1000);
					delArgs.add(oldestLocusFifteen.l_userid);

					cusor_sql = "SELECT * FROM t_synchron_pic WHERE (" + delWhere + " AND is_done=1) OR (" + whereForDel + " AND is_done=1) ";
				} else {
					cusor_sql = "SELECT * FROM t_synchron_pic WHERE " + delWhere + " AND is_done=1";
				}
				//将需要删除图片的信息拿出来
				List<SynchronPic> synchronPics = new ArrayList<SynchronPic>();
				// rawQuery takes only strings, so the same arguments are converted, while execSQL
				// below takes the original objects.
				String[] queryArgs = new String[delArgs.size()];
				for (int j = 0; j < queryArgs.length; j++) {
					queryArgs[j] = String.valueOf(delArgs.get(j));
				}
				cursor = Deeper.database.rawQuery(cusor_sql, queryArgs);
				// Only rows with is_done=1 are read and given to DelImageThread, which removes
				// files on its own thread while the rows are deleted here.
				SynchronPicDao.getInstance().forNextCursor(synchronPics,cursor);
				new DelImageThread(synchronPics).start();

                if(carLocusLimitList.size() == 15) {
                    mySql = String.format("DELETE FROM t_synchron_pic WHERE (%s) OR (%s) ", delWhere, whereForDel);
                } else {
                    mySql = String.format("DELETE FROM t_synchron_pic WHERE %s", delWhere);
                }
				Deeper.database.execSQL(mySql, delArgs.toArray());

				// An exception skips this call, so endTransaction rolls back every trip assignment
				// and deletion above.
				Deeper.database.setTransactionSuccessful();
			} catch (Exception e) {
				MyLog.printStackTrace(e);
			} finally {
				if(cursor != null) cursor.close();
				Deeper.database.endTransaction();
			}
		} 
	}
}
