/*
 * Binds a flat list of TripEntity rows into a list, drawing each row as a day header, a trip
 * summary, a start point or a content post by entity.type, using one inflated layout whose four
 * sections are switched on and off. Taps are not acted on here but forwarded as Messages to the
 * Handler given to the constructor, with the data the receiver needs. Content rows can play one
 * inline video at a time, tracked in adapter fields so clearVideoView can tear it down on the next
 * bind or the next play. Likes go through InteractionProtocol, are stored per user and item in the
 * "hot_like" preferences, and mHandler updates the count and the tapped row.
 */
package com.belroria.square.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.media.widget.VideoViewWithProgress;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DensityUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.MyGridView;
import com.belroria.square.activity.SquareShareActivity;
import com.belroria.square.dao.ZjyIndexDao;
import com.belroria.square.entity.ImageInfoEntity;
import com.belroria.square.entity.LiveContentEntity;
import com.belroria.square.entity.TripEntity;
import com.belroria.square.entity.ZjyIndexEntity;
import com.belroria.square.protocol.InteractionProtocol;
import com.belroria.square.view.RoundDisplayer;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The list is held by reference, so callers change it and then call notifyDataSetChanged; item ids
 * are simply positions.
 */
public class TravelIndexAdapter extends BaseAdapter {

    private List<TripEntity> tripEntityList;
    private Activity context;
    /**
     * Null until setZjyid is called; it is sent with every like request and share intent.
     */
    private String zjyid;
    /**
     * Receives every Message this adapter sends, as VIEWCHANGE, DATECLICK or IMAGEVIEW; it is also
     * the source of obtainMessage.
     */
    private Handler handler;
    private String TAG = "TravelIndexAdapter";
    /**
     * This field and the four below describe the single playing video: the container it was added
     * to, the cover and play icon hidden while it plays, the spinner, and the view itself. All are
     * null when nothing plays.
     */
    private RelativeLayout rl_video;
    private ImageView selectImgVideo;
    private ImageView selectImgPlay;
    private ProgressBar selectPb_loading;
    private VideoViewWithProgress videoView;

    /**
     * Holds one boolean per liked item under the key userid + item id + "is_like"; for example
     * userid "15" and id 204 give "15204is_like".
     */
    private SharedPreferences sharedPreferences;
    private Drawable drawableRed, drawableGray;
    /**
     * Set once at construction, so a login or logout afterwards is not seen by this adapter; "0"
     * stands for no user.
     */
    private String userid;
    /**
     * The like TextView that mHandler may update; the like reply sets it, and each bind clears it.
     */
    private TextView selectTvLike;

    /**
     * detailOptions and videoOptions share the same placeholder and settings; headerOptions uses
     * the header placeholder and draws through RoundDisplayer.
     */
    private DisplayImageOptions detailOptions,// 详情图片显示配置
            headerOptions, // 圆形显示（头像）
            videoOptions;

    /*
    * 视图地址改变
    * */
    public static final int VIEWCHANGE = 400;
    /**
     * Sent with the day's date string as obj when a day header is tapped.
     */
    public static final int DATECLICK = 401;
    /**
     * Sent with an ImageInfoEntity as obj when a post image or grid cell is tapped.
     */
    public static final int IMAGEVIEW = 402;
    public TravelIndexAdapter(Activity con, List<TripEntity> list, Handler handler) {
        this.context = con;
        this.handler = handler;
        this.tripEntityList = list;

        // getUser is read twice, once to test and once to take userid.
        if (UserDao.getUser() != null) {
            userid = UserDao.getUser().userid + "";
        } else {
            userid = "0";
        }
        // One drawable serves as the loading, empty-URI and failure image for both post images and
        // video covers.
        Drawable noImageDraw = con.getResources().getDrawable(R.drawable.square_travel_gallery_pic_default);
        Drawable headerDraw = con.getResources().getDrawable(R.drawable.square_vector);

        sharedPreferences = con.getSharedPreferences("hot_like", Context.MODE_PRIVATE);

        drawableRed = con.getResources().getDrawable(R.drawable.square_like_select);
        // Bounds must be set because tv_like uses setCompoundDrawables, which draws nothing for a
        // drawable with empty bounds.
        drawableRed.setBounds(0, 0, drawableRed.getMinimumWidth(), drawableRed.getMinimumHeight());

        drawableGray = con.getResources().getDrawable(R.drawable.like_gray);
        drawableGray.setBounds(0, 0, drawableGray.getMinimumWidth(), drawableGray.getMinimumHeight());

        detailOptions = new DisplayImageOptions.Builder().showImageOnLoading(noImageDraw) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(noImageDraw) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(noImageDraw) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片以如何的编码方式显示
                .build(); // 创建配置过得DisplayImageOption对象

        headerOptions = new DisplayImageOptions.Builder().showImageOnLoading(headerDraw) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(headerDraw) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(headerDraw) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片以如何的编码方式显示
                .displayer(new RoundDisplayer(0)).build(); // 创建配置过得DisplayImageOption对象

        videoOptions = new DisplayImageOptions.Builder().showImageOnLoading(noImageDraw) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(noImageDraw) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(noImageDraw) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片以如何的编码方式显示
                .build(); // 创建配置过得DisplayImageOption对象

    }

    @Override
    public int getCount() {
        return tripEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return tripEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    /**
     * Call before users can like or share, or null is sent as zjyid.
     */
    public void setZjyid(String zjyid) {
        this.zjyid = zjyid;
    }

    @Override
    public View getView(final int position, View contView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        final TripEntity entity = tripEntityList.get(position);

        if (contView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so root layout params from the XML are not applied.
            contView = LayoutInflater.from(context).inflate(R.layout.item_travel_parent, null);

            viewHolder.pb_loading = (ProgressBar) contView.findViewById(R.id.pb_loading);
            viewHolder.view_group = contView.findViewById(R.id.view_group);
            viewHolder.view_trip = contView.findViewById(R.id.view_trip);
            viewHolder.view_start = contView.findViewById(R.id.view_start);
            viewHolder.view_cont = contView.findViewById(R.id.view_cont);

            // initView also fixes the image area height, which only needs doing once per inflated
            // row.
            initView(viewHolder, contView);
            contView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contView.getTag();
        }
        /*
        * 加载前清空所有控件
        * */
        clearVideoView();
        viewHolder.roundImageView.setImageDrawable(null);
        viewHolder.iv_image.setImageDrawable(null);
        viewHolder.myGridView.setAdapter(null);
        viewHolder.tv_like.setCompoundDrawables(null, null, null, null);
        viewHolder.pb_loading.setVisibility(View.GONE);
        // Clears the row target so a later like reply only updates a row it sets itself.
        selectTvLike = null;
        /*
        * 根据类型加载控件
        * */
        switch (entity.type) {
            case TripEntity.TYPE_DAY:
                viewHolder.view_group.setVisibility(View.VISIBLE);
                viewHolder.view_trip.setVisibility(View.GONE);
                viewHolder.view_start.setVisibility(View.GONE);
                viewHolder.view_cont.setVisibility(View.GONE);
                viewHolder.tv_day.setText(entity.getCal(context) + "  " + entity.date);
                // A new listener is set on each bind so the message carries this row's date rather
                // than the recycled row's.
                viewHolder.view_group.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message m = handler.obtainMessage();
                        m.obj = entity.date;
                        m.what = DATECLICK;
                        handler.sendMessage(m);
                    }
                });
                break;
            case TripEntity.TYPE_TRIP:
                viewHolder.view_trip.setVisibility(View.VISIBLE);
                viewHolder.view_group.setVisibility(View.GONE);
                viewHolder.view_start.setVisibility(View.GONE);
                viewHolder.view_cont.setVisibility(View.GONE);


                // sm must hold at least three comma-separated fields: distance, time and average
                // speed. For "12.5,0.8,15.6", 12.5, 0.8 and 15.6 are formatted and suffixed km, h
                // and km/h; a field that does not parse shows 0.0 formatted.
                String[] m = entity.sm.split(",");
                double mileDou = NumberUtil.parseDouble(m[0], 0.0);
                viewHolder.tv_mile.setText(NumberUtil.DoubleFormat(mileDou) + "km");

                double timeDou = NumberUtil.parseDouble(m[1], 0.0);
                viewHolder.tv_trip_time.setText(NumberUtil.DoubleFormat(timeDou) + "h");

                double avgDou = NumberUtil.parseDouble(m[2], 0.0);
                viewHolder.tv_avg.setText(NumberUtil.DoubleFormat(avgDou) + "km/h");
                break;
            case TripEntity.TYPE_START:
                viewHolder.view_start.setVisibility(View.VISIBLE);
                viewHolder.view_trip.setVisibility(View.GONE);
                viewHolder.view_group.setVisibility(View.GONE);
                viewHolder.view_cont.setVisibility(View.GONE);
                viewHolder.tv_start_time.setText(entity.st);
                // Without a location the address line is hidden and keeps any listener from an
                // earlier bind, which cannot fire while it is gone.
                if (entity.hasLoc()) {
                    viewHolder.tv_start_address.setVisibility(View.VISIBLE);
                    viewHolder.tv_start_address.setText(entity.sl);
                    addressClick(viewHolder.tv_start_address, entity.sg, entity.sl);
                } else {
                    viewHolder.tv_start_address.setVisibility(View.GONE);
                }
                break;
            default:
                viewHolder.view_cont.setVisibility(View.VISIBLE);
                viewHolder.view_trip.setVisibility(View.GONE);
                viewHolder.view_group.setVisibility(View.GONE);
                viewHolder.view_start.setVisibility(View.GONE);
                // Any type other than day, trip or start is treated as a content post.
                setDataCont(viewHolder,entity);
                break;
        }

        return contView;
    }

    void initView(ViewHolder viewHolder, View contView) {

        viewHolder.tv_day = (TextView) contView.findViewById(R.id.tv_day);

        viewHolder.tv_t = (TextView) contView.findViewById(R.id.tv_t);
        viewHolder.tv_mile = (TextView) contView.findViewById(R.id.tv_mile);
        viewHolder.tv_trip_time = (TextView) contView.findViewById(R.id.tv_trip_time);
        viewHolder.tv_avg = (TextView) contView.findViewById(R.id.tv_avg);

        viewHolder.iv_trip_head = (ImageView) contView.findViewById(R.id.iv_trip_head);
        viewHolder.tv_start_address = (TextView) contView.findViewById(R.id.tv_start_address);
        viewHolder.tv_start_time = (TextView) contView.findViewById(R.id.tv_start_time);
        viewHolder.iv_start_header = (ImageView) contView.findViewById(R.id.iv_start_header);

        viewHolder.roundImageView = (ImageView) contView.findViewById(R.id.riv_type);
        viewHolder.iv_player = (ImageView) contView.findViewById(R.id.iv_player);
        viewHolder.iv_image = (ImageView) contView.findViewById(R.id.iv_image);
        viewHolder.rl_img = (RelativeLayout) contView.findViewById(R.id.rl_img);
        viewHolder.tv_type = (TextView) contView.findViewById(R.id.tv_type);
        viewHolder.tv_time = (TextView) contView.findViewById(R.id.tv_time);
        viewHolder.tv_cont = (TextView) contView.findViewById(R.id.tv_cont);
        viewHolder.tv_address = (TextView) contView.findViewById(R.id.tv_address);
        viewHolder.tv_like = (TextView) contView.findViewById(R.id.tv_like);
        viewHolder.tv_share = (TextView) contView.findViewById(R.id.tv_share);
        viewHolder.ll_cont = (LinearLayout) contView.findViewById(R.id.ll_cont);
        viewHolder.myGridView = (MyGridView) contView.findViewById(R.id.mygridview);

        // Image width is screen width less 80dp and height is 9/16 of it. On a 1080px screen at
        // density 3, 80dp is 240px, so width is 840 and height 840*9/16 = 472 after integer
        // division.
        int kuan = Deeper.displayMetrics.widthPixels - DensityUtil.dip2px(context, 80);
        int gao = kuan * 9 / 16;
        // The container and the image get the same fixed height, so the inline video added later
        // fills that 16:9 box.
        viewHolder.rl_img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gao));
        viewHolder.iv_image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, gao));
    }

    /*
    * 加载内容布局
    * */
    void setDataCont(ViewHolder viewHolder,TripEntity entity){
        final LiveContentEntity contentEntity = entity.entity;
        viewHolder.tv_type.setText(contentEntity.getContentTitle(context,contentEntity.c));
        List<LiveContentEntity.PhotoEntity> plist = contentEntity.plist;

        int type = contentEntity.c;

        // Types 1, 3 and 4 show a video cover, 2 and 5 show one image or a grid, and 6 shows the
        // single image in tu; any other type leaves the image widgets as the recycled row had
        // them.
        switch (type) {
            case 1:
            case 3:
                isVideoView(viewHolder, contentEntity);
                break;
            case 2:
                isImageView(viewHolder, plist);
                break;
            case 4:
                isVideoView(viewHolder, contentEntity);
                break;
            case 5:
                isImageView(viewHolder, plist);

                break;
            case 6:
                viewHolder.iv_player.setVisibility(View.GONE);
                viewHolder.rl_img.setVisibility(View.VISIBLE);
                viewHolder.iv_image.setVisibility(View.VISIBLE);

                // Enabled so that tapping the image opens the viewer; isVideoView disables it so a
                // tap on a video cover does nothing.
                viewHolder.iv_image.setEnabled(true);
                viewHolder.myGridView.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(contentEntity.tu, viewHolder.iv_image, detailOptions);
                break;
            default:
                break;
        }

        // Only types 3 and 4 get like and share buttons, so type 1 plays video but cannot be liked
        // here.
        if (type == 3 || type == 4) {//视频

            viewHolder.tv_like.setVisibility(View.VISIBLE);
            viewHolder.tv_share.setVisibility(View.VISIBLE);

        } else {

            viewHolder.tv_like.setVisibility(View.GONE);
            viewHolder.tv_share.setVisibility(View.GONE);
        }
        if (contentEntity.head != null) {
            ImageLoader.getInstance().displayImage(contentEntity.head,
                    viewHolder.roundImageView, headerOptions);
        } else {
            ImageLoader.getInstance().displayImage("drawable://"
                            + contentEntity.getHeaderImageResources(),
                    viewHolder.roundImageView, headerOptions);
        }

        // Fires only while iv_image is enabled, and always opens the viewer at the first picture.
        viewHolder.iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageClick(contentEntity,0);
            }
        });

        if (!StringUtils.isEmpty(contentEntity.r)) {
            viewHolder.tv_cont.setVisibility(View.VISIBLE);
            viewHolder.tv_cont.setText(contentEntity.r);
        } else {
            viewHolder.tv_cont.setVisibility(View.GONE);
        }

        // Also writes the adapter-wide islike, which ends up holding the value of the last row
        // bound.
        islike = sharedPreferences.getBoolean(userid + contentEntity.id + "is_like", false);
        // The tag records which item this TextView currently shows; the like reply compares it to
        // decide whether the row still belongs to that item.
        viewHolder.tv_like.setTag(contentEntity);
        if (viewHolder.tv_like.getVisibility() == View.VISIBLE) {

            if (islike) {
                viewHolder.tv_like.setCompoundDrawables(drawableRed,
                        null, null, null);
            } else {
                viewHolder.tv_like.setCompoundDrawables(drawableGray,
                        null, null, null);
            }
            viewHolder.tv_like.setText(contentEntity.pn + "");
            // like_num is adapter-wide. A like reply sets it to its own row's count, and mHandler
            // adds one to it after a successful like.
            like_num = contentEntity.pn;
        }
        // Share count and time are set for every post, even when the share button is hidden.
        viewHolder.tv_share.setText(contentEntity.sn + "");
        viewHolder.tv_time.setText(contentEntity.t);

        if (contentEntity.hasLoc()) {
            viewHolder.tv_address.setVisibility(View.VISIBLE);
            viewHolder.tv_address.setText(contentEntity.loc);
            addressClick(viewHolder.tv_address, contentEntity.gps, contentEntity.loc);
        } else {
            viewHolder.tv_address.setVisibility(View.GONE);
        }

        // Grid cells open the viewer at the tapped picture's position.
        viewHolder.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                imageClick(contentEntity,position);
            }
        });

        viewHolder.tv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once this row's like is stored, taps do nothing, so a second like is never sent
                // from here.
                if (!sharedPreferences.getBoolean(userid + contentEntity.id + "is_like", false)) {
                    if (CommonUtils.hasNetWork(context)) {
                        final TextView likeTv = viewHolder.tv_like;
                        (new InteractionProtocol(userid, contentEntity.c + 30, 2, contentEntity.id + "", zjyid, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // The reply marks the item this tap was for, even after a tap on
                                // another row, and its row only while it still shows that item.
                                selectEntity = contentEntity;
                                selectTvLike = likeTv.getTag() == contentEntity ? likeTv : null;
                                like_num = contentEntity.pn;
                                // Calls mHandler directly on the reply's thread instead of posting
                                // to its queue, so the fields set just above are in place when it
                                // runs.
                                mHandler.handleMessage(msg);
                            }
                        })).execute();
                    } else {
                        // With no network no request is sent and the like state is unchanged.
                        ToastUtils.showStringToast(context, context.getString(R.string.square_list_no_network));
                    }
                }
            }
        });
        viewHolder.tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post text r serves as both title and content of the share, and the video
                // cover URL as its logo.
                Intent intentShare = new Intent(context, SquareShareActivity.class);
                intentShare.putExtra("id", contentEntity.id + "");
                intentShare.putExtra("zjyid", zjyid);
                intentShare.putExtra("type", contentEntity.c+30);
                intentShare.putExtra("url", contentEntity.getUrl());
                intentShare.putExtra("TITLE", contentEntity.r);
                intentShare.putExtra("CONTENT", contentEntity.r);
                intentShare.putExtra("LOGO_PATH", contentEntity.video_img);
                context.startActivity(intentShare);
            }
        });
    }

    /**
     * Filled once per inflated row by getView and initView, then reused through the view's tag.
     */
    class ViewHolder {

        ProgressBar pb_loading;

        LinearLayout ll_body;
        View view_group;
        View view_trip;
        View view_start;
        View view_cont;

        TextView tv_day;


        TextView tv_t;
        TextView tv_mile;
        TextView tv_trip_time;
        TextView tv_avg;

        ImageView iv_trip_head;
        TextView tv_start_address;
        TextView tv_start_time;
        ImageView iv_start_header;

        ImageView iv_player;
        RelativeLayout rl_img;
        ImageView iv_image;
        TextView tv_type;
        ImageView roundImageView;
        TextView tv_time;
        TextView tv_cont;
        TextView tv_address;
        TextView tv_like;
        TextView tv_share;
        LinearLayout ll_cont;
        MyGridView myGridView;
    }

    /**
     * Set by each like reply just before mHandler runs; its id forms the preference key that is
     * written.
     */
    private LiveContentEntity selectEntity;//当前的对象

    private boolean islike = false;//是否点赞，赞的颜色，点赞后数量+1
    private int like_num = 0;//赞数量

    /**
     * Acts only on SUCCESS with arg1 equal to 2: it raises the count, repaints the row if the
     * reply found it still showing the item, and stores the liked flag. FAIL shows the no-network
     * toast; other codes are ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case InteractionProtocol.SUCCESS:
                    if (msg.arg1 == 2){
                        // Loads its own copy of the liked icon with bounds set, rather than
                        // reusing drawableRed.
                        Drawable lazyDrawable = context.getResources().getDrawable(R.drawable.square_like_select);
                        lazyDrawable.setBounds(0, 0, lazyDrawable.getMinimumWidth(), lazyDrawable.getMinimumHeight());
                        islike = true;
                        // The reply has just set like_num to the item's pn, so a post with pn 7
                        // shows 8 after one like.
                        like_num++;
                        if(selectTvLike != null){
                            selectTvLike.setText(like_num + "");
                            selectTvLike.setCompoundDrawables(lazyDrawable, null, null, null);
                        }
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean(userid + selectEntity.id + "is_like", true);
                        // commit writes synchronously, so the stored flag blocks further like taps
                        // on this item as soon as this returns.
                        editor.commit();
                    }
                    break;
                case InteractionProtocol.FAIL:
                    ToastUtils.showStringToast(context, context.getString(R.string.square_list_no_network));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void notifyDataSetChanged() {
        // Only delegates; rows are redrawn through getView, which also stops any playing video.
        super.notifyDataSetChanged();
    }

    /**
     * Does nothing when no video exists. Otherwise it stops playback, detaches the view, restores
     * the cover and play icon, hides the spinner and drops every reference, so the next play
     * starts from nothing.
     */
    private void clearVideoView() {
        MyLog.e(TAG, "-----------videoView---------");
        if (videoView != null) {
            MyLog.e(TAG, "-----------clearVideoView---------");
            videoView.stopPlayback();
            rl_video.removeView(videoView);
            if(selectImgVideo != null){
                selectImgVideo.setVisibility(View.VISIBLE);
            }
            if(selectImgPlay != null){
                selectImgPlay.setVisibility(View.VISIBLE);
            }
            if(selectPb_loading != null){
                selectPb_loading.setVisibility(View.GONE);
            }
            selectPb_loading = null;
            selectImgVideo = null;
            selectImgPlay = null;
            rl_video = null;
            videoView = null;
        }
    }

    /**
     * @Params : [viewHolder, contentEntity]
     * @return : void
     * @Description : 视频
     */
    private void isVideoView(final ViewHolder viewHolder, final LiveContentEntity contentEntity) {
        // The cover is shown but disabled so only the play icon reacts; the grid is hidden because
        // videos have no picture list here.
        viewHolder.myGridView.setVisibility(View.GONE);
        viewHolder.iv_player.setVisibility(View.VISIBLE);
        viewHolder.rl_img.setVisibility(View.VISIBLE);
        viewHolder.iv_image.setVisibility(View.VISIBLE);

        viewHolder.iv_image.setEnabled(false);

        ImageLoader.getInstance().displayImage(contentEntity.video_img, viewHolder.iv_image, videoOptions);
        viewHolder.iv_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLog.e(TAG, "---------onClick-----------");
                // Playback starts only on tap, in this row's image box.
                initVideoView(viewHolder, contentEntity.video_url);
            }
        });

    }

    private void initVideoView(ViewHolder viewHolder, String play_url) {
        // Tears down any earlier video first, so at most one plays across the whole list.
        clearVideoView();

        viewHolder.pb_loading.setVisibility(View.VISIBLE);
        viewHolder.iv_player.setVisibility(View.GONE);
        viewHolder.iv_image.setVisibility(View.GONE);

        // Remembers this row's widgets so clearVideoView can restore them later, even after the
        // row is recycled.
        rl_video = viewHolder.rl_img;
        selectImgVideo = viewHolder.iv_image;
        selectImgPlay = viewHolder.iv_player;
        selectPb_loading = viewHolder.pb_loading;

        videoView = new VideoViewWithProgress(context);
        // The video view fills the fixed-height box set up in initView.
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        videoView.setVideoPath(play_url);
        // Playback starts before the view is attached and before the listeners below are set.
        videoView.start();

        rl_video.addView(videoView);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // On prepare the spinner, cover and play icon are hidden so only the video shows.
                viewHolder.pb_loading.setVisibility(View.GONE);
                viewHolder.iv_player.setVisibility(View.GONE);
                viewHolder.iv_image.setVisibility(View.GONE);
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // On error only the spinner is hidden; cover and play icon stay hidden until
                // clearVideoView runs.
                viewHolder.pb_loading.setVisibility(View.GONE);
                return false;
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touches unconsumed, so they pass on to the view's own
                // handling.
                return false;
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                return false;
            }
        });

    }

    /**
     * @Params : [viewHolder, plist]
     * @return : void
     * @Description : 图片
     */
    private void isImageView(final ViewHolder viewHolder, List<LiveContentEntity.PhotoEntity> plist) {
        // No pictures hides the image area, more than one fills the grid, and exactly one shows
        // the first picture large and tappable.
        viewHolder.iv_player.setVisibility(View.GONE);
        if (plist == null || (plist != null && plist.size() == 0)) {

            viewHolder.rl_img.setVisibility(View.GONE);
            viewHolder.myGridView.setVisibility(View.GONE);
        } else {
            if (plist.size() > 1) {
                viewHolder.rl_img.setVisibility(View.GONE);
                viewHolder.myGridView.setVisibility(View.VISIBLE);
                // A new grid adapter is made on each bind with this post's list.
                viewHolder.myGridView.setAdapter(new TravelIndexImgAdapter(context, plist));
            } else {
                viewHolder.rl_img.setVisibility(View.VISIBLE);
                viewHolder.iv_image.setVisibility(View.VISIBLE);

                viewHolder.iv_image.setEnabled(true);
                viewHolder.myGridView.setVisibility(View.GONE);
                // Only the first photo's tu is loaded; a one-item list never uses the grid.
                ImageLoader.getInstance().displayImage(plist.get(0).tu, viewHolder.iv_image, detailOptions);
            }
        }
    }

    /*
    * 图片点击定向
    * */
    private void imageClick(LiveContentEntity contentEntity,int position) {
        // The viewer data mixes this post's image lists, the tapped position and its text r with
        // zjyid, pn and like state taken from ZjyIndexDao, not from the post.
        ZjyIndexEntity indexEntity = ZjyIndexDao.getZjyIndexEntity();
        ImageInfoEntity entity = new ImageInfoEntity(contentEntity.imgList, contentEntity.timgList,position, contentEntity.r, indexEntity.zjyid, indexEntity.pn, indexEntity.isLike(context));
        Message mes = handler.obtainMessage();
        mes.obj = entity;
        mes.what = IMAGEVIEW;
        handler.sendMessage(mes);
    }

    /*
    * 地址点击定向
    * */
    private void addressClick(View view, final String gps, final String loc) {
        // Replaces any earlier listener on the view, so a recycled row reports this row's gps and
        // loc; the tapped view itself goes as obj.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message mes = handler.obtainMessage();
                mes.obj = v;
                mes.what = VIEWCHANGE;
                Bundle data = new Bundle();
                data.putString("gps", gps);
                data.putString("loc", loc);
                mes.setData(data);
                handler.sendMessage(mes);
            }
        });
    }
}
