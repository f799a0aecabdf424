/*
 * Serializable record of one alarm capture: its type, identity, trip id, start and end times,
 * video and image paths, a selection flag and a nested list of child PhotoBeans for a grid. The
 * seven-argument constructor sets the type, identity, times, paths and flag. trip_id, chosenType
 * and gridListBean are set only through setters. toString leaves out trip_id and chosenType.
 */
package com.belroria.carinternet.bean;

import java.io.Serializable;
import java.util.List;

/**
 * alarmIcon封装的JavaBean
 */
public class PhotoBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable as long as this
	 * value stays the same.
	 */
	private static final long serialVersionUID = -7436238591293500869L;

	/**告警类型（应为0~20）“0”表示系统主动抓拍；0~20表示车机ECU上报的告警值*/
	private int type;
	/**
	 * 当前状态：暂未使用
	 * */
	private int chosenType;
	/**(groupId*N)! 表示车机系统抓拍；
	(groupId*N)+N表示车机ECU上报。
	告警根据status的默认规则，是由车机ECU上报；告警根据status非默认规则，则由车机系统上报。*/
	private long identity;
	/**当前组别的名字：在保存到本地后，可以根据组别的名字查询本地数据库或者本地磁盘下所有文件*/
	private  String trip_id;
	/**
	 * Start and end times of the capture as longs; nothing here checks that the start comes before
	 * the end.
	 */
	private long l_starttime;
	private long l_endtime;
	/**当前组别或者具体点击组别的某图片下的视频文件*/
	private  String file_videopath;
	/**当前组别或者具体点击组别的某图片下的图片文件*/
	private  String file_imagepath;
	/**
	 * Selection flag, read by isSelect and written by setSelect.
	 */
	private boolean isSelect;
	/**alarmIcon列表对应的GridView中封装的数据JavaBean*/
	private List<PhotoBean> gridListBean;
	
	public PhotoBean() {
		super();
	}
	public PhotoBean(int type, long identity, long l_starttime, long l_endtime,
			String file_videopath, String file_imagepath, boolean isSelect) {
		super();
		this.type = type;
		this.identity = identity;
		this.l_starttime = l_starttime;
		this.l_endtime = l_endtime;
		this.file_videopath = file_videopath;
		this.file_imagepath = file_imagepath;
		this.isSelect = isSelect;
	}
	
	/**
	 * Static accessor that returns the fixed serialization constant.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	/**
	 * Child beans have the same type, so each one can hold its own nested list.
	 */
	public List<PhotoBean> getGridListBean() {
		return gridListBean;
	}

	public void setGridListBean(List<PhotoBean> gridListBean) {
		this.gridListBean = gridListBean;
	}


	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getChosenType() {
		return chosenType;
	}
	public void setChosenType(int chosenType) {
		this.chosenType = chosenType;
	}
	public long getIdentity() {
		return identity;
	}

	public void setIdentity(long identity) {
		this.identity = identity;
	}

	public String getTrip_id() {
		return trip_id;
	}

	public void setTrip_id(String trip_id) {
		this.trip_id = trip_id;
	}

	public long getL_starttime() {
		return l_starttime;
	}

	public void setL_starttime(long l_starttime) {
		this.l_starttime = l_starttime;
	}

	public long getL_endtime() {
		return l_endtime;
	}

	public void setL_endtime(long l_endtime) {
		this.l_endtime = l_endtime;
	}

	public String getFile_videopath() {
		return file_videopath;
	}

	public void setFile_videopath(String file_videopath) {
		this.file_videopath = file_videopath;
	}

	public String getFile_imagepath() {
		return file_imagepath;
	}

	public void setFile_imagepath(String file_imagepath) {
		this.file_imagepath = file_imagepath;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	/**
	 * Prints gridListBean through List.toString, which calls each child's toString in turn.
	 */
	@Override
	public String toString() {
		return "PhotoBean{" +
				"type=" + type +
				", identity=" + identity +
				", l_starttime=" + l_starttime +
				", l_endtime=" + l_endtime +
				", file_videopath='" + file_videopath + '\'' +
				", file_imagepath='" + file_imagepath + '\'' +
				", isSelect=" + isSelect +
				", gridListBean=" + gridListBean +
				'}';
	}
}
