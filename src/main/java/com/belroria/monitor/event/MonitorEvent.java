/*
 * Entity for one monitor event, stored in t_eventinfo through annotated columns. fromJsonObject
 * builds it from a server JSON object for the logged-in user. compareTo orders events by time, and
 * getCamInfoMap parses the stored caminfo JSON text into camera entries.
 */
package com.belroria.monitor.event;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;
import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.monitor.bean.CamInfo;

import java.util.Map;

import org.json.JSONObject;

/**
 * 监控事件
 * 
 * 表名为t_eventinfo
 * 
 */
@Table(value = "t_eventinfo")
public class MonitorEvent extends BaseEntity implements Comparable<MonitorEvent> {
	
	/**
	 * 用户标识
	 */
	@Column
	public int userId;

	/**
	 * 事件ID
	 */
	@Column
	public String eventId;

	/**
	 * 所属监控ID
	 */
	@Column
	public String monId;

	/**
	 * 事件时间
	 */
	@Column
	public long time;

	/**
	 * 事件类型
	 */
	@Column
	public int type;

	/**
	 * 事件状态
	 */
	@Column
	public int state;

	/**
	 * 事件发生位置GPS坐标
	 */
	@Column
	public String gps;

	/**
	 * 传感器数据：震动事件为震动强度
	 */
	@Column
	public String gdata;

	/**
	 * 事件文本内容
	 */
	@Column
	public String txt;

	/**
	 * 监控视频集合
	 */
	@Column
	public String caminfo;

	//是否全现场
	@Column
	public boolean isFullColor;
	
	//标志
	@Column
	public int flag;
	//通知类型
	@Column
	public int noticeTypeMa;
	//请求上报录像录音照片
	@Column
	public String reqUploadInfo;
	
	public static MonitorEvent fromJsonObject(JSONObject jsonObject) {
		MonitorEvent monitorEvent = new MonitorEvent();
		// userId is not read from the JSON; it is always the current login user id.
		monitorEvent.userId = Deeper.curLoginUserId;
		// org.json's optString gives "" for missing keys and optInt gives 0, so absent fields
		// never become null here.
		monitorEvent.eventId = jsonObject.optString("eventid");
		monitorEvent.monId = jsonObject.optString("monid");
		monitorEvent.state = jsonObject.optInt("state");
		monitorEvent.gps = jsonObject.optString("gps");

		monitorEvent.txt = jsonObject.optString("txt");
		monitorEvent.time = DateUtil.getYMDHMS(jsonObject.optString("time"));
		monitorEvent.type = jsonObject.optInt("type");
		// gdata is expected as "x|y|z" and needs at least three '|'-separated parts. It is stored
		// as the magnitude of the vector: "3|4|0" gives sqrt(9+16+0), stored as "5.0".
		// With fewer parts the trimmed text is stored as it is.
		String gdataText = jsonObject.optString("gdata").trim();
		// Parts that fail to parse count as 0, so "a|4|3" is stored as "5.0". Parts after the
		// third are ignored.
		String parts[] = gdataText.split("\\|");
		monitorEvent.gdata = parts.length < 3 ? gdataText : Math
				.sqrt(((NumberUtil.parseFloat(parts[0], 0) * NumberUtil.parseFloat(
						parts[0], 0))
						+ (NumberUtil.parseFloat(parts[1], 0) * NumberUtil.parseFloat(
								parts[1], 0)) + (NumberUtil.parseFloat(parts[2], 0) * NumberUtil
						.parseFloat(parts[2], 0)))) + "";
		monitorEvent.flag = jsonObject.optInt("flag");
		monitorEvent.noticeTypeMa = jsonObject.optInt("noticetypema");
		// reqUploadInfo is always null for events built from JSON.
		monitorEvent.reqUploadInfo = null;
		// caminfo stays null when the key is missing or not an array. Otherwise it holds the
		// array's JSON text, which getCamInfoMap parses later.
		if(jsonObject.optJSONArray("caminfo") != null){
			monitorEvent.caminfo = jsonObject.optJSONArray("caminfo").toString();
		}
		
		return monitorEvent;
	}

	@Override
	public int compareTo(MonitorEvent another) {
		// Ascending by time with explicit comparisons; equal times give 0.
		return time > another.time ? 1 : (time < another.time ? -1 : 0);
	}

	@Override
	public String toString() {
		// flag, noticeTypeMa and reqUploadInfo are left out of this text.
		return "MonitorEvent{" + "userid=" + userId + ", eventid='" + eventId
				+ '\'' + ", monid='" + monId + '\'' + ", time=" + time
				+ ", type=" + type + ", state=" + state + ", gps='" + gps + '\''
				+ ", gdata='" + gdata + '\'' + ", txt='" + txt + '\''
				+ ", caminfo='" + caminfo + '\'' + ", isFullColor="
				+ isFullColor + '}';
	}

	public Map<String, CamInfo> getCamInfoMap() {
		// caminfo is parsed again on every call; nothing is cached.
		return CamInfo.getCamMap(caminfo);
	}
}
