/*
 * Exercises the maintenance-record upload protocol, and separately overwrites the app's database
 * file with a file taken from a given path. test_AddMaintenanceProtocol packs fixed record fields
 * into a Bundle, adds two image files, and hands them to AddMaintenanceProtocol together with the
 * shared static Handler. The protocol's progress and results come back to that Handler as messages
 * keyed by ProtocolConstant IDs. copyDBFileToAppDir shares no state with the protocol test.
 */
package com.belroria.carinternet._test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.constant.ProtocolConstant;
import com.belroria.carinternet.protocol.AddMaintenanceProtocol;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MyLog;

import java.io.File;
import java.io.IOException;

public class MyTest {

	private static final String TAG = "MyTest";

	/**
	 * new Handler() with no Looper binds to the Looper of the thread that first loads this class.
	 * Being static, one instance serves every call of the test.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MyLog.e(TAG, "协议返回的消息ID = " + msg.what);
			if(msg.obj != null){ MyLog.e(TAG, "msg.obj = " + msg.obj.toString()); }

			// Only logging happens here. START, FINISH, SUCCESS and FAILURE are accepted with no
			// action, and any other ID logs the default line.
			switch (msg.what) {
				case ProtocolConstant.AddMaintenance_START:{

					break;
				}
				case ProtocolConstant.AddMaintenance_FINISH:
				case ProtocolConstant.AddMaintenance_SUCCESS:
				case ProtocolConstant.AddMaintenance_FAILURE:

					break;
				default: MyLog.e(TAG, "mHandler：switch -- 走到default这里啦");break;
			}
		}
	};

	/**
	 * 添加一条车辆保养记录
	 */
	 public static void test_AddMaintenanceProtocol(){
		 // Concatenating with "" turns the current login id into a String, whatever its type.
		 String uid = Deeper.curLoginUserId + ""; // 这2个Id请检查清楚再用，是否是真的Id
		 String carId = "123456";

		 String url = "http://203.0.113.45/maintenance";

		 String imagePath_01 = "/sdcard/Download/carinternet/pic_01.jpg";
		 String imagePath_02 = "/sdcard/Download/carinternet/pic_02.jpg";
		 // Creating a File does not touch the disk, so a missing image is not noticed at this
		 // point.
		 File[] imagePathArr = new File[]{new File(imagePath_01), new File(imagePath_02)};

		 Bundle bundle = new Bundle();
		 bundle.putString("type", "0");
		 bundle.putString("items", "1;2;3");
		 bundle.putString("mileage", "100");
		 bundle.putString("datetime", "20150801");
		 bundle.putString("next_by_mileage", "300");
		 bundle.putString("next_by_time", "20170520");
		 bundle.putString("money", "888");
		 bundle.putString("remark", "车子要勤保养呀呀呀");


		 AddMaintenanceProtocol p = new AddMaintenanceProtocol(uid, carId, url, bundle, imagePathArr, mHandler);
		 // Results arrive later and asynchronously through mHandler, not as a return value.
		 p.execute(); // 开始执行协议
	 }





	public static void copyDBFileToAppDir(String targetFile) {


		MyLog.e("copyDBFileToAppDir()", "111");
		String baseDir = "/data/data/com.belroria.carinternet";
		String dbPath = baseDir + "/databases/carinternet";

		File fromFile = new File(targetFile);
		File toFile = new File(dbPath);

		// If the source file is absent, nothing happens and the existing database is left as it
		// is.
		if (fromFile.exists()) {
			if (toFile.exists()) {
				// The old database is deleted first, so the copy writes a new file in its place.
				toFile.delete();
			}

			try {
				FileUtils.copyFile(fromFile, toFile);
			} catch (IOException e) {
				MyLog.printStackTrace(e);
			}

			// This rename runs whether or not the copy succeeded. Because the source gets the
			// "_BAK" suffix, a second call with the same path finds no file and does nothing.
			fromFile.renameTo(new File(targetFile + "_BAK"));
			MyLog.e("copyDBFileToAppDir()", "222");
		}
	}
}
