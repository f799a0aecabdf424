/*
 * Polls two pieces of device state every 3 s on a java.util.Timer thread and, when either one
 * flips, notifies the listeners registered for it on an Android Handler. Use the singleton in
 * order: init(handler) builds the timer, task and listener sets, and start(delay) schedules
 * polling. registerListener may only follow init, because it indexes listenerSetArr and posts to
 * handler. Each tick compares ObdEntity's camera status and GPS condition with the last values
 * held in static fields, and posts one runnable per change.
 */
package com.belroria.carinternet.misc;

import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.utils.MyLog;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class PollingGlobalVariableTimer {

	private static final String TAG = PollingGlobalVariableTimer.class.getSimpleName();

	private static volatile PollingGlobalVariableTimer instance;

	public interface StatusChangeListener {
		public void onStatusChanged();
	}

	private static final int TIMES = 3 * 1000;

	/**
	 * These are static and start false, so they survive a re-init and the first tick reports a
	 * change only when a state is already true.
	 */
	private static boolean isCameraOnline = false;
	private static boolean isGpsOk = false;
	private static int _flag = 0;

	private Timer timer;
	private TimerTask timerTask;
	private android.os.Handler handler;
	private Set<StatusChangeListener>[] listenerSetArr;

	/**
	 * Type codes are camera 769, GPS 770 and bound 771. Valid types lie strictly between 768 and
	 * 771 and map to index type - 769, so camera uses slot 0 and GPS slot 1.
	 */
	private static final int STATUS_CHANGE_BASE = 768;
	public static final int STATUS_CHANGE_CAMERA = STATUS_CHANGE_BASE + 1;
	public static final int STATUS_CHANGE_GPS = STATUS_CHANGE_BASE + 2;
	private static final int STATUS_CHANGE_MAX = STATUS_CHANGE_BASE + 3;

	public static PollingGlobalVariableTimer getInstance() {
		if (instance == null) {
			synchronized (PollingGlobalVariableTimer.class) {
				if (instance == null) {
					instance = new PollingGlobalVariableTimer();
				}
			}
		}
		return instance;
	}

	private PollingGlobalVariableTimer() {

	}

	/**
	 * Calling init again cancels the old timer and replaces the task and both listener sets, which
	 * drops every earlier registration; start must then be called again.
	 */
	public PollingGlobalVariableTimer init(android.os.Handler handler) {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				timerTask_run();
			}
		};

		this.handler = handler;

		listenerSetArr = new HashSet[STATUS_CHANGE_GPS - STATUS_CHANGE_BASE];
		for (int i = STATUS_CHANGE_BASE; i < STATUS_CHANGE_GPS; i++) {
			listenerSetArr[i - STATUS_CHANGE_BASE] = new HashSet<PollingGlobalVariableTimer.StatusChangeListener>();
		}
		return this;
	}

	/**
	 * A TimerTask can be scheduled only once, so a second start without a new init makes Timer
	 * throw IllegalStateException.
	 */
	public void start(long delay) {
		if (timer == null || timerTask == null || handler == null) {
			return;
		}

		timer.schedule(timerTask, delay, TIMES);
	}

	public void registerListener(final int type, StatusChangeListener listener) {
		if (type > STATUS_CHANGE_BASE && type < STATUS_CHANGE_MAX && listener != null) {
			Set<StatusChangeListener> set = listenerSetArr[type - STATUS_CHANGE_BASE - 1];
			set.add(listener);

			// Posts one immediate callback to this listener alone, so it can read the current
			// state at once; this happens even when the set already held the listener.
			final StatusChangeListener scl = listener;
			handler.post(new Runnable() {

				@Override
				public void run() {
					scl.onStatusChanged();
				}
			});
		}
	}

	public void unregisterListener(int type, StatusChangeListener listener) {
		if (type > STATUS_CHANGE_BASE && type < STATUS_CHANGE_MAX && listener != null) {
			Set<StatusChangeListener> set = listenerSetArr[type - STATUS_CHANGE_BASE - 1];
			set.remove(listener);
		}
	}

	private void timerTask_run() {
		_flag++;

		if (isChanged_camera()) {
			handler_postRunnable(STATUS_CHANGE_CAMERA);
		}

		if (isChanged_gps()) {
			handler_postRunnable(STATUS_CHANGE_GPS);
		}
	}

	private void handler_postRunnable(final int type) {
		// The set is read when the runnable runs, so a listener unregistered between detection and
		// delivery is skipped.
		handler.post(new Runnable() {

			@Override
			public void run() {
				Set<StatusChangeListener> set = listenerSetArr[type - STATUS_CHANGE_BASE - 1];
				for (StatusChangeListener listener : set) {
					listener.onStatusChanged();
				}

			}
		});
	}

	private boolean isChanged_camera() {
		// Example: with false stored, getStatues returning true stores true and reports a change;
		// true again on the next tick reports nothing.
		boolean isOnline = ObdEntity.getStatues();
		if (isOnline == isCameraOnline) {
			return false;
		}

		isCameraOnline = isOnline;

		return true;
	}

	private boolean isChanged_gps() {
		boolean _isGpsOk = ObdEntity.GPS_STATUS.equals("0") && ObdEntity.GPS.equals("61");
		if (_isGpsOk == isGpsOk) {
			return false;
		}

		isGpsOk = _isGpsOk;

		return true;
	}

	/**
	 * Each of the four registrations posts its own immediate callback, including the two removed
	 * at the end. After that only cameraListener and gpsListener hear changes, starting with the
	 * first tick 5000 ms later.
	 */
	public static void _UnitTest() {
		android.os.Handler handler = new android.os.Handler();
		PollingGlobalVariableTimer.getInstance().init(handler).start(5000L);
		StatusChangeListener cameraListener = new StatusChangeListener() {

			@Override
			public void onStatusChanged() {
				MyLog.d(TAG, "onStatusChanged(): " + "camera");
			}
		};

		StatusChangeListener cameraListener2 = new StatusChangeListener() {

			@Override
			public void onStatusChanged() {
				MyLog.d(TAG, "onStatusChanged(): " + "camera 222");
			}
		};

		StatusChangeListener gpsListener = new StatusChangeListener() {

			@Override
			public void onStatusChanged() {
				MyLog.d(TAG, "onStatusChanged(): " + "gps");
			}
		};

		StatusChangeListener gpsListener2 = new StatusChangeListener() {

			@Override
			public void onStatusChanged() {
				MyLog.d(TAG, "onStatusChanged(): " + "gps 222");
			}
		};
		PollingGlobalVariableTimer.getInstance().registerListener(
				PollingGlobalVariableTimer.STATUS_CHANGE_CAMERA, cameraListener);
		PollingGlobalVariableTimer.getInstance().registerListener(
				PollingGlobalVariableTimer.STATUS_CHANGE_CAMERA, cameraListener2);
		PollingGlobalVariableTimer.getInstance().registerListener(
				PollingGlobalVariableTimer.STATUS_CHANGE_GPS, gpsListener);
		PollingGlobalVariableTimer.getInstance().registerListener(PollingGlobalVariableTimer.STATUS_CHANGE_GPS,
				gpsListener2);

		PollingGlobalVariableTimer.getInstance().unregisterListener(
				PollingGlobalVariableTimer.STATUS_CHANGE_CAMERA, cameraListener2);
		PollingGlobalVariableTimer.getInstance().unregisterListener(PollingGlobalVariableTimer.STATUS_CHANGE_GPS,
				gpsListener2);
	}
}
