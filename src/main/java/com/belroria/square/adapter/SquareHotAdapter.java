/*
 * Binds a list of square posts to recycled row views, showing a picture post as a single image or
 * a grid and a video post as a thumbnail that can play inline. Click listeners from setListener
 * and the grid record the tapped post and its view in shared "select" fields. The asynchronous
 * replies that reach mHandler, and the public changeView, then update that post's like count,
 * follow icon or comment count through those fields. Only one inline video exists at a time:
 * getView and initVideoView both call clearVideoView first, which restores the row that was
 * playing. clearView drops the adapter's references.
 */
package com.belroria.square.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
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
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.media.widget.VideoViewWithProgress;
import com.belroria.carinternet.mrocker.util.StringUtil;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.MyGridView;
import com.belroria.square.activity.FriendActivity;
import com.belroria.square.activity.SquareHotDetailActivity;
import com.belroria.square.activity.SquareShareActivity;
import com.belroria.square.dao.SquareFriendsDao;
import com.belroria.square.entity.DetailEntity;
import com.belroria.square.entity.ImageInfoEntity;
import com.belroria.square.entity.SquareFriends;
import com.belroria.square.entity.SquareHot;
import com.belroria.square.protocol.AttendProtocol;
import com.belroria.square.protocol.ChatProtocol;
import com.belroria.square.protocol.InteractionProtocol;
import com.belroria.square.view.RoundDisplayer;
import com.belroria.square.view.SquareChatDialog;
import com.belroria.zijiayou.util.DateUtils;
import com.belroria.zijiayou.util.DialogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

//模块：广场热门
public class SquareHotAdapter extends BaseAdapter {
    /**
     * Log tag for the getView trace.
     */
    private final static String TAG = "SquareHotAdapter";
    /**
     * Message what value sent to the outside handler when the user opens images; the receiver
     * reads an ImageInfoEntity from msg.obj.
     */
    public final static int IMAGEVIEW = 400; // 查看图片
    private Context mContext;
    /**
     * Backing list. addData appends to it and clearView clears and drops it; every index-based
     * method reads it directly.
     */
    private List<SquareHot> listHot;
    private Drawable drawableRed;        //点赞图标
    private Drawable drawableGray;        //点赞图标
    /**
     * Outside handler that receives IMAGEVIEW messages; null after clearView, in which case
     * callBackData sends nothing.
     */
    private Handler handler;
    private Drawable defBackground;
    private DisplayImageOptions detailOptions;
    private DisplayImageOptions headOptions;
    /**
     * The post that the latest click, image open or like reply refers to; mHandler and changeView
     * update this object, so it must be set before they run.
     */
    private SquareHot selectHot;                //点赞按钮被点击那个热门项目
    /**
     * Like-count view of the row in selectHot; getView stores it in each row's ll_like and one_pic
     * tags so a click can find it.
     */
    private TextView selectTvLike;            //点赞按钮点击后要修改的数字
    private TextView selectTvChat;            //聊天数量textView
    private ImageView selectImgFocus;        //关注图片
    /**
     * Holder of the row bound most recently by getView; clearView uses it to unhook listeners.
     */
    private ViewHolder currViewHolder;
    private SharedPreferences sharedPreferences;
    /**
     * Current user's id as text, or empty when nobody is logged in; it prefixes the per-user like
     * keys in the "hot_like" preferences and is compared with each post's uid.
     */
    private String userid;
    //视频播放
    private ImageView selectImgVideo;            //视频图片
    private ImageView selectImgPlay;            //视频播放按钮
    private ProgressBar selectPb_loading;        //进度条
    private TextView selectError;                //视频播放错误文字提示
    /**
     * Set by the player's error listener and cleared on prepare or retry; a touch on the video
     * restarts playback only while it is true.
     */
    private boolean isError;                    //标记是否播放视频出现错误
    private RelativeLayout rl_video;            //视频播放父控件
    private VideoViewWithProgress videoView;    //播放视频的控件

    public SquareHotAdapter(Context context, List<SquareHot> listHot, Handler handler) {
        this.mContext = context;
        this.listHot = listHot;
        this.handler = handler;

        // UserDao.getUser() is called twice, once to test for null and once to read userid.
        if (UserDao.getUser() != null) {
            userid = UserDao.getUser().userid + "";
        } else {
            userid = "";
        }
        // Like state lives in this preferences file under the key userid + post id + "is_like";
        // getView reads it and the like-success paths write true.
        sharedPreferences = context.getSharedPreferences("hot_like", Context.MODE_PRIVATE);

        drawableRed = context.getResources().getDrawable(R.drawable.square_like_select);
        // Compound drawables only draw with bounds set, so both like icons get their natural size
        // here and are reused for every row.
        drawableRed.setBounds(0, 0, drawableRed.getMinimumWidth(), drawableRed.getMinimumHeight());
        drawableGray = context.getResources().getDrawable(R.drawable.like_gray);
        drawableGray.setBounds(0, 0, drawableGray.getMinimumWidth(), drawableGray.getMinimumHeight());
        defBackground = context.getResources().getDrawable(R.drawable.square_travel_gallery_pic_default);

        Drawable iconDrawable = context.getResources().getDrawable(R.drawable.square_vector);
        // Avatar options: the same vector drawable stands in while loading, for an empty URI and
        // on failure, with RGB_565 to halve memory and a RoundDisplayer for the shape.
        headOptions = new DisplayImageOptions.Builder().showImageOnLoading(iconDrawable).
                showImageForEmptyUri(iconDrawable).showImageOnFail(iconDrawable).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new RoundDisplayer(0)).build();
        // Post image options use the default gallery picture as the placeholder and keep full
        // ARGB_8888 colour.
        detailOptions = new DisplayImageOptions.Builder().showImageOnLoading(defBackground).
                showImageForEmptyUri(defBackground).showImageOnFail(defBackground).bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    @Override
    public int getCount() {
        // A null or empty list both report zero rows.
        return listHot != null && listHot.size() > 0 ? listHot.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null when the list is null or empty; otherwise get(i) throws for an index out of
        // range.
        return (listHot != null && listHot.size() > 0) ? listHot.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so ids change when rows are added or removed.
        return i;
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged; the caller must do that.
     */
    public void reloadData(List<SquareHot> list) {
        listHot = list;
    }

    /**
     * Merges the next page into the list by editing the caller's list in place and then appending
     * what is left. For each existing post, the loop walks the new list backwards so removals
     * don't shift indexes it has yet to visit. It removes entries with the same id and type, and
     * also any entry whose top is 0. Example: listHot holds (id "a", type 1); the new list is
     * [(a,1,top 1),(b,1,top 0),(c,2,top 1)]. Walking back, c is kept, b is dropped for top 0 and a
     * is dropped as a duplicate, so only c is appended. If listHot is empty, the outer loop never
     * runs and nothing is filtered.
     */
    public List<SquareHot> addData(List<SquareHot> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < listHot.size(); i++) {
                String id = listHot.get(i).id;
                int type = listHot.get(i).type;
                for (int j = list.size() - 1; j >= 0; j--) {
                    if (list.get(j).id.equals(id) && list.get(j).type == type) {
                        list.remove(j);
                    } else if (list.get(j).top == 0) {
                        list.remove(j);
                    }
                }
            }
            listHot.addAll(list);
        }
        // Returns the same list object the adapter holds, not a copy.
        return listHot;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Standard holder pattern: a view is inflated and its children are looked up only when no
        // recycled view is given, and the holder is cached in the view's tag.
        MyLog.d(TAG, "getView position:" + position);
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_square_hot, null);
            holder.img_vector = (ImageView) convertView.findViewById(R.id.img_vector);
            holder.img_forcus = (ImageView) convertView.findViewById(R.id.img_forcus);
            holder.img_video = (ImageView) convertView.findViewById(R.id.video_img);
            holder.img_play = (ImageView) convertView.findViewById(R.id.video_play);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_video = (TextView) convertView.findViewById(R.id.video_tv);
            holder.tv_like_num = (TextView) convertView.findViewById(R.id.tv_like_num);
            holder.tv_chat_num = (TextView) convertView.findViewById(R.id.tv_chat_num);
            holder.myGridView = (MyGridView) convertView.findViewById(R.id.mygridview);
            holder.ll_video = (RelativeLayout) convertView.findViewById(R.id.ll_video);
            holder.ll_picture = (LinearLayout) convertView.findViewById(R.id.ll_picture);
            holder.ll_top = (LinearLayout) convertView.findViewById(R.id.ll_top);
            holder.pb_loading = (ProgressBar) convertView.findViewById(R.id.pb_loading);
            holder.rl_videoView = (RelativeLayout) convertView.findViewById(R.id.rl_videoView);
            holder.tv_error = (TextView) convertView.findViewById(R.id.tv_error);
            holder.ll_like = (LinearLayout) convertView.findViewById(R.id.ll_like);
            holder.ll_chat = (LinearLayout) convertView.findViewById(R.id.ll_chat);
            holder.ll_share = (LinearLayout) convertView.findViewById(R.id.ll_share);
            holder.one_pic = (ImageView) convertView.findViewById(R.id.one_pic);
            holder.ll_userInfo = (LinearLayout) convertView.findViewById(R.id.ll_userInfo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //清空原来的播放器，对应topic控件

        clearVideoView();
        // Only the most recently bound holder is kept.
        currViewHolder = holder;
        // Recycled rows still show the previous post's images; clearing them first keeps stale
        // pictures from flashing before ImageLoader finishes.
        holder.img_video.setImageDrawable(null);
        holder.one_pic.setImageDrawable(null);
        holder.img_vector.setImageDrawable(null);

        final SquareHot hot = listHot.get(position);

        ImageLoader.getInstance().displayImage(hot.img_vector, holder.img_vector, headOptions);
        // The follow icon is hidden on the user's own posts; uid is compared as a string with the
        // stored userid.
        if (hot.uid.equals(userid)) {
            holder.img_forcus.setVisibility(View.GONE);                //自己的头像不显示关注
        } else {
            holder.img_forcus.setVisibility(View.VISIBLE);
        }
        //查询是否点赞关注
        boolean isFocus = SquareFriendsDao.isFocus(hot.uid);
        // Like state is re-read from preferences on every bind, overwriting hot.like. For userid
        // "12" and post id "345", the key is "12345is_like".
        hot.like = sharedPreferences.getBoolean(userid + hot.id + "is_like", false);
        if (isFocus) {
            hot.forcus = true;
            holder.img_forcus.setImageResource(R.drawable.square_forcus);
        } else {
            hot.forcus = false;
            holder.img_forcus.setImageResource(R.drawable.square_no_forcus);
        }
        if (hot.like) {                    //是否已赞
            holder.tv_like_num.setCompoundDrawables(drawableRed, null, null, null);
        } else {
            holder.tv_like_num.setCompoundDrawables(drawableGray, null, null, null);
        }

        holder.tv_name.setText(hot.name);
        try {
            // If the date text can't be parsed, the raw time string is shown instead.
            holder.tv_time.setText(DateUtils.getChatTime(new SimpleDateFormat("yyyy-MM-dd"), hot.time, 6));
        } catch (ParseException e) {
            holder.tv_time.setText(hot.time);
        }
        holder.tv_like_num.setText("赞 " + hot.like_num);
        // Concatenating with "" turns the numeric count into text; passing an int to setText would
        // be read as a resource id.
        holder.tv_chat_num.setText(hot.chat_num + "");

        final List<DetailEntity> detailEntityList = hot.detailEntityList;
        // Posts whose type is neither TYPE_PICTURE nor TYPE_VIDEO keep whatever visibility the
        // recycled view had.
        if (hot.type == SquareHot.TYPE_PICTURE) {
            holder.ll_video.setVisibility(View.GONE);
            holder.ll_picture.setVisibility(View.VISIBLE);

            if (StringUtil.isEmpty(hot.content)) {
                holder.tv_content.setVisibility(View.GONE);
            } else {
                holder.tv_content.setVisibility(View.VISIBLE);
                holder.tv_content.setText(hot.content);
            }
            // With picnum 1 the first entry's thumbnail is shown large in one_pic; any other
            // count, including 0, uses the grid with a new SquareHotImgAdapter each bind.
            if (hot.picnum == 1) {
                holder.one_pic.setVisibility(View.VISIBLE);
                holder.myGridView.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(detailEntityList.get(0).thumb, holder.one_pic, detailOptions);
            } else {
                holder.one_pic.setVisibility(View.GONE);
                holder.myGridView.setVisibility(View.VISIBLE);
                holder.myGridView.setAdapter(new SquareHotImgAdapter(mContext, detailEntityList));
            }
        } else if (hot.type == SquareHot.TYPE_VIDEO) {        //视频
            holder.tv_content.setVisibility(View.GONE);
            // A video post needs at least one DetailEntity; its thumb is the poster image and its
            // url is what plays.
            final DetailEntity detail = detailEntityList.get(0);
            holder.ll_video.setVisibility(View.VISIBLE);
            holder.ll_picture.setVisibility(View.GONE);
            holder.tv_video.setText(hot.content);
            // A recycled row may have been the playing one, so the thumbnail and play button are
            // made visible and the spinner is hidden.
            holder.img_video.setVisibility(View.VISIBLE);
            holder.img_play.setVisibility(View.VISIBLE);
            holder.pb_loading.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(detail.thumb, holder.img_video, detailOptions);
        }

        setListener(holder.img_forcus, hot);
        // The tag carries the row's like-count view so the shared click listener can record it in
        // selectTvLike; the chat and one_pic tags work the same way.
        holder.ll_like.setTag(holder.tv_like_num);
        setListener(holder.ll_like, hot);
        holder.ll_chat.setTag(holder.tv_chat_num);
        setListener(holder.ll_chat, hot);
        setListener(holder.img_vector, hot);
        setListener(holder.ll_share, hot);
        setListener(holder.ll_top, hot);
        setListener(holder.ll_userInfo, hot);
        //一张图片，直接显示到内容中
        holder.one_pic.setTag(holder.tv_like_num);
        setListener(holder.one_pic, hot);
        //多张图片后gridView的item点击事件

        holder.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                callBackData(hot, position);
                selectTvLike = holder.tv_like_num;
            }
        });

        //播放视频
        holder.img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Car Wi-Fi and mobile data both ask for confirmation first, with a different
                // message for each. On any other network the video plays at once. "No" dismisses
                // the dialog without playing.
                if (ObdEntity.isCarWifi() || CommonUtils.isMobileNetWork(mContext)) {    //当前为非wifi
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light_Dialog));
                    builder.setTitle(mContext.getString(R.string.square_video_play_title));

                    if (ObdEntity.isCarWifi()) {
                        builder.setMessage(mContext.getString(R.string.square_video_car_wifi));        //跟车联网
                    } else {    //手机流量
                        builder.setMessage(mContext.getString(R.string.square_video_flow));
                    }
                    builder.setNegativeButton(mContext.getString(R.string.square_video_play_no), null);    //不播放
                    builder.setPositiveButton(mContext.getString(R.string.square_video_play_yes), new DialogInterface.OnClickListener() {    //播放
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            initVideoView(holder, hot.detailEntityList.get(0).url);
                        }
                    });
                    builder.create().show();
                } else {    //当前为wifi
                    initVideoView(holder, hot.detailEntityList.get(0).url);
                }
            }
        });
        return convertView;
    }

    /**
     * 清空原来的播放器，对应topic控件
     */
    private void clearVideoView() {
        // Does nothing unless a video is active. Otherwise it stops and detaches the player, shows
        // the thumbnail and play button again, hides the spinner and error text on that row, and
        // forgets all of them.
        if (videoView != null) {
            videoView.stopPlayback();
            rl_video.removeView(videoView);
            if (selectImgVideo != null) {
                selectImgVideo.setVisibility(View.VISIBLE);
            }
            if (selectImgPlay != null) {
                selectImgPlay.setVisibility(View.VISIBLE);
            }
            if (selectPb_loading != null) {
                selectPb_loading.setVisibility(View.GONE);
            }
            if (selectError != null) {
                selectError.setVisibility(View.GONE);
            }
            selectError = null;
            selectImgVideo = null;
            selectImgPlay = null;
            selectPb_loading = null;
            rl_video = null;
            videoView = null;
        }
    }

    /**
     * 查看图片
     */
    private void callBackData(SquareHot hot, int position) {
        // Builds parallel lists of full-size URLs and thumbnails in the post's order, so the
        // viewer's index matches the grid position (one_pic passes 0).
        List<DetailEntity> detailEntityList = hot.detailEntityList;
        ArrayList<String> list = new ArrayList<String>();
        ArrayList<String> listThumb = new ArrayList<String>();
        for (int i = 0; i < detailEntityList.size(); i++) {
            list.add(detailEntityList.get(i).url);
            listThumb.add(detailEntityList.get(i).thumb);
        }
        // The like flag and count travel with the images, so the viewer can show whether the post
        // is already liked.
        ImageInfoEntity infoEntity = new ImageInfoEntity(list, listThumb, position, hot.content, hot.id, hot.like_num, hot.like);
        // With no outside handler, nothing opens, but selectHot is still set.
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.obj = infoEntity;
            message.what = IMAGEVIEW;
            handler.sendMessage(message);
        }
        selectHot = hot;            //手动添加点赞数量
    }

    /**
     * One listener per view, choosing its action by view id, so each id below must match a view
     * that getView passes in. Each click first makes this row's post the current selectHot.
     */
    private void setListener(View view, final SquareHot hot) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectHot = hot;            //保存要更改点赞数量的那个热门
                switch (v.getId()) {
                    case R.id.img_vector:
                    case R.id.ll_userInfo:
                        //进入个人中心
                        Intent intent = new Intent(mContext, FriendActivity.class);
                        intent.putExtra("uid", selectHot.uid);
                        mContext.startActivity(intent);
                        break;
                    case R.id.ll_top:
                        Intent intent2 = new Intent(mContext, SquareHotDetailActivity.class);
                        intent2.putExtra("data", selectHot);
                        mContext.startActivity(intent2);
                        break;
                    case R.id.ll_like:
                        // Liking needs a login, is skipped for a post already liked (there is no
                        // unlike), and needs a network connection.
                        if (!isLoginRemind()) {
                            selectTvLike = (TextView) v.getTag();
                            if (!selectHot.like) {
                                if (CommonUtils.hasNetWork(mContext)) {
                                    // The row's view and mHandler are captured now, because
                                    // selectHot and selectTvLike may point at another row by the
                                    // time the reply arrives.
                                    final TextView likeTv = selectTvLike;
                                    final Handler reply = mHandler;
                                    // The wrapper handler puts this tap's post and view back into
                                    // the shared fields before mHandler reads them; 2 is the
                                    // interaction code for a like.
                                    new InteractionProtocol(userid, hot.type, 2, hot.id, new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            // The reply marks the item this tap was for, even after
                                            // a click on another row.
                                            selectHot = hot;
                                            selectTvLike = likeTv;
                                            reply.handleMessage(msg);
                                        }
                                    }).execute();    //互动2：点赞
                                } else {
                                    ToastUtils.showStringToast(mContext, mContext.getString(R.string.square_list_no_network));
                                }
                            }
                        }
                        break;
                    case R.id.ll_chat:
                        if (!isLoginRemind()) {
                            // A post with no comments gets the comment dialog, whose result
                            // reaches mHandler as a ChatProtocol message; a post with comments
                            // opens the detail screen instead.
                            if (selectHot.chat_num == 0) {        //显示聊天弹框
                                selectTvChat = (TextView) v.getTag();
                                SquareChatDialog dialog = new SquareChatDialog(mContext, selectHot, mHandler);
                                dialog.builder();
                                dialog.show();
                            } else {        //跳到详情页
                                Intent intent1 = new Intent(mContext, SquareHotDetailActivity.class);
                                intent1.putExtra("data", selectHot);
                                mContext.startActivity(intent1);
                            }
                        }
                        break;
                    case R.id.ll_share:
                        //跳到分享页面
                        Intent shareIntent = new Intent(mContext, SquareShareActivity.class);
                        shareIntent.putExtra("id", selectHot.id);
                        shareIntent.putExtra("type", selectHot.type);
                        // The logo extra is added only when the post has one.
                        shareIntent.putExtra("url", selectHot.getUrl());
                        shareIntent.putExtra("CONTENT", selectHot.content);
                        if (selectHot.getShareLogo() != null) {
                            shareIntent.putExtra("LOGO_PATH", selectHot.getShareLogo());
                        }
                        mContext.startActivity(shareIntent);
                        break;
                    case R.id.one_pic:
                        // Records the row's like view before opening the image viewer, as the grid
                        // listener does.
                        selectTvLike = (TextView) v.getTag();
                        callBackData(selectHot, 0);
                        break;
                    case R.id.img_forcus:
                        if (!isLoginRemind()) {
                            // The tapped icon is stored so the AttendProtocol reply can change its
                            // picture; code 1 follows and 2 unfollows, chosen by the post's
                            // current forcus flag.
                            selectImgFocus = (ImageView) v;
                            if (CommonUtils.hasNetWork(mContext)) {
                                if (!selectHot.forcus) {
                                    new AttendProtocol(userid, selectHot.uid, 1, mHandler).execute();    //关注
                                } else {
                                    new AttendProtocol(userid, selectHot.uid, 2, mHandler).execute();    //取消关注
                                }
                            } else {
                                ToastUtils.showStringToast(mContext, mContext.getString(R.string.square_list_no_network));
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * 判断是否登录
     */
    private boolean isLoginRemind() {
        // Returns true after showing the login prompt when nobody is logged in; callers continue
        // only on false.
        boolean reminded = false;
        if (!UserDao.isLogin()) {
            DialogUtils.loginRemind(mContext, 6);
            reminded = true;
        }
        return reminded;
    }

    //点赞成功后修改点赞图标和数量
    public void changeView() {
        if (selectTvLike != null) {
            selectTvLike.setCompoundDrawables(drawableRed, null, null, null);
            selectTvLike.setText("赞 " + (selectHot.like_num + 1));
            selectHot.like = true;
            selectHot.like_num++;
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("hot_like", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(userid + selectHot.id + "is_like", true);
            editor.commit();
        }
    }

    //处理界面上的异步事务
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case InteractionProtocol.FAIL:
                    ToastUtils.showStringToast(mContext, mContext.getString(R.string.square_list_no_network));
                    break;
                case InteractionProtocol.SUCCESS: //点赞成功
                    // Same update as changeView: red icon, label from the count plus one, then
                    // flag, count and saved preference.
                    selectTvLike.setCompoundDrawables(drawableRed, null, null, null);
                    selectTvLike.setText("赞 " + (selectHot.like_num + 1));
                    selectHot.like = true;
                    selectHot.like_num++;
                    //存储状态
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(userid + selectHot.id + "is_like", true);
                    editor.commit();
                    break;

                case AttendProtocol.SUCCESS: //关注、取消关注成功
                    // msg.obj carries an Integer status. 1 and 3 mean followed, and the friend is
                    // saved with a timestamp. Any other value means unfollowed, and the friend row
                    // is deleted by uid.
                    int status = (int) msg.obj;
                    if (status == 1 || status == 3) {        //1：关注 3：互相关注
                        selectImgFocus.setImageResource(R.drawable.square_forcus);
                        selectHot.forcus = true;
                        SquareFriends friend = new SquareFriends("0", selectHot.uid, selectHot.name, selectHot.img_vector, DateUtil.getStringByMills(System.currentTimeMillis()), status);
                        SquareFriendsDao.addSquareFriends(friend);
                    } else {
                        selectImgFocus.setImageResource(R.drawable.square_no_forcus);
                        selectHot.forcus = false;
                        SquareFriendsDao.delete(selectHot.uid);
                    }
                    // Rebinding lets every row by this author pick up the new follow state from
                    // SquareFriendsDao.
                    notifyDataSetChanged();
                    break;
                case ChatProtocol.SUCCESS:        //评论成功，界面处理
                    Intent intent = new Intent(mContext, SquareHotDetailActivity.class);
                    // The count is raised locally so the row and the detail screen show the new
                    // comment without a reload.
                    selectHot.chat_num++;
                    selectTvChat.setText(selectHot.chat_num + "");
                    intent.putExtra("data", selectHot);
                    mContext.startActivity(intent);
                    break;
                case ChatProtocol.FAIL:        //评论不成功提示操作
                    ToastUtils.showStringToast(mContext, mContext.getString(R.string.square_chat_fail));
                    break;
            }
        }
    };

    /**
     * Plays url inline in the given row, replacing any other playing row. The row's views are
     * stored in the select fields so clearVideoView can restore them later. The spinner stays
     * until prepare; the play button hides at once.
     */
    private void initVideoView(final ViewHolder viewHolder, final String play_url) {
        clearVideoView();
        viewHolder.pb_loading.setVisibility(View.VISIBLE);
        viewHolder.img_play.setVisibility(View.GONE);
        viewHolder.tv_error.setVisibility(View.GONE);
        rl_video = viewHolder.rl_videoView;
        selectImgVideo = viewHolder.img_video;
        selectImgPlay = viewHolder.img_play;
        selectPb_loading = viewHolder.pb_loading;
        selectError = viewHolder.tv_error;

        videoView = new VideoViewWithProgress(mContext);        //播放视频的控件
        // The new player fills rl_videoView and is added after start is called; the listeners
        // below are set after that.
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        videoView.setVideoPath(play_url);
        videoView.start();
        viewHolder.rl_videoView.addView(videoView);

        //准备播放
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Once prepared, the poster and spinner give way to the video, and any earlier
                // error is cleared.
                viewHolder.img_video.setVisibility(View.GONE);                        //视频截图
                viewHolder.pb_loading.setVisibility(View.GONE);                        //进度条
                isError = false;
            }
        });

		/*
		 * 播放完毕处理，重置状态
		 */
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // After playback ends, the player stays in the layout stopped, and the poster and
                // play button come back so the row looks idle.
                videoView.stopPlayback();
                viewHolder.img_video.setVisibility(View.VISIBLE);
                viewHolder.img_play.setVisibility(View.VISIBLE);
            }
        });

        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // The error text stays up and isError stays true until a touch restarts playback
                // or a prepare clears it.
                viewHolder.tv_error.setVisibility(View.VISIBLE);
                viewHolder.tv_error.setText(mContext.getResources().getString(R.string.square_video_error));
                isError = true;
                // Returns false, so the error is not reported to the player as handled.
                return false;
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch after an error hides the message and loads the same URL again; returning
                // false leaves the touch for other handlers.
                if (isError) {        //之前播放视频出错了，重新播放
                    selectError.setVisibility(View.GONE);
                    videoView.setVideoPath(play_url);
                    videoView.start();
                    isError = false;
                }
                return false;
            }
        });
    }

    /**
     * Caches one inflated row's child views so getView looks them up only once per row.
     */
    class ViewHolder {
        ImageView img_vector, img_forcus, img_video, img_play, one_pic;
        TextView tv_name, tv_time, tv_content, tv_video, tv_like_num, tv_chat_num, tv_error;
        LinearLayout ll_top, ll_like, ll_share, ll_chat, ll_picture, ll_userInfo;
        RelativeLayout ll_video, rl_videoView;
        MyGridView myGridView;
        ProgressBar pb_loading;        //进度条
    }

    /**
     * 把内存清掉
     */
    public void clearView() {
        mHandler = null;
        handler = null;
        detailOptions = null;
        headOptions = null;
        defBackground = null;
        drawableGray = null;
        drawableRed = null;
        if (currViewHolder != null) {
            listHot.clear();
            currViewHolder.img_vector.setImageDrawable(null);
            currViewHolder.ll_like.setTag(null);
            currViewHolder.ll_chat.setTag(null);
            currViewHolder.one_pic.setTag(null);
            currViewHolder.ll_top.setOnClickListener(null);
            currViewHolder.ll_chat.setOnClickListener(null);
            currViewHolder.ll_like.setOnClickListener(null);
            currViewHolder.ll_share.setOnClickListener(null);
            currViewHolder.ll_userInfo.setOnClickListener(null);
            currViewHolder.img_vector.setOnClickListener(null);
            currViewHolder.img_forcus.setOnClickListener(null);
            currViewHolder.one_pic.setOnClickListener(null);
            currViewHolder.img_play.setOnClickListener(null);
            currViewHolder.myGridView.setOnItemClickListener(null);

            currViewHolder = null;
            listHot = null;
        }
    }
}
