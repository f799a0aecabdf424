/*
 * Keeps a 3-second timer running for the lifetime of the service. Each tick resets the time-sync
 * and trip-fetch flags when the OBD drops offline, sends a GMT time sync until one succeeds, and
 * fetches trips once per online period. It then reloads the reminder settings and queries the
 * device's voiceprompt endpoint, turning the returned start, stop and current times into reminder
 * codes in linkedList. startMediaPlayer plays at most one queued code per tick, and only after the
 * previous clip has finished.
 */
package com.belroria.carinternet.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.belroria.carinternet.BroadcastAction;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.protocol.GetTripsDataProtocol;
import com.belroria.carinternet.protocol.ObdTimingProtocol;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.GameSound;
import com.belroria.carinternet.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Polls the OBD device every 3 seconds while it is online and plays voice
 * reminders for engine stop, speeding and tired driving.
 */
public class VoiceRemindService extends Service {

	/**
	 * Message code that mHandler treats as a successful time sync; OBDTIMING_FAILURE has no case
	 * there, so a failed sync is simply sent again on the next tick.
	 */
	public static final int OBDTIMING_SUCCESS = 100;
	public static final int OBDTIMING_FAILURE = 101;
	private Timer timer;
	private TimerTask timerTask;
	private String obdID;
	private static final String TAG = VoiceRemindService.class.getSimpleName();
	private static final String STR_startTime = "startTime";
	private static final String STR_stopTime = "stopTime";
	private static final String STR_curOBDTime = "ntime";
	private static final String STR_speed = "hfMinAvgSpdCache";
	private String startTime;
	private String stopTime;
	private String currentOBDTime;
	private boolean isVoice, isFire, isSpeed, isTired;
	private double speed;
	private int int_speed, int_ratio;
	/**
	 * Pending reminder codes: 1 engine stop, 2 speeding, 3 tired driving, played in order by
	 * startMediaPlayer.
	 */
	private LinkedList<Integer> linkedList = new LinkedList<Integer>();
	/**
	 * Static, so the last reminded times survive if the service is recreated in the same process;
	 * values are in seconds, like the parsed server times.
	 */
	private static long lastRemindStopTime = 0;
	private static long lastRemindSpeedTime = 0;
	private static long lastRemindTiredTime = 0;
	/**
	 * Default tired-driving threshold in minutes (150), used when "voice_remind" is unset;
	 * l_fifteen is the default reminder interval, 15 minutes.
	 */
	private long l_two = 2 * 75;
	private long l_fifteen = 15;
	private long l_remind, l_interval;
	private boolean isTiming, isRetrieve;
	/**
	 * False while a clip is playing; the completion listener sets it back to true so the next
	 * queued code can play.
	 */
	private boolean playCompletion = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getUser() is dereferenced directly, so the service must only be started while a user is
		// stored.
		obdID = UserDao.getUser().obdid;
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// When the OBD goes offline both flags are reset, so the time sync and trip fetch
				// run again once it is back; in the second check isRetrieve is true, so the
				// conditional assigns false.
				if (!ObdEntity.obdIsOnline && isTiming) {
					isTiming = !isTiming;
				}
				if (!ObdEntity.obdIsOnline && isRetrieve) {
					isRetrieve = !isRetrieve ? true : false;
				}
				// The time sync does not need the OBD to be online, only a network and a non-empty
				// id; it repeats every tick until mHandler sees OBDTIMING_SUCCESS.
				if (!isTiming && CommonUtils.hasNetWork(Deeper.context)
						&& !StringUtils.isEmpty(obdID)) {
					new ObdTimingProtocol(obdID, getGMTDate(), mHandler)
							.execute();
				}
				if (ObdEntity.obdIsOnline && obdID != null
						&& !"".equals(obdID) && !isRetrieve) {
					new GetTripsDataProtocol(obdID, mHandler).execute();
				}
				// Settings are read again on every tick, so changes take effect within 3 seconds.
				isVoice = Deeper.preferences.getBoolean("voice_status", true);
				isFire = Deeper.preferences.getBoolean("voice_fire_status", true);
				isSpeed = Deeper.preferences.getBoolean("voice_speed_status", true);
				isTired = Deeper.preferences.getBoolean("voice_tired_status", true);
				int_speed = Deeper.preferences.getInt("voice_speed", 120);
				int_ratio = Deeper.preferences.getInt("voice_ratio", 20);
				l_remind = Deeper.preferences.getLong("voice_remind", l_two);
				l_interval = Deeper.preferences.getLong("voice_interval", l_fifteen);

				if (isVoice && ObdEntity.obdIsOnline && obdID != null
						&& !"".equals(obdID)) {
					// SyncHttpClient blocks this timer thread until the response is handled, so
					// codes added in onSuccess are already queued when startMediaPlayer runs
					// below.
					SyncHttpClient client = new SyncHttpClient();
					// The device address comes from the system property carinternet.device.ip,
					// with a fixed fallback, on port 8080.
					String url = "http://" + System.getProperty("carinternet.device.ip", "192.168.43.1") + ":8080/voiceprompt";
					RequestParams rp = new RequestParams();
					rp.put("obdid", obdID);
					client.get(url, rp, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							if (response != null && response.toString().length() > 0) {
								int result = response.optInt("result");
								// Only result 0 is acted on; any other value or an empty body
								// leaves the queue unchanged.
								if (result == 0) {
									startTime = response.optString(STR_startTime);
									stopTime = response.optString(STR_stopTime);
									currentOBDTime = response
											.optString(STR_curOBDTime);
									speed = response.optDouble(STR_speed);
									long start_time = 0;
									long stop_time = 0;
									long current_OBDTime = 0;

									// Server times are parsed to milliseconds and divided by 1000,
									// so every comparison below is in seconds; an empty field
									// stays 0.
									if (startTime.length() > 0) {
										start_time = DateUtil
												.getYMDHMS(startTime) / 1000;
									}
									if (stopTime.length() > 0) {
										stop_time = DateUtil.getYMDHMS(stopTime) / 1000;
									}
									if (currentOBDTime.length() > 0) {
										current_OBDTime = DateUtil
												.getYMDHMS(currentOBDTime) / 1000;
									}
									// if sever return stopTime is new and
									// sever's stopTime > server' startTime
									if (stop_time > start_time
											&& !isEqualsToString(stop_time,lastRemindStopTime)
									) {
										// if remind fire is open,play
										// completion
										if (isFire) {
											// Only the sound depends on isFire; the broadcast and
											// the delayed trip fetch below happen either way.
											linkedList.addLast(1);
										}
										// Recorded whether or not isFire is on, so the same stop
										// time does not pass the check again on later ticks.
										lastRemindStopTime = stop_time;
										// broadcast that the car has stopped
										Intent intent = new Intent();
										intent.setAction(BroadcastAction.CAR_FLAME_OUT);
										intent.putExtra("msg",
												"汽车已经熄火，退出连拍模式");
										sendBroadcast(intent);
										// Fifteen seconds after a stop is detected, trips are
										// fetched again on a separate thread, regardless of
										// isRetrieve.
										mHandler.postDelayed(
												new Runnable() {
													@Override
													public void run() {
														new Thread() { public void run() { new GetTripsDataProtocol(obdID, mHandler).execute(); } }.start();
													}
												}, 15 * 1000);
									}

									// if the real-time speed >= setting speed
									// * (1 + ratio) while driving (startTime >
									// stopTime), remind speed at most once
									// every 30 seconds
									double limitSpeed = int_speed
											* (1 + (int_ratio * 1.0 / 100));
									// Example: a setting of 120 with ratio 20 gives 120 × 1.2 =
									// 144, so a speed of 144 or more qualifies; with the last
									// speed reminder at 5000 s, another needs a current time above
									// 5030 s.
									if (isSpeed && speed >= limitSpeed
											&& start_time > stop_time
											&& (current_OBDTime - lastRemindSpeedTime) > (10 * 3)) {
										// if remind speed is open,play
										// completion
										linkedList.addLast(2);
										lastRemindSpeedTime = current_OBDTime;
									}
									// while driving (startTime > stopTime),
									// if the time since startTime reaches the
									// set driving time and the set interval
									// since the last reminder has passed,
									// remind tired-drive
									long driveTime = current_OBDTime
											- start_time;
									// Both differences are in seconds, hence the factor 60 applied
									// to the minute settings below.
									long intervalOfTired = current_OBDTime - lastRemindTiredTime;

									// Example with the defaults 150 and 15: the first reminder
									// comes once driveTime reaches 9000 s and later ones every 900
									// s, as long as start_time is still after stop_time.
									if (isTired && start_time > stop_time
											&& driveTime >= 60 * l_remind
											&& intervalOfTired >= 60 * l_interval) {
										linkedList.addLast(3);
										lastRemindTiredTime = current_OBDTime;
									}

								}
							}
						}
					});
					// Called every tick even with an empty queue; a code added while a clip is
					// playing waits for a later tick.
					startMediaPlayer(linkedList);
				}

			}

		};
		// Runs the first tick immediately, then every 3000 ms on the Timer's own thread.
		timer.schedule(timerTask, 0, 3 * 1000);

	}
	/**
	 * is server's updatetime ==lastremindtime
	 */
	private boolean isEqualsToString(long remidTime,long lastRemindTime) {
		return String.valueOf(remidTime).equals(String.valueOf(lastRemindTime));
	}

	/**
	 * Formats the current time in GMT and parses it back in GMT, which drops the milliseconds,
	 * then adds one second and returns epoch milliseconds as text. Example: 12:00:00.750 becomes
	 * 12:00:00.000 and is returned as that instant plus 1000 ms.
	 */
	private String getGMTDate() {
		TimeZone gmtTz = TimeZone.getTimeZone("GMT");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df.setTimeZone(gmtTz);
		Date gmtDate = null;
		try {
			gmtDate = df.parse(df.format(new Date()));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return String.valueOf(gmtDate.getTime() + 1000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks; a tick that is already running still finishes.
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// isTiming and isRetrieve only become true here; the timer task resets them when the
			// OBD goes offline.
			switch (msg.what) {
			case OBDTIMING_SUCCESS:
				isTiming = true;
				break;
			case GetTripsDataProtocol.GetTrips_SUCCESS:
				isRetrieve = true;
				break;
			default:
				break;
			}
		}
	};

	public void startMediaPlayer(LinkedList<Integer> linkedList) {
		// At most one code is removed per call, and only when no clip is playing; a code other
		// than 1, 2 or 3 is removed without sound.
		if (linkedList.size() > 0 && playCompletion) {
			int i = linkedList.removeFirst();
			if (1 == i) {
				// The completion listener is attached before play_tip so the flag is reset when
				// this clip ends; codes 2 and 3 follow the same pattern.
				playCompletion = false;
				GameSound.getInstance(this);
				GameSound.mediaPlayer_tip
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								playCompletion = true;
							}
						});
				GameSound.getInstance(this).play_tip(R.raw.warn_power_off);
			} else if (2 == i) {
				playCompletion = false;
				GameSound.getInstance(this);
				GameSound.mediaPlayer_tip
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								playCompletion = true;
							}
						});
				GameSound.getInstance(this).play_tip(R.raw.warn_speed_limit);
			} else if (3 == i) {
				playCompletion = false;
				GameSound.getInstance(this);
				GameSound.mediaPlayer_tip
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								playCompletion = true;
							}
						});
				GameSound.getInstance(this).play_tip(R.raw.warn_tired_drive);
			}
		}
	}
	
}
