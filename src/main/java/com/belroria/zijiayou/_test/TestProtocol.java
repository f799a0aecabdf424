/*
 * Fires the driving-trip protocol requests one at a time with fixed sample data, and each request
 * reports to a single shared handler that only logs the reply. Methods that cover several ids or
 * images step through the sample arrays with the static flag counter. Both zjy_collect_X and
 * zjy_uploadPic_X advance that counter, so the order of calls decides which entries are sent.
 */
package com.belroria.zijiayou._test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.protocol.GetServerUrlProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.RandomUtils;
import com.belroria.zijiayou.protocol.ActionCollectProtocol;
import com.belroria.zijiayou.protocol.ActionHomepageProtocol;
import com.belroria.zijiayou.protocol.ActionListProtocol;
import com.belroria.zijiayou.protocol.LiveActionQueryProtocol;
import com.belroria.zijiayou.protocol.OperationActionProtocol;
import com.belroria.zijiayou.protocol.OperationImageProtocol;
import com.belroria.zijiayou.protocol.UploadActionImgProtocol;
import com.belroria.zijiayou.constant.ProtocolConstant;

public class TestProtocol {
	private static final String TAG = TestProtocol.class.getSimpleName();
	
	/**
	 * Shared cursor into zjyIds and imagePaths that is never reset here; three zjy_collect_X calls
	 * leave it at 3, so zjy_uploadPic_X then starts with pic_04.
	 */
	private static int flag = 0;
		
	/**
	 * Read by zjy_op_2 and zjy_collect_3, so it must be set before they run.
	 */
	public static String zjyId;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that initializes this class, so
	 * that thread needs one.
	 */
	private static Handler handler_4_testProtocol = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		// Every reply is logged with its id and, when present, its payload; no case does more
    		// than this.
    		MyLog.e(TAG, "协议返回的消息ID = " + msg.what);
    		if(msg.obj!=null){
    			MyLog.e(TAG, "msg.obj = "+msg.obj.toString());
    		}
    		switch (msg.what) {
			case GetServerUrlProtocol.MSG_REQUEST_FAIL:
			case GetServerUrlProtocol.MSG_REQUEST_SUCCESS:
			case ProtocolConstant.OperationAction_SUCCESS:
			case ProtocolConstant.OperationAction_FAILURE:
			case ProtocolConstant.UploadActionImg_SUCCESS:
			case ProtocolConstant.UploadActionImg_FAILURE:
			case ProtocolConstant.OperationImage_FAILURE:
			case ProtocolConstant.ActionList_SUCCESS:
			case ProtocolConstant.ActionList_FAILURE:
			case ProtocolConstant.ActionCollect_SUCCESS:
			case ProtocolConstant.ActionCollect_FAILURE:
			case ProtocolConstant.ActionHomepage_SUCCESS:
			case ProtocolConstant.ActionHomepage_FAILURE:
			case ProtocolConstant.LiveActionQuery_SUCCESS:
			case ProtocolConstant.LiveActionQuery_FAILURE:
				break;
			case ProtocolConstant.OperationImage_SUCCESS:
				if(msg.obj != null) {
				}
				break;
			// Message ids not listed above land here and get an extra log line.
			default:
				MyLog.e(TAG, "handler_4_testProtocol：switch -- 走到default这里啦");
				break;
    		}
    	}
    };
    
    /**
     * Ids walked by zjy_collect_X, one per call through flag.
     */
    static String[] zjyIds = {"23", "24", "25"};
    /**
     * imagePaths, imageRemarks and imageTimes are read at the same index, so they must keep equal
     * lengths; each holds five entries.
     */
    static String[] imagePaths = {
    	"/sdcard/Download/carinternet/pic_01.jpg",
    	"/sdcard/Download/carinternet/pic_02.jpg",
    	"/sdcard/Download/carinternet/pic_03.jpg",
    	"/sdcard/Download/carinternet/pic_04.jpg",
    	"/sdcard/Download/carinternet/pic_05.jpg",
    };
    static String[] imageRemarks = {
    	"remark_01", "remark_02", "remark_03", "remark_04", "remark_05"
    };
    static String[] imageTimes = {
    	"2015-5-25 11:00:00",
    	"2015-5-25 12:00:00",
    	"2015-5-25 13:00:00",
    	"2015-5-25 14:00:00",
    	"2015-5-25 15:00:00",
    };
    
    // 创建活动
	public static void zjy_op_1() {
		// An empty zjyId goes with action 1, and the name gets a suffix from
		// RandomUtils.getInt(100), so repeated runs send different names.
		int action = 1;
		String userId = "" + Deeper.curLoginUserId;
		String zjyId = "";
		Bundle bundle = new Bundle();
		bundle.putString("actionName", "测试活动_" + RandomUtils.getInt(100));
		bundle.putString("startTime", "2015-03-21 08:00:00");
		bundle.putString("endTime",   "2015-03-22 12:00:00");
		bundle.putString("intro",     "我要去大理");
		bundle.putString("detail",    "独孤九剑与六脉神剑，哪个更厉害 ~");
		bundle.putString("spoint",    "北京市朝阳区");
		bundle.putString("destination", "云南大理");
		bundle.putString("scity", "北京");
		bundle.putString("dcity", "大理");
		bundle.putInt("privacy", 0);
		OperationActionProtocol protocol = new OperationActionProtocol(action, userId, zjyId, bundle, handler_4_testProtocol);
		protocol.execute();
	}
	
	// 修改活动
	public static void zjy_op_2() {
		// Sends the same fields as zjy_op_1 with later dates; the target is TestProtocol.zjyId,
		// which must be set first.
		int action = 2;
		String userId = "" + Deeper.curLoginUserId;
		String zjyId = TestProtocol.zjyId;
		Bundle bundle = new Bundle();
		bundle.putString("actionName", "测试活动_" + RandomUtils.getInt(100));
		bundle.putString("startTime", "2015-03-23 08:00:00");
		bundle.putString("endTime",   "2015-03-24 12:00:00");
		bundle.putString("intro",     "我要去大理");
		bundle.putString("detail",    "独孤九剑与六脉神剑，哪个更厉害 ~");
		bundle.putString("spoint",    "北京市朝阳区");
		bundle.putString("destination", "云南大理");
		bundle.putString("scity", "北京");
		bundle.putString("dcity", "大理");
		bundle.putInt("privacy", 0);
		OperationActionProtocol protocol = new OperationActionProtocol(action, userId, zjyId, bundle, handler_4_testProtocol);
		protocol.execute();
	}
    
    // 删除活动
	public static void zjy_op_3() {
		int action = 3;
		String userId = "" + Deeper.curLoginUserId;
		String zjyId = "20";
		// Action 3 sends no field bundle, only the fixed id "20".
		OperationActionProtocol protocol = new OperationActionProtocol(action, userId, zjyId, null, handler_4_testProtocol);
		protocol.execute();
	}
	
	// 加载活动列表
	public static void zjy_list_1() {
		// Type 0 here and type 1 in zjy_list_2 each go with an empty bundle, while zjy_list_3 adds
		// a keyword under type 0.
		int type = 0;
		String userId = "" + Deeper.curLoginUserId;
		Bundle bundle = new Bundle();
		ActionListProtocol protocol = new ActionListProtocol(type, userId, bundle, handler_4_testProtocol);
		protocol.execute();
	}
	
	// 加载我的活动列表
	public static void zjy_list_2() {
		int type = 1;
		String userId = "" + Deeper.curLoginUserId;
		Bundle bundle = new Bundle();
		ActionListProtocol protocol = new ActionListProtocol(type, userId, bundle, handler_4_testProtocol);
		protocol.execute();
	}
	
	// 关键字查询: 大理
	public static void zjy_list_3() {
		String userId = "" + Deeper.curLoginUserId;
		Bundle bundle = new Bundle();
		bundle.putString("keyword", "大理");
		ActionListProtocol protocol = new ActionListProtocol(0, userId, bundle, handler_4_testProtocol);
		protocol.execute();
	}
	
	public static void zjy_mylist_1() {
		String userId = "" + Deeper.curLoginUserId;
		Bundle bundle = new Bundle();
	}
	
	// 加载活动详情
	public static void zjy_index_1() {
		String zjyId = "1";
		ActionHomepageProtocol protocol = new ActionHomepageProtocol(zjyId, handler_4_testProtocol);
		protocol.execute();
	}
	
	// 加载相关活动的实时信息
	public static void zjy_query_1() {
		// All three ids are queried in one request.
		String[] zjyIds = new String[3];
		zjyIds[0] = "1";
		zjyIds[1] = "3";
		zjyIds[2] = "5";
		LiveActionQueryProtocol protocol = new LiveActionQueryProtocol(zjyIds, handler_4_testProtocol);
		protocol.execute();
	}
	
	// 对活动进行收藏
	public static void zjy_collect_1() {
		int action = 1;
		String userId = "" + Deeper.curLoginUserId;
		String zjyId = "1";
		// The fourth argument is an empty string in every collect call.
		ActionCollectProtocol protocol = new ActionCollectProtocol(action, userId, zjyId, "", handler_4_testProtocol);
		protocol.execute();
	}
	
	// 取消对活动的收藏
	public static void zjy_collect_2() {
		int action = 2;
		String userId = "" + Deeper.curLoginUserId;
		String zjyId = "1";
		ActionCollectProtocol protocol = new ActionCollectProtocol(action, userId, zjyId, "", handler_4_testProtocol);
		protocol.execute();
	}
	
	// 取消对所有活动的收藏
	public static void zjy_collect_3() {
		int action = 0;
		String userId = "" + Deeper.curLoginUserId;
		// There is no local zjyId here, so the static field is sent, which is null unless set.
		ActionCollectProtocol protocol = new ActionCollectProtocol(action, userId, zjyId, "", handler_4_testProtocol);
		protocol.execute();
	}
	
	// 测试收藏和取消收藏
	public static void zjy_collect_X() {
		int action = 1;
		String userId = "" + Deeper.curLoginUserId;
		String zjyId = null;
		// Sends one id per call, zjyIds[flag], then advances flag; once flag reaches 3, further
		// calls do nothing.
		if(flag<zjyIds.length) {
			zjyId = zjyIds[flag];
			ActionCollectProtocol protocol = new ActionCollectProtocol(action, userId, zjyId, "", handler_4_testProtocol);
			protocol.execute();
			
			flag++;
		}
	}
	
	// 获取自驾游服务器url ---- 申请id = 20
	public static void zjy_uploadPic_1() {
		// The reply only reaches the logging handler; the upload methods below use a fixed URL
		// rather than this result.
		int applyId = 20; 
		GetServerUrlProtocol protocol = new GetServerUrlProtocol(applyId, handler_4_testProtocol);
		protocol.execute();
	}
	
	// 上传活动图片
	public static void zjy_uploadPic_2() {
		// Action 1 here sends the literal strings "time" and "gps" as those fields.
		int action = 1;
		String zjyId = "25";
		String uploadUrl = "http://203.0.113.44/zjy_upfile";
		String imagePath = "/sdcard/carinternet/test123.jpg";
		Bundle bundle = new Bundle();
		bundle.putString("imagePath", imagePath);
		bundle.putString("remark", "这里风景独好");
		bundle.putString("time", "time");
		bundle.putString("gps", "gps");
		new UploadActionImgProtocol(action, zjyId, uploadUrl, bundle, handler_4_testProtocol).execute();
		
	}
	public static void zjy_uploadPic_3() {
		// Action 3 sends only imagePath and remark, with no time or gps keys.
		int action = 3;
		String zjyId = "25";
		String uploadUrl = "http://203.0.113.44/zjy_upfile";
		String imagePath = "/sdcard/Download/carinternet/pic_01.jpg";
		Bundle bundle = new Bundle();
		bundle.putString("imagePath", imagePath);
		bundle.putString("remark", "这里风景独好");
		new UploadActionImgProtocol(action, zjyId, uploadUrl, bundle, handler_4_testProtocol).execute();
		
	}
	
	public static void zjy_uploadPic_X() {
		// Stops once every sample image is sent; because flag is shared, two earlier zjy_collect_X
		// calls make the first upload pic_03.
		if(flag>=imagePaths.length) {
			return;
		}
		int action = 3;
		String zjyId = "25";
		String uploadUrl = "http://203.0.113.44/zjy_upfile";
		// Path, remark and time at the same index travel together; for example flag 1 sends pic_02
		// with remark_02 and the 12:00 time.
		String imagePath = imagePaths[flag];
		String remark = imageRemarks[flag];
		String time = imageTimes[flag];
		Bundle bundle = new Bundle();
		bundle.putString("imagePath", imagePath);
		bundle.putString("remark", remark);
		bundle.putString("time", time);
		if(flag<imagePaths.length) {
			// flag advances only after the request starts, so each call sends the next image.
			new UploadActionImgProtocol(action, zjyId, uploadUrl, bundle, handler_4_testProtocol).execute();	
			flag++;
		}
	}
	
	// 获取图片列表
	public static void zjy_pic_1() {
		// Action 0 passes null for both the image id and the remark.
		int action = 0;
		String zjyId = "25";
		new OperationImageProtocol(action, zjyId, null, null, handler_4_testProtocol).execute();
	}
	
	// 修改图片描述
	public static void zjy_pic_2() {
		int action = 1;
		String zjyId = "25";
		String imageId = "5";
		// Action 1 passes image id "5" with the new remark "remark_123".
		new OperationImageProtocol(action, zjyId, imageId, "remark_123", handler_4_testProtocol).execute();
	}
	
	// 删除图片
	public static void zjy_pic_3() {
		int action = 2;
		String zjyId = "25";
		String imageId = "5";
		// Action 2 sends image id "5" with a null remark.
		new OperationImageProtocol(action, zjyId, imageId, null, handler_4_testProtocol).execute();
	}
}
