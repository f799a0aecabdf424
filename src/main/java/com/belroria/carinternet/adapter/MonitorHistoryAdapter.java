/*
 * Binds each MonitorPeriod in the list to a history row showing its date, duration, stop reason,
 * monitor-event count, a cover image, a play icon or a status notice, and a grid of cutting-video
 * tiles. The cover is the event picture when events exist. Otherwise it comes from the car locus
 * matching the start time: its stored stop images are used directly, or fetched from the
 * stop-picture service and narrowed to one camera by getStopImUrl. getView and getPicUrl share the
 * ImageView tag as a token so that a late network reply only lands on the row that asked for it.
 * Tapping the play icon starts replay, and tapping a tile starts local playback.
 */
package com.belroria.carinternet.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.VideoPlayerLocalVodActivity;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.CarCameraDao;
import com.belroria.carinternet.dao.CarLocusDao;
import com.belroria.carinternet.dao.CuttingVideoDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.CuttingVideo;
import com.belroria.carinternet.entity.MonitorPeriod;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.DensityUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.utils.ValuesUtil;
import com.belroria.monitor.activity.MonitorReplayActivity;
import com.belroria.monitor.dao.MonitorEventDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List-backed adapter whose list is swapped or extended through reload and append; neither method
 * calls notifyDataSetChanged, so callers must do that themselves.
 */
public class MonitorHistoryAdapter extends BaseAdapter {

    public static final String TAG = "MonitorHistoryAdapter";
    /**
     * Extra keys under which startVideoActivity passes the video type and monitor id.
     */
    public static final String INTENT_KEY_VIDEO_TYPE = "VIDEO_TYPE";
    public static final String INTENT_KEY_MONITOR_ID = "MONITOR-ID";
    /**
     * Values for INTENT_KEY_VIDEO_TYPE; this adapter only sends VIDEO_TYPE_MONITOR.
     */
    public static final int VIDEO_TYPE_MONITOR = 1;
    public static final int VIDEO_TYPE_CUTTING = 2;

    private Context context;
    private List<MonitorPeriod> monitorCycleList;
    /**
     * Cutoff read once in the constructor, defaulting to 0; periods whose end time, as converted
     * by DateUtil.getLong, is earlier than this show the no-video notice instead of the play icon.
     */
    private long oldfile_long;
    /**
     * Scratch array rewritten by setStopCarImgeUri for every row that uses a locus stop-image
     * string.
     */
    private String[] parkingImgs;
    private DisplayImageOptions options;


    /**
     * Captured as a string once at construction and used for the locus lookup and the stop-picture
     * request, so a later change of user is not picked up by this adapter.
     */
    private String userid;

    public MonitorHistoryAdapter(Context context, List<MonitorPeriod> monitorCycleList) {
        this.context = context;
        this.monitorCycleList = monitorCycleList;
        oldfile_long = Deeper.preferences.getLong("oldfile_long", 0);
        // Shared by every cover image: the history background is shown for an empty URI or a
        // failed load, images are cached in memory and on disk, and RGB_565 uses two bytes per
        // pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.monitor_history_bg)
                .showImageOnFail(R.drawable.monitor_history_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
        userid = "" + UserDao.getUser().userid;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void reload(List<MonitorPeriod> monitorCycleList) {
        this.monitorCycleList = monitorCycleList;
    }

    /**
     * Adds in place to whichever list was last passed in, so the caller's own list grows too.
     */
    public void append(List<MonitorPeriod> monitorCycleList) {
        this.monitorCycleList.addAll(monitorCycleList);
    }

    @Override
    public int getCount() {
        return monitorCycleList.size();
    }

    @Override
    public Object getItem(int position) {
        return monitorCycleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final MonitorPeriod monitorPeriod = monitorCycleList.get(position);
        // Rows are recycled, so every text, image and visibility below is set on each call to
        // overwrite state left from another position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_monitor_history, null);
        }

        TextView tv_day = (TextView) convertView.findViewById(R.id.tv_day);
        TextView tv_month = (TextView) convertView.findViewById(R.id.tv_month);
        TextView tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);

        TextView tv_item_info_title = (TextView) convertView.findViewById(R.id.tv_item_info_title);
        TextView tv_item_info_event_count = (TextView) convertView.findViewById(R.id.tv_item_info_event_count);
        ImageView iv_video_bg = (ImageView) convertView.findViewById(R.id.iv_video_bg);
        ImageView iv_player_icon = (ImageView) convertView.findViewById(R.id.iv_player_icon);
        TextView tv_monitor_stop_reason = (TextView) convertView.findViewById(R.id.tv_monitor_stop_reason);
        TextView tv_no_wifi = (TextView) convertView.findViewById(R.id.tv_no_wifi);
        TextView tv_no_video = (TextView) convertView.findViewById(R.id.tv_no_video);

        LinearLayout ll_cut_video_layout = (LinearLayout) convertView.findViewById(R.id.ll_cut_video_layout);
        View iv_line = convertView.findViewById(R.id.iv_line);

        tv_day.setText(monitorPeriod.getStartDay());
        tv_month.setText(monitorPeriod.getStartMonth());
        tv_start_time.setText("开始：" + monitorPeriod.getStartTimeCN() + "      监控：" + monitorPeriod.getDurationCN());


        tv_monitor_stop_reason.setText(monitorPeriod.getLastStopReason());


        // The event count both fills the label and decides, together with the picture URI, whether
        // the event picture is used as the cover.
        int countMonitor = MonitorEventDao.getCountByMonId(monitorPeriod.monId);
        tv_item_info_event_count.setText("监控事件：" + countMonitor);
        String eventPicUri = MonitorEventDao.getMonitorEventPicUriByMonId(monitorPeriod.monId);
        // Clearing the tag makes any pending getPicUrl reply for this recycled view fail its token
        // check, so it cannot overwrite the cover chosen for the new row.
        iv_video_bg.setTag(null);
        if (StringUtils.isValid(eventPicUri) && countMonitor > 0) {
            ImageLoader.getInstance().displayImage(eventPicUri, iv_video_bg, options);
        } else {
            // Fallback cover: the locus looked up by the period's start time in seconds, or the
            // plain background when no locus is found.
            CarLocus locus = CarLocusDao.getCarLocusListByTime(monitorPeriod.getStartTimeForSecond(), userid);
            if(locus != null){
                setStopCarImgeUri(locus.l_img,locus.l_id,iv_video_bg);
            }else {
                iv_video_bg.setImageResource(R.drawable.monitor_history_bg);
            }
        }

        // Three exclusive states: the device is offline or not in the car (no-wifi notice), the
        // period ended before oldfile_long (no-video notice), or else the play icon is shown.
        if (!ObdEntity.isDeviceOnlineAndInCar()) {
            iv_player_icon.setVisibility(View.GONE);
            tv_no_video.setVisibility(View.GONE);
            tv_no_wifi.setVisibility(View.VISIBLE);
        } else {
            if (DateUtil.getLong(monitorPeriod.endTime) < oldfile_long) {
                iv_player_icon.setVisibility(View.GONE);
                tv_no_video.setVisibility(View.VISIBLE);
                tv_no_wifi.setVisibility(View.GONE);
            } else {
                tv_no_video.setVisibility(View.GONE);
                tv_no_wifi.setVisibility(View.GONE);
                iv_player_icon.setVisibility(View.VISIBLE);
                iv_player_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Online state is checked again at tap time because it can change after
                        // the row was bound.
                        if (ObdEntity.isDeviceOnlineAndInCar()) {
                            startVideoActivity(VIDEO_TYPE_MONITOR, monitorPeriod.monId);
                        } else {
                            ToastUtils.showStringToast(context, "车辆点火时查看行程录像");
                        }
                    }
                });
            }
        }

        //切片
        List<CuttingVideo> cuttingVideoList = CuttingVideoDao.getInstance().getCutVideoById(monitorPeriod.monId);
        // The connector line grows by 100 dp per tile row on a 150 dp base; for example, 4 clips
        // make 2 rows and give 150 + 2 × 100 = 350 dp.
        int videoCutViewColumnCount = makeVideoCutView(cuttingVideoList, ll_cut_video_layout);
        if (videoCutViewColumnCount > 0) {
            ViewGroup.LayoutParams layoutParams = iv_line.getLayoutParams();
            layoutParams.height = DensityUtil.dip2px(Deeper.context, 150 + (videoCutViewColumnCount * 100));
            iv_line.setLayoutParams(layoutParams);
        } else {
            // With no clips, the line falls back to the 150 dp base, resetting any height left by
            // a recycled row.
            ViewGroup.LayoutParams layoutParams = iv_line.getLayoutParams();
            layoutParams.height = DensityUtil.dip2px(Deeper.context, 150);
            iv_line.setLayoutParams(layoutParams);
        }

        return convertView;
    }

    /**
     * Uses the last ';'-separated entry as the cover. For example, "a;b;" splits to ["a","b"]
     * because Java drops trailing empty strings, so "b" is used. A string without ';', or one such
     * as ";" that splits to an empty array, goes to the network request instead.
     */
    private void setStopCarImgeUri(String stop_img,String l_id,ImageView imageView) {
        if (!StringUtils.isEmpty(stop_img) && stop_img.contains(";")) {
            parkingImgs = stop_img.split(";");
            if (parkingImgs.length > 0) {
                String carStopUrl = parkingImgs[parkingImgs.length - 1];
                ImageLoader.getInstance().displayImage(carStopUrl, imageView, options);
            } else {
                getPicUrl(l_id,imageView);
            }
        }else {
            getPicUrl(l_id,imageView);
        }
    }

    /**
     * Shows the background at once, then tags the view with a new token before the request. Both
     * callbacks return early if the tag has since changed, meaning the view was rebound or another
     * request replaced this one.
     */
    private void getPicUrl(String l_id,final ImageView imageView) {

        imageView.setImageResource(R.drawable.monitor_history_bg);
        final Object requestTag = new Object();
        imageView.setTag(requestTag);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams rp = new RequestParams();
        rp.put("userid", "" + userid);
        rp.put("plate_no", UserDao.getUser().carnumber);
        rp.put("lid", l_id);
        rp.put("type", 2);

        asyncHttpClient.get(Constant.GET_STOP_PIC_V2, rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (imageView.getTag() != requestTag) {
                    return;
                }
                // Only result 0 is handled as success; any other result resets the background. A
                // null or empty response leaves the background set before the request.
                if (response != null && response.toString().length() > 0) {
                    int result = response.optInt("result");
                    if (result == 0) {
                        JSONArray stopImg = response.optJSONArray("pic");
                        if (stopImg != null && stopImg.length() >= 0) {
                            List<String> imgUrl = new ArrayList<>();
                            List<String> cameraIds = new ArrayList<>();
                            // Builds two parallel lists, one entry per picture object, holding the
                            // camera id and one URL. The URL is the second one when there are
                            // several and the only one when there is one; an object with no URLs
                            // adds null.
                            for (int i = 0; i < stopImg.length(); i++) {
                                JSONObject pic = stopImg.optJSONObject(i);
                                String cameraId = pic.optString("camid");
                                JSONArray picsUrl = pic.optJSONArray("u");
                                String picUrl = null;
                                if (picsUrl != null && picsUrl.length() > 0) {
                                    if (picsUrl.length() == 1) {
                                        picUrl = picsUrl.optString(0);
                                    } else {
                                        picUrl = picsUrl.optString(1);
                                    }
                                }
                                imgUrl.add(picUrl);
                                cameraIds.add(cameraId);
                            }
                            // getStopImUrl reduces the lists to a single URL; an empty result
                            // keeps the background.
                            String picUrl = getStopImUrl(imgUrl, cameraIds);
                            if(!StringUtils.isEmpty(picUrl)) {
                                ImageLoader.getInstance().displayImage(picUrl, imageView, options);
                            }else {
                                imageView.setImageResource(R.drawable.monitor_history_bg);
                            }
                        }
                    } else {
                        imageView.setImageResource(R.drawable.monitor_history_bg);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (imageView.getTag() != requestTag) {
                    return;
                }
                // Failure replaces the cover with the background, but only while the view still
                // holds this request's token.
                imageView.setImageResource(R.drawable.monitor_history_bg);
            }
        });
    }

    /**
     * Opens MonitorReplayActivity with the type and monitor id under the INTENT_KEY_* extras.
     */
    private void startVideoActivity(int videoType, String monitorId) {
        Intent intent = new Intent();
        intent.setClass(context, MonitorReplayActivity.class);
        intent.putExtra(INTENT_KEY_VIDEO_TYPE, videoType);
        intent.putExtra(INTENT_KEY_MONITOR_ID, monitorId);
        context.startActivity(intent);
    }


    /**
     * 切片, returns the number of rows built
     */
    private int makeVideoCutView(List<CuttingVideo> cuttingVideoList, LinearLayout ll_cut_video_layout) {

        // Clears tiles from a recycled row before rebuilding; an empty or null list returns 0 rows
        // after this.
        ll_cut_video_layout.removeAllViews();
        int rowSize = 0;
        if (cuttingVideoList == null || cuttingVideoList.size() == 0) {
            return rowSize;
        }
        int videoSize = cuttingVideoList.size();
        rowSize = 1;
        // balance is the number of clips in a partly filled last row, and rowSize works out to
        // ceil(videoSize / 3). For example, 7 clips give 7 / 3 = 2 plus 1 for balance 1, so 3
        // rows; 1 to 3 clips stay at one row.
        int balance = videoSize % 3;
        //行
        if (videoSize > 3) {
            rowSize = videoSize / 3;
            if (balance > 0) {
                rowSize++;
            }
        }
        // Each row is a horizontal layout with weight sum 3 holding exactly three weight-1 cells,
        // so the cells share the width equally.
        for (int j = 0; j < rowSize; j++) {
            LinearLayout videoCutLayout = new LinearLayout(context);
            videoCutLayout.setOrientation(LinearLayout.HORIZONTAL);
            videoCutLayout.setWeightSum(3);

            // Row height comes from the space_dp_100 dimension, with a 5 dp gap above each row.
            float height = ValuesUtil.getDimensValue(context, R.dimen.space_dp_100);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Float.valueOf(height).intValue());
            layoutParams.topMargin = DensityUtil.dip2px(context, 5);
            videoCutLayout.setLayoutParams(layoutParams);


            for (int i = 0; i < 3; i++) {
                View videoCutItem = LayoutInflater.from(context).inflate(R.layout.item_monitor_history_video_cut, null);
                LinearLayout.LayoutParams layoutParamsItem = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
                // Maps cell i of row j to a list index; for example, row 1, cell 2 gives 5.
                int position = i + j * 3;
                if (position < cuttingVideoList.size()) {
                    final CuttingVideo cuttingVideo = cuttingVideoList.get(position);
                    TextView textView = (TextView) videoCutItem.findViewById(R.id.tv_video_cut_time);
                    // startTime must contain '_'; the segment after the first underscore, up to
                    // any next one, is shown as the tile's time.
                    textView.setText(cuttingVideo.startTime.split("_")[1]);

                    ImageView imageView = (ImageView) videoCutItem.findViewById(R.id.iv_cut_video);
                    if (StringUtils.isValid(cuttingVideo.image_filepath)) {
                        ImageLoader.getInstance().displayImage("file://" + cuttingVideo.image_filepath, imageView);
                    } else {
                        imageView.setImageResource(R.drawable.monitor_history_bg);
                    }

                    videoCutItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, VideoPlayerLocalVodActivity.class);
                            intent.putExtra("cuttingVideo", cuttingVideo);
                            context.startActivity(intent);
                        }
                    });

                }
                // Only the middle cell gets side margins, which spaces the three cells evenly.
                if (i == 1) {//中间位置，加边距
                    layoutParamsItem.leftMargin = DensityUtil.dip2px(context, 5);
                    layoutParamsItem.rightMargin = DensityUtil.dip2px(context, 5);
                }
                videoCutItem.setLayoutParams(layoutParamsItem);
                // On the last row, cells from index balance onward are made INVISIBLE rather than
                // removed, so the filled cells keep one-third width. For example, 2 clips give
                // balance 2 and hide cell 2; with balance 0 the row is full and nothing is hidden.
                if (j == rowSize - 1 && balance > 0 && i > balance - 1) {//最后一行
                    videoCutItem.setVisibility(View.INVISIBLE);
                }
                videoCutLayout.addView(videoCutItem);
            }

            ll_cut_video_layout.addView(videoCutLayout);
        }

        return rowSize;
    }


    /**
     * Returns the live list, not a copy.
     */
    public List<MonitorPeriod> getMonitorCycleList() {
        return monitorCycleList;
    }

    private MonitorPeriod randomMonitorPeriod() {
        return new MonitorPeriod();
    }

    /**
     * Picks one URL from the parallel URL and camera-id lists, using the front and rear camera ids
     * from CarCameraDao. A single URL is returned as is, and an empty list gives "". With two or
     * more, a front match wins. If only the rear camera matches, another entry is returned. If
     * nothing matches, the first URL is returned.
     */
    private String getStopImUrl(List<String> imgUrl, List<String> cameraId) {

        String frontCarStopUrl = "";
        String rearCarStopUrl = "";

        String frontCarCameraId = "";
        String rearCarCameraId = "";
        int carCameraSize = 0;

        String frontId = CarCameraDao.getFrontCarCameraId();
        String rearId = CarCameraDao.getRearCarCameraId();
        // carCameraSize counts the known camera ids: 2 when both are valid, 1 when exactly one is
        // valid and the other empty, and 0 otherwise, in which case no id matching happens below.
        if (StringUtils.isValid(frontId) && StringUtils.isValid(rearId)) {
            frontCarCameraId = frontId;
            rearCarCameraId = rearId;
            carCameraSize = 2;
        } else {
            if (StringUtils.isValid(frontId) && StringUtils.isEmpty(rearId)) {
                frontCarCameraId = frontId;
                carCameraSize = 1;
            } else if (StringUtils.isValid(rearId) && StringUtils.isEmpty(frontId)) {
                rearCarCameraId = rearId;
                carCameraSize = 1;
            }
        }

        if (imgUrl.size() == 1) {
            frontCarStopUrl = imgUrl.get(0);
        } else if (imgUrl.size() >= 2) {
            int num = 0;
            // With one known camera, only that camera's id is matched; num keeps the index of the
            // last match.
            if (carCameraSize == 1) {
                for (int i = 0; i < imgUrl.size(); i++) {
                    if (StringUtils.isValid(frontCarCameraId)) {
                        if (cameraId.get(i).equals(frontCarCameraId)) {
                            frontCarStopUrl = imgUrl.get(i);
                            num = i;
                        }
                    } else {
                        if (cameraId.get(i).equals(rearCarCameraId)) {
                            rearCarStopUrl = imgUrl.get(i);
                            num = i;
                        }
                    }
                }
            } else if (carCameraSize >= 2) {
                // With both cameras known, each entry is checked against the front id first and
                // then the rear id.
                for (int i = 0; i < imgUrl.size(); i++) {
                    if (cameraId.get(i).equals(frontCarCameraId)) {
                        frontCarStopUrl = imgUrl.get(i);
                        num = i;
                    } else if (cameraId.get(i).equals(rearCarCameraId)) {
                        rearCarStopUrl = imgUrl.get(i);
                        num = i;
                    }
                }
            }

            // otherNum is the other of the first two entries relative to the last match: index 1
            // when the match was at 0, otherwise 0.
            int otherNum;
            if (num == 0) {
                otherNum = 1;
            } else {
                otherNum = 0;
            }

            if (StringUtils.isValid(frontCarStopUrl) && StringUtils.isEmpty(rearCarStopUrl)) {
                String otherUrl = imgUrl.get(otherNum);
            } else if (StringUtils.isValid(rearCarStopUrl) && StringUtils.isEmpty(frontCarStopUrl)) {
                // Only the rear picture matched, so the other entry is returned instead. For
                // example, a rear match at index 0 returns index 1, and a rear match at index 2
                // returns index 0.
                String otherUrl = imgUrl.get(otherNum);
                frontCarStopUrl = otherUrl;
            } else if (StringUtils.isEmpty(frontCarStopUrl) && StringUtils.isEmpty(rearCarStopUrl)) {
                // No camera id matched, so the first URL is the fallback.
                frontCarStopUrl = imgUrl.get(0);
            }
        } else {
            frontCarStopUrl = "";
        }

        return frontCarStopUrl;
    }
}
