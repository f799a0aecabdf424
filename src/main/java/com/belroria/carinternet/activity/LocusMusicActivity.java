/*
 * Lists music tracks from MusicDataDao in a ListView and plays a tapped track on a loop as a
 * preview, marking its row in MusicAdapter. One MediaPlayer is created in onCreate, reused for
 * every track and released in onDestroy. Cancel clears the selection, stops playback and sets
 * isDefault to 0 on the record returned by getMusicDataByDef("1"), saving it and passing it to the
 * adapter; the save button only closes the screen.
 */
package com.belroria.carinternet.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.adapter.MusicAdapter;
import com.belroria.carinternet.dao.MusicDataDao;
import com.belroria.carinternet.entity.MusicData;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;

import java.io.IOException;
import java.util.List;

public class LocusMusicActivity extends BaseActivityMonitorService implements View.OnClickListener{
	private static final String TAG = "LocusMusicActivity";

    private Context mContext;
	private TextView tv_cancel; // 取消
	private TextView tv_save_info; // 完成
	private ListView list_music; // 音乐列表

	private List<MusicData> musicDataList;
	
	private MusicAdapter mAdapter;
    /**
     * Owned by this activity from onCreate to onDestroy; after release it is set to null and must
     * not be used again.
     */
    private MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music);
		mContext = this;

        mediaPlayer = new MediaPlayer();

		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_save_info = (TextView) findViewById(R.id.tv_save_info);
		list_music = (ListView) findViewById(R.id.list_music);

        musicDataList = MusicDataDao.getMusicDataListSort();
        // With no tracks the adapter stays null and only a toast is shown.
        if(musicDataList!= null && musicDataList.size()>0){
            mAdapter = new MusicAdapter(mContext, musicDataList);
            list_music.setAdapter(mAdapter);
        }else{
            ToastUtils.showStringToast(mContext, "没有获取云端音乐数据。");
        }

        list_music.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is marked before playback starts, so the highlight changes even when the
                // track's path is empty.
                mAdapter.setSelectedIndex(position);
                MusicData musicData = (MusicData) parent.getAdapter().getItem(position);
                if(!StringUtils.isEmpty(musicData.path)){
                    playMusic(musicData.path);
                }else{
                    MyLog.e(TAG, "音乐文件路径不存在。");
                }

            }
        });

        tv_cancel.setOnClickListener(this);
		tv_save_info.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save_info:
            finish();
			break;
		case R.id.tv_cancel:
            if(mAdapter != null){
                mAdapter.setSelectedIndex(-1);
            }
            // reset() returns the player to its idle state, which stops the looping preview.
            if(mediaPlayer.isPlaying()){
                mediaPlayer.reset();
            }

            MusicData musicDef = MusicDataDao.getMusicDataByDef("1");
            if(musicDef!=null){
                musicDef.isDefault=0;
                MusicDataDao.update(musicDef);
                mAdapter.setDataDef(musicDef);
            }
			break;
		}
	}

    /**
     * reset() must come first because setDataSource is accepted only in the idle state; prepare()
     * is synchronous and blocks the calling thread until the file is ready. An IOException is only
     * logged, leaving the player without a source.
     */
    private void playMusic(String path){
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();

            mediaPlayer.start();
        } catch (IOException e) {
            MyLog.printStackTrace(e);
        }
    }

	@Override
    protected void onDestroy() {
		super.onDestroy();
	    mediaPlayer.release();
        mediaPlayer = null;
	}

}
