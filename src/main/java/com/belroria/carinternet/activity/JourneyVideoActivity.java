/*
 * Shows one trip passed in the Intent as a CarLocus: a header with date, start and end times and
 * addresses, a cover image whose tap can open full-trip playback, and a list of the trip's
 * recorded clips. Each onResume reloads the capture and cutting clips inside the trip's time
 * window, sorts them, groups clips nested inside a longer clip under it, and gives the
 * newest-first list to JourneyVideoAdapter. An edit mode, kept in the static state field, lets the
 * user select clips to delete from the database or to merge on a worker thread, after which a
 * Handler reloads the list on the main thread.
 */
package com.belroria.carinternet.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennerel.merge;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.adapter.JourneyVideoAdapter;
import com.belroria.carinternet.bean.PhotoBean;
import com.belroria.carinternet.dao.CaptureVideoDao;
import com.belroria.carinternet.dao.CuttingVideoDao;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.CuttingVideo;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class JourneyVideoActivity extends BaseActivityMonitorService implements View.OnClickListener{
	private final static String TAG = JourneyVideoActivity.class.getSimpleName();

	/**
	 * Values of the static state field; EDIT is set exactly while ll_edit is visible, NORMAL
	 * otherwise.
	 */
	public static final int NORMAL = 1;
	public static final int EDIT = 2;

    private Context mContext;
	
	private ImageView iv_back;  //返回
	private TextView tv_edit;   //编辑
	private TextView tv_month;  //月份
	private TextView tv_day;    //日
	private TextView tv_walkline_start;  // 行程起始位置
	private TextView tv_walkline_end;    // 行程结束位置
	// 车辆状态
    private ImageView iv_img_bg;  //行程起始图像(背景)
    private ImageView iv_recording_hint;  //行程录像提示
    private ImageView iv_icon;    // 摄像头状态
    private TextView tv_hint;     // 摄像头状态文字提示
    /**
     * True only when the trip's video is not older than the stored delete time and
     * ObdEntity.getStatues() returns true; onClick opens playback only then.
     */
    private  boolean  iv_bg_isclick = false;
    private ListView listview;   //行程列表
    private LinearLayout ll_edit;
    private TextView tv_delete;
    private TextView tv_merge;

    //数据
    private CarLocus carLocus;
    private String month;
    private String day;
    private String startTime;
    private String endTime;
    private String startAddress;
    private String endAddress;
    private String img_url;

    private DisplayImageOptions options;
	/**
	 * Static, so it is shared by every instance and readable without one; onDestroy and the back
	 * key reset it to NORMAL so a newly opened screen starts out of edit mode.
	 */
	public static int state = NORMAL;

	private JourneyVideoAdapter mAdapter;
    private ProgressDialog dialogForMerge;
	/**
	 * Milliseconds, read from Deeper.preferences with 0 as default; trips that ended before this
	 * moment are shown as deleted from the camera.
	 */
	private long oldfile_long;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journeyvideo);

		mContext = this;

		//文件删除时间
		oldfile_long = Deeper.preferences.getLong("oldfile_long", 0L);

		// 配置
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.iv_camera_delete_bg)
			.showImageOnFail(R.drawable.iv_camera_delete_bg)
			.cacheInMemory().cacheOnDisc()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

		// getIntentData must run before the header texts below, since it fills month, day, times,
		// addresses and img_url, and initView must run before them so the TextViews exist.
		getIntentData();

		initView();

		//行程标题时间信息
		tv_month.setText(month);
		tv_day.setText(day+"日");
		tv_walkline_start.setText(startTime+"   "+startAddress);
		tv_walkline_end.setText(endTime+"   "+endAddress);

		// 摄像头状态显示
		if(carLocus.l_end_time < (oldfile_long/1000L)){
			//录像已删除
			iv_icon.setImageResource(R.drawable.icon_camera_delete);
			tv_hint.setText("行程录像已从摄像头删除");
			tv_hint.setTextColor(getResources().getColor(R.color.text_color_camera_delete));
			// 设置背景图
			iv_img_bg.setImageBitmap(null);
			iv_bg_isclick = false;
		}else{
			if(ObdEntity.getStatues()){
				// 在线(展示图片)
				iv_icon.setImageResource(R.drawable.icon_camera_play);
				tv_hint.setText("点击查看全程录像");
				tv_hint.setTextColor(getResources().getColor(R.color.white));
				// 设置背景图
				ImageLoader.getInstance().displayImage(img_url, iv_img_bg, options);
				iv_bg_isclick = true;
			}else{
				// 离线(不可点击)
				iv_icon.setImageResource(R.drawable.icon_camera_notonlie);
				tv_hint.setText("车辆点火时查看行程录像");
				ImageLoader.getInstance().displayImage(img_url, iv_img_bg, options);
				iv_bg_isclick = false;
			}
		}
	}
	
	@Override
    protected void onResume(){
		super.onResume();
		// 获取数据库中的数据
		getDBData();
	}
	
	/**
	 * Reads both clip tables for the window l_start_time to l_end_time, wraps each row as a
	 * PhotoBean (type 1 for capture rows, type 2 for cutting rows), sorts them by start then end
	 * time and folds nested clips into groups with getPhotoBean until the list is empty. The
	 * grouped list is reversed so the latest clip comes first; with no rows the list is hidden and
	 * the empty hint shown.
	 */
	private void getDBData() {
		long l_start_time = carLocus.l_start_time;
		long l_end_time = carLocus.l_end_time;
		
		List<CaptureVideo> captureStartTimeASC = CaptureVideoDao.getInstance().getCaptureStartTimeASC(l_start_time+"", l_end_time+"");
		List<CuttingVideo> cuttingStartTimeASC = CuttingVideoDao.getInstance().getCuttingStartTimeASC(l_start_time+"", l_end_time+"");

		List<PhotoBean> pbList = new LinkedList<>();
		PhotoBean photoBean;

		if(captureStartTimeASC != null && captureStartTimeASC.size()>0){
			for (CaptureVideo captureVideo : captureStartTimeASC) {
				photoBean = new PhotoBean();
				photoBean.setType(1);
                photoBean.setChosenType(captureVideo.chosenType);
                photoBean.setIdentity(captureVideo.identity);
				photoBean.setTrip_id(captureVideo.l_id+"");
				photoBean.setL_starttime(captureVideo.l_starttime);
				photoBean.setL_endtime(captureVideo.l_endtime);
				photoBean.setFile_videopath(captureVideo.video_filepath);
				photoBean.setFile_imagepath(captureVideo.image_filepath);
				photoBean.setSelect(false);
				pbList.add(photoBean);
			}
		}
		if (cuttingStartTimeASC != null && cuttingStartTimeASC.size()>0) {
			for (CuttingVideo cuttingVideo : cuttingStartTimeASC) {
				photoBean = new PhotoBean();
				photoBean.setType(2);
                photoBean.setChosenType(cuttingVideo.chosenType);
                photoBean.setIdentity(cuttingVideo.identity);
				photoBean.setTrip_id(cuttingVideo.l_id);
				photoBean.setL_starttime(cuttingVideo.l_starttime);
				photoBean.setL_endtime(cuttingVideo.l_endtime);
				photoBean.setFile_videopath(cuttingVideo.video_path);
				photoBean.setFile_imagepath(cuttingVideo.image_filepath);
				photoBean.setSelect(false);
				pbList.add(photoBean);
			}
		}

		if(pbList.size() != 0){
			listview.setVisibility(View.VISIBLE);
			iv_recording_hint.setVisibility(View.GONE);
			Collections.sort(pbList, new PhotoBeanComparator());

			PhotoBean pb;
			List<PhotoBean> pbList_new = new LinkedList<>();

			// Each getPhotoBean call removes at least one entry from pbList, so the loop ends when
			// it returns null on the emptied list.
			while (true) {
				pb = getPhotoBean(pbList);
				if(pb == null){
					break;
				}
				pbList_new.add(pb);
			}

			Collections.reverse(pbList_new);

			mAdapter = new JourneyVideoAdapter(mContext, pbList_new);
			listview.setAdapter(mAdapter);

		}else{
			listview.setVisibility(View.GONE);
			iv_recording_hint.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Removes and returns the next top-level entry from a list sorted by PhotoBeanComparator,
	 * attaching as grid children every remaining entry that lies within its time span. Example:
	 * A(10,20), B(10,30), C(15,25), D(40,50): the scan over equal start times picks B, B is
	 * removed, A and C fit inside 10..30 so they become its children and are removed, leaving D
	 * for the next call. Returns null on a null or empty list.
	 */
	private PhotoBean getPhotoBean(List<PhotoBean> list) {
		if(list==null || list.size() == 0){
			return null;
		}
		PhotoBean pb = null;
		if(list.size() == 1){
			pb = list.get(0);
			list.clear();
		}else{
			PhotoBean temp;
			int n = -1;
			pb = list.get(0);
			// Within the leading run of entries sharing the first start time, the last one has the
			// largest end time because of the sort order, so it becomes the parent; n stays -1
			// when only index 0 has that start.
			for(int i=1;i<list.size();i++){
				temp = list.get(i);
				if(pb.getL_starttime()==temp.getL_starttime()){
					pb = temp;
					n = i;
				}else{
					break;
				}
			}
			if(n>0){
				list.remove(n);
			}else{
				list.remove(0);
			}

			List<PhotoBean> tempList = new LinkedList<>();
			List<Integer> indexList = new LinkedList<>();
			for(int i=0;i<list.size();i++){
				temp = list.get(i);
				if(temp.getL_starttime()>=pb.getL_starttime() && temp.getL_endtime()<=pb.getL_endtime()){
					tempList.add(temp);
					indexList.add(i);
				}
			}
			if(tempList.size()>0){
				pb.setGridListBean(tempList);
				// Removing from the highest index down keeps the lower stored indices valid; the
				// int loop variable makes remove use the index overload rather than
				// remove(Object).
				Collections.reverse(indexList);
				for (int i : indexList) {
					list.remove(i);
				}
			}

		}
		return pb;
	}

	
	/**
	 * The CarLocus extra is required, since its fields are read straight away.
	 */
	private void getIntentData() {
		carLocus = (CarLocus) getIntent().getSerializableExtra("carLocus");
		// Times are stored in seconds while DateUtil takes milliseconds; only the text after the
		// first "日" of the formatted date is kept as the clock part.
		String startStrTime = DateUtil.getYMDTime(carLocus.l_start_time*1000L);
		String endStrTime = DateUtil.getYMDTime(carLocus.l_end_time*1000L);
		startTime = startStrTime.substring(startStrTime.indexOf("日")+1, startStrTime.length());
		endTime = endStrTime.substring(endStrTime.indexOf("日")+1, endStrTime.length());

		month = getIntent().getStringExtra("month");
		day = getIntent().getStringExtra("day");
		startAddress = carLocus.l_start_addr;
		endAddress =  carLocus.l_end_addr;

		String l_img = carLocus.l_img;

		// image_url: iImage
		if(carLocus.iImage != null && !"".equals(carLocus.iImage)){
			img_url = carLocus.iImage;
			img_url ="file://"+img_url;
		}else{
			// image_url: l_img
			if(l_img != null && !"".equals(l_img) && l_img.contains(";")){
				String[] split = l_img.split(";");
				if(split.length == 0){
					img_url = "";
				}else if(split.length == 2){
					if(!"".equals(split[0])){
						img_url = split[0];
					}
				}
			}else{
				img_url = "";
			}

		}
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_edit.setOnClickListener(this);
		tv_month = (TextView) findViewById(R.id.tv_month);
		tv_day = (TextView) findViewById(R.id.tv_day);
		tv_walkline_start = (TextView) findViewById(R.id.tv_walkline_start);
		tv_walkline_end = (TextView) findViewById(R.id.tv_walkline_end);
		iv_img_bg = (ImageView) findViewById(R.id.iv_img_bg);
        iv_img_bg.setOnClickListener(this);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		listview = (ListView) findViewById(R.id.listview);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		tv_delete.setOnClickListener(this);
		tv_merge = (TextView) findViewById(R.id.tv_merge);
		tv_merge.setOnClickListener(this);
        iv_recording_hint = (ImageView) findViewById(R.id.iv_recording_hint);
		ll_edit = (LinearLayout) findViewById(R.id.ll_edit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_edit:
			// Entering EDIT hides the back arrow and shows the edit bar; leaving it restores them
			// and clears the select flag on every entry and grid child before redrawing, so no
			// selection carries into the next edit session.
			if(state == NORMAL){
				state = EDIT;
				tv_edit.setText("取消");
				iv_back.setVisibility(View.INVISIBLE);
				ll_edit.setVisibility(View.VISIBLE);
			}else{
				state = NORMAL;
				tv_edit.setText("编辑");
				iv_back.setVisibility(View.VISIBLE);
				ll_edit.setVisibility(View.GONE);
				if(mAdapter!=null){
					List<PhotoBean> listPhotoBean = mAdapter.getListPhotoBean();
					if(listPhotoBean!=null && listPhotoBean.size()>0){
						 for (PhotoBean photoBean : listPhotoBean) {
							 if(photoBean.isSelect()){
								photoBean.setSelect(false);
							 }	
							 List<PhotoBean> gridListBean = photoBean.getGridListBean();
							 if(gridListBean!=null && gridListBean.size()>0){
								 for(int i=0;i<gridListBean.size();i++){
									 if(gridListBean.get(i).isSelect()){
										 gridListBean.get(i).setSelect(false);
									 }	 
								 }
							 }
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.tv_delete:
			if(mAdapter!=null){

				// Collects every selected top-level entry and every selected grid child, whether
				// or not its parent is selected; selecting a parent does not pull in its
				// unselected children.
				List<PhotoBean> tempPhotoBean = new ArrayList<>();
				List<PhotoBean> listPhotoBean = mAdapter.getListPhotoBean();
				if(listPhotoBean!=null && listPhotoBean.size()>0){
					for (PhotoBean photoBean : listPhotoBean) {
						if(photoBean.isSelect()){
							tempPhotoBean.add(photoBean);
							List<PhotoBean> gridListBean = photoBean.getGridListBean();
							if(gridListBean!=null && gridListBean.size()>0){
								for (PhotoBean bean : gridListBean) {
									if(bean.isSelect()){
										tempPhotoBean.add(bean);
									}
								}
							}
						}else{
							List<PhotoBean> gridListBean = photoBean.getGridListBean();
							if(gridListBean!=null && gridListBean.size()>0){
								for (PhotoBean bean : gridListBean) {
									if(bean.isSelect()){
										tempPhotoBean.add(bean);
									}
								}
							}
						}
					}
				}
				if(tempPhotoBean.size()>0){
					//数据库删除
					CaptureVideoDao.getInstance().deleteCaptureList(tempPhotoBean);
					CuttingVideoDao.getInstance().deleteCuttingList(tempPhotoBean);
					//刷新界面
					getDBData();
				}else{
					ToastUtils.showStringToast(mContext, "请选择要删除的内容");
				}
			}else{
				// With no adapter, no clips were loaded, so there is nothing to act on and the
				// edit bar is just hidden.
				ll_edit.setVisibility(View.GONE);
			}
			break;
		case R.id.iv_img_bg:
            if(iv_bg_isclick){
				//跳转到回放界面(全程记录)
				Intent intent = new Intent(mContext, VideoPlayerBFActivity.class);
				Bundle bundle = new Bundle();
				// The trip's bounds go out as formatted date strings (seconds converted to
				// milliseconds), and its l_id is passed under both l_id and trip_id.
				bundle.putString("start", DateUtil.getStringYMD_HMS(carLocus.l_start_time*1000L));
				bundle.putString("end", DateUtil.getStringYMD_HMS(carLocus.l_end_time*1000L));
				bundle.putString("l_id", carLocus.l_id);
				bundle.putString("trip_id", carLocus.l_id); //行程记录id
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
			break;
		case R.id.tv_merge:
			if(mAdapter!=null){
				// Selection is gathered exactly as for delete.
				final List<PhotoBean> tempPhotoBean = new ArrayList<>();
				List<PhotoBean> listPhotoBean = mAdapter.getListPhotoBean();
				if(listPhotoBean!=null && listPhotoBean.size()>0){
					for (PhotoBean photoBean : listPhotoBean) {
						if(photoBean.isSelect()){
							tempPhotoBean.add(photoBean);
							List<PhotoBean> gridListBean = photoBean.getGridListBean();
							if(gridListBean!=null && gridListBean.size()>0){
								for (PhotoBean bean : gridListBean) {
									if(bean.isSelect()){
										tempPhotoBean.add(bean);
									}
								}
							}
						}else{
							List<PhotoBean> gridListBean = photoBean.getGridListBean();
							if(gridListBean!=null && gridListBean.size()>0){
								for (PhotoBean bean : gridListBean) {
									if(bean.isSelect()){
										tempPhotoBean.add(bean);
									}
								}
							}
						}
					}
				}
				// Merging accepts 2 to 8 selected clips; it runs off the main thread behind a
				// non-cancelable progress dialog, and mhandler reloads the list when it finishes.
				if(tempPhotoBean.size()>1 && tempPhotoBean.size() <=8){
					//后台线程合并视频
					progressDialogShowing();
					new Thread() {
						@Override
						public void run() {
							mergeImage(tempPhotoBean);
						}
					}.start();
				}else if(tempPhotoBean.size() > 8){
					ToastUtils.showStringToast(mContext, "最多合并八个视频");
				}else{
					ToastUtils.showStringToast(mContext, "请选择要合并的内容");
				}
			}else{
				ll_edit.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Runs on the worker thread. Prepends "path:0:duration;" for each selected clip, so the last
	 * clip in the list comes first in the string, then drops the trailing ";". Example: /v/a.mp4
	 * spanning 100..130 then /v/b_x.mp4 spanning 200..260 give "/v/b_x.mp4:0:60;/v/a.mp4:0:30",
	 * output /v/b_merge.mp4, start 200 and end 200+90=290. The row is stored with chosenType 2,
	 * trip_id 0 and an empty start string, then message 1 goes to mhandler.
	 */
	private void mergeImage(List<PhotoBean> tempPhotoBean) {
		long date = 0L;
		long l_starttime;
		long l_endtime;
		long vidioLong = 0L;
		String starttime = "";
		String inpath = "";
		String image_filePath = "";
		String video_path = "";
		int trip_id = 0;
        int chosenType = 2;
		List<PhotoBean> tempGroups = new ArrayList<>();
		if(tempPhotoBean!=null && tempPhotoBean.size()>0){
			for (PhotoBean captureVideo : tempPhotoBean) {
				if(captureVideo.isSelect()){
					tempGroups.add(captureVideo);
				}
			}
		}
		for (PhotoBean captureVideo : tempGroups) {
			// date, video_path, image_filePath and l_starttime all end up taken from the last
			// selected clip.
			date = captureVideo.getL_starttime();
			inpath = captureVideo.getFile_videopath()+":"+"0"+":"+(captureVideo.getL_endtime()-captureVideo.getL_starttime())+";"+ inpath;

            video_path = captureVideo.getFile_videopath();
			vidioLong += captureVideo.getL_endtime()-captureVideo.getL_starttime();

		}
		image_filePath = tempGroups.get(tempGroups.size()-1).getFile_imagepath();
		l_starttime = tempGroups.get(tempGroups.size()-1).getL_starttime();

		// The output name keeps the last clip's path up to its final "_"; a path without "_" makes
		// lastIndexOf return -1 and substring throw.
		video_path = video_path.substring(0, video_path.lastIndexOf("_"));
		video_path += "_merge.mp4";

		// Durations are summed, so gaps between clips do not lengthen the merged span.
		l_endtime = l_starttime + vidioLong;
		merge merge = new merge();
		inpath = inpath.substring(0,inpath.length()-1);
		merge.ffmpeg_merge(inpath,video_path);
		CaptureVideoDao.getInstance().addMergeVideo(date, starttime, l_starttime, l_endtime, trip_id, image_filePath, video_path, chosenType);
		mhandler.sendEmptyMessage(1);
	}

	/**
	 * Created during construction on the main thread, so it is bound to the main Looper and
	 * handleMessage may touch views; the message code is not checked.
	 */
	private Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		    super.handleMessage(msg);
            progressDialogHide();
            getDBData();
		}
	};
	//合成对话框
	public void progressDialogShowing(){
		if(dialogForMerge!=null){
			dialogForMerge.show();
		}else{
			dialogForMerge = new ProgressDialog(this);
			dialogForMerge.setMessage("视频合成中...");
			dialogForMerge.setCancelable(false);
			dialogForMerge.show();
		}
	}
	public void progressDialogHide(){
		if(dialogForMerge!=null && dialogForMerge.isShowing()){
	        dialogForMerge.dismiss();
	    }
	}

	/**
	 * Orders by start time ascending, then end time ascending; getPhotoBean relies on this to find
	 * the longest clip of a shared start at the end of its run.
	 */
	private static class PhotoBeanComparator implements Comparator<PhotoBean> {
        @Override
        public int compare(PhotoBean o1, PhotoBean o2) {
            int result;
            if (o1.getL_starttime() == o2.getL_starttime()) {
                if (o1.getL_endtime() == o2.getL_endtime()) {
                    result = 0;
                } else if (o1.getL_endtime() < o2.getL_endtime()) {
                    result = -1;
                } else {
                    result = 1;
                }
            } else if (o1.getL_starttime() < o2.getL_starttime()) {
                result = -1;
            } else {
                result = 1;
            }
            return result;
        }
    }

	@Override
    protected void onDestroy() {
		state = NORMAL;
		 super.onDestroy();
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the mode is reset here; the event still goes on to the superclass handler.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//返回键
			state = NORMAL;
		}
        return super.onKeyDown(keyCode, event);
    }

}
