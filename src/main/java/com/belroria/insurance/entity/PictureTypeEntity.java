/*
 * Describes one claim photo slot persisted to t_picture_type through its Column fields, while
 * drawable, num, selection, the pass flag, the picture list and progress live only in memory. type
 * indexes the shared pic_type and array_tip tables for the slot's label and shooting tip. isPassed
 * consults the static completePicList, so that list is global state seen by every instance.
 */
package com.belroria.insurance.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;
import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.utils.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;

@Table("t_picture_type")
public class PictureTypeEntity extends BaseEntity implements Serializable {
	/**
	 * The first constructor starts a slot at INIT and the caseid constructor starts it at FAIL.
	 */
	public static final int FAIL = -1;
	public static final int INIT = 0;
	public static final int SUCCESS = 1;

	/**
	 * Being static, this list is shared by all instances and left out of serialization; isPassed
	 * scans it for this slot's type.
	 */
	public static ArrayList<Integer> completePicList = new ArrayList<Integer>();// 用于判断照片是否完成
	/**
	 * Both tables hold 15 entries, so type must lie in 0 to 14 for getName and getTip, otherwise
	 * the lookup throws ArrayIndexOutOfBoundsException.
	 */
	public static final String[] pic_type = { "侧后方",                  // 0
			"侧前方",                                                   	  // 1
			"碰撞位置近景", 	// 2
			"车架号", 			// 3
			"人车合影", 			// 4
			"身份证正面", 		// 5
			"身份证反面", 		// 6
			"驾驶证正页", 		// 7
			"驾驶证反页", 		// 8
			"行驶证正页", 		// 9
			"行驶证副页", 		// 10
			"交强险保单", 		// 11
			"碰撞位置中景", 	// 12
			"碰撞位置全景", 	// 13
			"其他" };			// 14

	public static final String[] array_tip = { "清晰反映出车牌及出险时周边的路况及车辆与碰撞物位置",
			
			"清晰反映出车牌及出险时周边的路况及车辆与碰撞物位置",
			
			"斜45度角拍照，请您尽量将车身损坏细节拍摄清楚",
			
			"车架号一般在风挡右下角",
			
			"被保险人或当事司机及车的合影，请清楚拍摄车牌",
			
			"请您尽量将道路",
			"",
			"",
			"",
			"",
			"",
			"",
			"斜45度角拍照，请您尽量将车身损坏细节拍摄完整",
			"斜45度角拍照，请您尽量将车身损坏细节拍摄完整",
			"根据事故具体情况，拍摄能反映事故、现场、车辆等照片" };

	private int drawable;
	private int num;
	private boolean isSelect;
	@Column
	public int type;
	@Column
	public String createTime;
	@Column
	public String picPath;
	@Column
	public int status;
	@Column
	public int caseid;
	@Column
	public String claimPlate;

	private boolean isPassed;
	private ArrayList<String> picList = new ArrayList<String>();
	private String progress;// 进度

	private int progerssNum = 0;// 进度值

	public PictureTypeEntity() {

	}

	public PictureTypeEntity(int drawable, int type, boolean isSelect, int num) {
		this.drawable = drawable;
		this.type = type;
		this.isSelect = isSelect;
		this.num = num;
		// Joins the current time value and type as text, e.g. a time value of 42 and type 3 give
		// "423".
		this.createTime = "" + DateUtil.getNowTime() + type;
		this.status = INIT;
	}

	public PictureTypeEntity(int drawable, int type, boolean isSelect, int num, int caseid) {
		this.drawable = drawable;
		this.type = type;
		this.isSelect = isSelect;
		this.num = num;
		this.caseid = caseid;
		this.createTime = "" + DateUtil.getNowTime() + type;
		this.status = FAIL;
	}

	/**
	 * Stores the caller's list itself rather than a copy, so later changes by the caller show
	 * here; status stays 0, which equals INIT, and createTime stays null.
	 */
	public PictureTypeEntity(int type, ArrayList<String> picList) {
		this.type = type;
		this.picList = picList;
	}

	public int getDrawable() {
		return drawable;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	public String getName() {
		 return pic_type[type];
	}

	/**
	 * Writes into the static array, renaming this type for every instance and not just this one.
	 */
	public void setName(String name) {
		pic_type[type] = name;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns true when this slot's type appears anywhere in completePicList, found by a linear
	 * scan.
	 */
	public boolean isPassed() {
		for (int i = 0; i < completePicList.size(); i++) {
			if (type == completePicList.get(i)) {
				return true;
			}
		}
		return false;
	}

	public String getTip() {
		return array_tip[type];
	}

	public void setPassed(boolean isPassed) {
		this.isPassed = isPassed;
	}

	public ArrayList<String> getPicList() {
		return picList;
	}

	/**
	 * Needs at least one entry, since an empty picList throws IndexOutOfBoundsException.
	 */
	public String getLastPic() {
		return picList.get(picList.size() - 1);
	}

	public void setPicList(ArrayList<String> picList) {
		this.picList = picList;
	}

	/**
	 * Only replaces picPath and saves nothing.
	 */
	public void resetPic(String picPath) {
		this.picPath = picPath;
	}

	public String getPicPath() {
		return picPath;
	}

	public String getClaimPlate() {
		return claimPlate;
	}

	public void setClaimPlate(String claimPlate) {
		this.claimPlate = claimPlate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {

		this.status = status;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public int getProgerssNum() {
		return progerssNum;
	}

	public void setProgerssNum(int progerssNum) {
		this.progerssNum = progerssNum;
	}
}
