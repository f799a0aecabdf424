package com.belroria.navigation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧边菜单用的路线估算(回家/去公司)：每个flag一个实例，回调时带回flag
 */
public class RouteTaskForMenu {

	private static SparseArray<RouteTaskForMenu> mRouteTasks = new SparseArray<RouteTaskForMenu>();

	private final int mFlag;
	private PositionEntity mFromPoint;
	private PositionEntity mToPoint;
	private List<OnRouteCalculateListener> mListeners = new ArrayList<OnRouteCalculateListener>();
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private RouteTaskForMenu(Context context, int flag) {
		mFlag = flag;
	}

	public static synchronized RouteTaskForMenu getInstance(Context context, int flag) {
		RouteTaskForMenu task = mRouteTasks.get(flag);
		if (task == null) {
			task = new RouteTaskForMenu(context, flag);
			mRouteTasks.put(flag, task);
		}
		return task;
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
		final float[] result = RouteTask.calculate(mFromPoint, mToPoint);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (OnRouteCalculateListener listener : new ArrayList<OnRouteCalculateListener>(mListeners)) {
					listener.onRouteCalculate(result[0], result[1], (int) result[2], mFlag);
				}
			}
		});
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
		 * @param flag 实例标记(1回家 2去公司)
		 */
		public void onRouteCalculate(float cost, float distance, int duration, int flag);

		public void onRouteCalculate(float cost, float distance, int duration);
	}
}
