/*
 * Plays four bundled sound effects through one SoundPool, keyed by the MEDIA_CAM_* constants
 * rather than by the pool's own sample ids. The constructor calls initSounds to create the pool
 * and map before loadSfx registers each raw resource. play looks up the pool id and plays it
 * unless muted. Volume is the music-stream level read once in initSounds, divided by the stream's
 * maximum at play time.
 */
package altalin.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.MyLog;

import java.util.HashMap;

public class SoundPlayer {
	public static final int MEDIA_CAM_CLICK=351;
	public static final int MEDIA_CAM_FOCUS=352;
	public static final int MEDIA_CAM_DOCK =353;
	public static final int MEDIA_CAM_ALARM =354;
	private   SoundPool      soundPool;
	private   HashMap<Integer, Integer> soundPoolMap;
	private final Context mContext;
	int streamVolume;
	private boolean mbMute;

	public SoundPlayer(Context context) {
		mContext = context;
		initSounds();
		mbMute=false;
		MyLog.i("SoundPlayer", "mute:"+(mbMute?1:0));
		
		loadSfx(R.raw.camera_click, MEDIA_CAM_CLICK);
		loadSfx(R.raw.camera_focus,MEDIA_CAM_FOCUS);
		loadSfx(R.raw.dock, MEDIA_CAM_DOCK);
		loadSfx(R.raw.alarm, MEDIA_CAM_ALARM);
	}

	public boolean isMute() {
		return mbMute;
	}

	public void setMute(boolean mute) {
		this.mbMute = mute;
	}

	public void initSounds() {
		soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		AudioManager mgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public void loadSfx(int raw, int soundId) {
		// The key is also passed as SoundPool.load's priority argument.
		soundPoolMap.put(soundId, soundPool.load(mContext, raw, soundId));
	}

	public void play(int sound, int loop) {
		if(!mbMute) {
			AudioManager mgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			// Example: a level of 7 out of a maximum of 15 gives about 0.47 for both channels.
			float volume = streamVolume / (float) mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// A key that was never loaded gives a null from get, which throws when unboxed.
			soundPool.play(soundPoolMap.get(sound), volume, volume, 1, loop, 1f);
		}
	}
}
