package com.belroria.navigation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线估算：按起点、终点算出距离(公里)、用时(分钟)和打车费用(元)，
 * 结果异步交给OnRouteCalculateListener，每次search回调一次，顺序与调用顺序一致
 */
public class RouteTask {

	/** 出租车起步价(元) */
	static final float TAXI_START_PRICE = 13f;
	/** 起步价包含的里程(公里) */
	static final float TAXI_START_KM = 3f;
	/** 超出起步里程后每公里的价格(元) */
	static final float TAXI_PRICE_PER_KM = 2.3f;
	/** 市区平均行车速度(米/秒)，即36公里/小时 */
	static final float AVERAGE_SPEED = 10f;

	private static RouteTask mRouteTask;

	private PositionEntity mFromPoint;
	private PositionEntity mToPoint;
	private List<OnRouteCalculateListener> mListeners = new ArrayList<OnRouteCalculateListener>();
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private RouteTask(Context context) {
	}

	public static synchronized RouteTask getInstance(Context context) {
		if (mRouteTask == null) {
			mRouteTask = new RouteTask(context);
		}
		return mRouteTask;
	}

	public void setStartPoint(PositionEntity fromPoint) {
		mFromPoint = fromPoint;
	}

	public void setEndPoint(PositionEntity toPoint) {
		mToPoint = toPoint;
	}

	/**
	 * 计算路线
	 * @param drivingMode 驾车策略(AMapNavi.Driving*)
	 */
	public void search(int drivingMode) {
		if (mFromPoint == null || mToPoint == null) {
			return;
		}
		final float[] result = calculate(mFromPoint, mToPoint);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (OnRouteCalculateListener listener : new ArrayList<OnRouteCalculateListener>(mListeners)) {
					listener.onRouteCalculate(result[0], result[1], (int) result[2]);
				}
			}
		});
	}

	/**
	 * @return {打车费用(元), 距离(公里), 用时(分钟)}
	 */
	static float[] calculate(PositionEntity from, PositionEntity to) {
		float meters = AMapUtils.calculateLineDistance(new LatLng(from.latitue, from.longitude),
				new LatLng(to.latitue, to.longitude));
		float km = meters / 1000f;
		float cost = TAXI_START_PRICE;
		if (km > TAXI_START_KM) {
			cost += (km - TAXI_START_KM) * TAXI_PRICE_PER_KM;
		}
		int minutes = Math.round(meters / AVERAGE_SPEED / 60f);
		return new float[] { cost, km, minutes };
	}

	public void addRouteCalculateListener(OnRouteCalculateListener listener) {
		synchronized (this) {
			if (mListeners.contains(listener)) {
				return;
			}
			mListeners.add(listener);
		}
	}

	public void removeRouteCalculateListener(OnRouteCalculateListener listener) {
		synchronized (this) {
			mListeners.remove(listener);
		}
	}

	public interface OnRouteCalculateListener {
		/**
		 * @param cost 打车费用(元)
		 * @param distance 距离(公里)
		 * @param duration 用时(分钟)
		 */
		public void onRouteCalculate(float cost, float distance, int duration);
	}
}
