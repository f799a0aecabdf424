/*
 * Intent action strings for the app's broadcasts, e.g. "BroadcastAction.capture_finish".
 */
package com.belroria.carinternet;

/**
 * 广播的action
 */
public class BroadcastAction {
	/**
	 * Every action derives from the simple class name, so renaming the class changes them all.
	 */
	private static final String TAG = BroadcastAction.class.getSimpleName();

	public static final String CAPTURE_ADD_ONE = TAG + ".capture_add_one";
	public static final String CAPTURE_FINISH = TAG + ".capture_finish";
	public static final String DEL_TRIP = TAG + ".del_trip";
	public static final String CAR_FLAME_OUT = TAG + ".car_flame_out";
	/** 摄像头有新的蓝牙按键抓拍事件 */
	public static final String BTH_CAPTURE_NEW = TAG + ".bth_capture_new";
}
