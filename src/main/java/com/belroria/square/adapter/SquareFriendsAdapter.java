/*
 * Binds a feed of posts, either pictures or a single video, into recycled list rows and handles
 * every action a row offers. getView fills a ViewHolder from one SquareHot, reads the like flag
 * from the "hot_like" preferences, and attaches a MyOnClickListener that dispatches on the clicked
 * view's id. Image taps post an IMAGEVIEW message to the owner's handler. Like and comment replies
 * come back on handlers that update the row, the item and the stored flag. At most one inline
 * VideoViewWithProgress exists at a time, tracked in fields. clearVideoView runs on every getView,
 * so any row rebind stops playback.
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
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.ActionSheetDialog;
import com.belroria.carinternet.view.MyGridView;
import com.belroria.square.activity.FriendActivity;
import com.belroria.square.activity.SquareHotDetailActivity;
import com.belroria.square.activity.SquareShareActivity;
import com.belroria.square.entity.DetailEntity;
import com.belroria.square.entity.ImageInfoEntity;
import com.belroria.square.entity.SquareHot;
import com.belroria.square.protocol.ChatProtocol;
import com.belroria.square.protocol.DelShareProtocol;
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

/**
 +------------------------------------------------------------------------------
 * 朋友圈
 +------------------------------------------------------------------------------
 */
public class SquareFriendsAdapter extends BaseAdapter  {
    private Context mContext;
    /**
     * When true, taps on a poster's name or avatar do not open FriendActivity.
     */
    private boolean isActivity = false;
    /**
     * The message `what` that image taps send to the owner's handler, with an ImageInfoEntity as
     * `obj`.
     */
    public static final int IMAGEVIEW = 400;
    private static final String TAG = "SquareFriendsAdapter";
    public static int currentIndex = -1;

    private List<SquareHot> listHot;

    private Drawable drawableRed;
    private Drawable drawableGray;
    private Drawable defBackground;
    private DisplayImageOptions options;
    private DisplayImageOptions headOptions;
    private Handler handler;
    /**
     * Set by the image tap listeners and read by changeView to mark the last tapped item as liked.
     */
    private ViewHolder currViewHolder;
    private SquareHot squareHot;

    /**
     * Decides whether rows show the delete action.
     */
    private boolean isSelf;
    /**
     * Forms the start of each like key in "hot_like", so like flags are kept apart per user; "0"
     * is used when no user is stored.
     */
    private String userid;

    private SharedPreferences sharedPreferences;
    private VideoViewWithProgress videoView;
    /**
     * Shared by the single active video; set by the error listener and cleared on prepare, it
     * tells the touch listener whether to retry.
     */
    private boolean isError;

    /**
     * `handler` is the owner's handler: it receives IMAGEVIEW messages and delete results. Like
     * and comment replies go to mHandler or a per-request handler instead.
     */
    public SquareFriendsAdapter(Context mContext, List<SquareHot> listHot, boolean isSelf, Handler handler) {
        this.mContext = mContext;
        this.listHot = listHot;
        this.handler = handler;
        this.isSelf = isSelf;
        if (UserDao.getUser() != null) {
            userid = UserDao.getUser().userid + "";
        } else {
            userid = "0";
        }
        sharedPreferences = mContext.getSharedPreferences("hot_like", Context.MODE_PRIVATE);

        drawableRed = mContext.getResources().getDrawable(R.drawable.square_like_select);
        // setCompoundDrawables draws nothing without bounds, so both like icons get their own
        // minimum size here, once, and are then reused by every row.
        drawableRed.setBounds(0, 0, drawableRed.getMinimumWidth(), drawableRed.getMinimumHeight());
        drawableGray = mContext.getResources().getDrawable(R.drawable.like_gray);
        drawableGray.setBounds(0, 0, drawableGray.getMinimumWidth(), drawableGray.getMinimumHeight());
        defBackground = mContext.getResources().getDrawable(R.drawable.square_travel_gallery_pic_default);

        Drawable headBg = mContext.getResources().getDrawable(R.drawable.square_vector);

        // Avatar options use the same placeholder for loading, empty URI and failure. RGB_565 uses
        // 2 bytes per pixel instead of the 4 used by ARGB_8888 for post images.
        headOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(headBg)
                .showImageForEmptyUri(headBg)
                .showImageOnFail(headBg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new RoundDisplayer(0))
                .build();

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defBackground)
                .showImageForEmptyUri(defBackground)
                .showImageOnFail(defBackground)
                .bitmapConfig(Bitmap.Config.ARGB_8888) // 设置图片的解码类型//
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片以如何的编码方式显示
                .build();
    }

    @Override
    public int getCount() {
        // Returns 0 for a null or empty list, so getView is never called without data.
        return listHot != null && listHot.size() > 0 ? listHot.size() : 0;
    }

    public void setIsActivity(boolean isActivity) {
        this.isActivity = isActivity;
    }

    /**
     * Swaps in a new list without notifying; the caller must call notifyDataSetChanged for the
     * list to redraw.
     */
    public void reloadData(List<SquareHot> listHot) {
        this.listHot = listHot;
    }

    /**
     * Removes from addList every entry whose id and type both match an item already shown, then
     * appends the rest and returns the same listHot instance. addList is changed in place. listHot
     * and every id in addList must be non-null. Duplicates inside addList itself are kept.
     * Example: shown items (a,1),(b,2) and incoming (b,2),(b,1),(c,1) give (b,1),(c,1) appended.
     */
    public List<SquareHot> addData(List<SquareHot> addList) {
        if (addList != null && addList.size() > 0) {
            for (int i = 0; i < this.listHot.size(); i++) {
                String id = listHot.get(i).id;
                int type = listHot.get(i).type;
                // Walks addList from its end so a removal does not shift the index of entries not
                // yet checked.
                for (int j = addList.size() - 1; j >= 0; j--) {
                    if (addList.get(j).id.equals(id) && addList.get(j).type == type) {
                        //去除相同的数据
                        addList.remove(j);
                    }
                }
            }
            this.listHot.addAll(addList);
        }
        return listHot;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an empty list; otherwise position must lie within the list.
        return listHot != null && listHot.size() > 0 ? listHot.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ViewHolder viewHolder;
        // The row view and its holder are created only once; recycled rows reuse the holder stored
        // in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_square_friends, null);
            viewHolder.img_vector = (ImageView) convertView
                    .findViewById(R.id.img_vector);
            viewHolder.img_like = (ImageView) convertView
                    .findViewById(R.id.img_like);
            viewHolder.img_video = (ImageView) convertView
                    .findViewById(R.id.video_img);
            viewHolder.img_play = (ImageView) convertView
                    .findViewById(R.id.video_play);
            viewHolder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            viewHolder.tv_time = (TextView) convertView
                    .findViewById(R.id.tv_time);
            viewHolder.tv_content = (TextView) convertView
                    .findViewById(R.id.tv_content);
            viewHolder.tv_video = (TextView) convertView
                    .findViewById(R.id.video_tv);
            viewHolder.tv_like_num = (TextView) convertView
                    .findViewById(R.id.tv_like_num);
            viewHolder.tv_chat_num = (TextView) convertView
                    .findViewById(R.id.tv_chat_num);
            viewHolder.myGridView = (MyGridView) convertView
                    .findViewById(R.id.mygridview);
            viewHolder.ll_video = (RelativeLayout) convertView
                    .findViewById(R.id.ll_video);
            viewHolder.ll_picture = (LinearLayout) convertView
                    .findViewById(R.id.ll_picture);
            viewHolder.ll_top = (LinearLayout) convertView
                    .findViewById(R.id.ll_top);
            viewHolder.pb_loading = (ProgressBar) convertView
                    .findViewById(R.id.pb_loading);
            viewHolder.tv_error = (TextView) convertView
                    .findViewById(R.id.tv_error);
            viewHolder.ll_like = (LinearLayout) convertView
                    .findViewById(R.id.ll_like);
            viewHolder.ll_chat = (LinearLayout) convertView
                    .findViewById(R.id.ll_chat);
            viewHolder.ll_share = (LinearLayout) convertView
                    .findViewById(R.id.ll_share);
            viewHolder.one_pic = (ImageView) convertView
                    .findViewById(R.id.one_pic);
            viewHolder.tv_delete = (TextView) convertView
                    .findViewById(R.id.tv_delete);
            viewHolder.rl_videoView = (RelativeLayout) convertView
                    .findViewById(R.id.rl_videoView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rebinding any row ends the inline video, because the recycled row may be the one hosting
        // it.
        clearVideoView();

        // Cleared before loading so a recycled row never briefly shows the previous post's image.
        viewHolder.img_video.setImageDrawable(null);
        viewHolder.one_pic.setImageDrawable(null);

        final SquareHot hot = listHot.get(position);
        // markLiked compares against this to tell whether the row still shows the item a like
        // reply refers to.
        viewHolder.boundHot = hot;

        ImageLoader.getInstance().displayImage(hot.img_vector, viewHolder.img_vector, headOptions);

        // The stored flag overrides the item's own like field on every bind. Example: userid "12"
        // and id "345" read key "12345is_like", defaulting to false.
        hot.like = sharedPreferences.getBoolean(userid + hot.id + "is_like", false);

        if (hot.like) {
            viewHolder.tv_like_num.setCompoundDrawables(drawableRed, null, null, null);
        } else {
            viewHolder.tv_like_num.setCompoundDrawables(drawableGray, null, null, null);
        }

        // Sets the visibility in both branches because a recycled row may keep the other state.
        if (isSelf) {
            viewHolder.tv_delete.setVisibility(View.VISIBLE);
            viewHolder.tv_delete.setOnClickListener(new MyOnClickListener(hot, viewHolder, position, mHandler));
        } else {
            viewHolder.tv_delete.setVisibility(View.GONE);
        }
        try {
            // When the time string cannot be parsed, the raw string is shown unchanged.
            viewHolder.tv_time.setText(DateUtils.getChatTime(new SimpleDateFormat("yyyy-MM-dd"), hot.time, 6));

        } catch (ParseException e) {
            viewHolder.tv_time.setText(hot.time);
            e.printStackTrace();
        }
        viewHolder.tv_name.setText(hot.name);
        viewHolder.tv_like_num.setText("赞 " + hot.like_num);
        viewHolder.tv_chat_num.setText(hot.chat_num + "");

        final List<DetailEntity> detailEntityList = hot.detailEntityList;
        //热门图片
        if (hot.type == SquareHot.TYPE_PICTURE) {
            viewHolder.ll_video.setVisibility(View.GONE);

            viewHolder.ll_picture.setVisibility(View.VISIBLE);

            if (StringUtil.isEmpty(hot.content)) {
                viewHolder.tv_content.setVisibility(View.GONE);
            } else {
                viewHolder.tv_content.setVisibility(View.VISIBLE);
                viewHolder.tv_content.setText(hot.content);

            }

            //单独图片
            if (hot.picnum == 1) {
                viewHolder.one_pic.setVisibility(View.VISIBLE);
                viewHolder.myGridView.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(detailEntityList.get(0).thumb, viewHolder.one_pic, options);

            } else {
                //多张图片
                viewHolder.one_pic.setVisibility(View.GONE);
                viewHolder.myGridView.setVisibility(View.VISIBLE);
                viewHolder.myGridView.setAdapter(new SquareHotImgAdapter(
                        mContext, detailEntityList));
            }
        } else {
            //热门视频
            viewHolder.tv_content.setVisibility(View.GONE);
            // A video post takes its thumbnail and, on play, its URL from the first detail entry,
            // so detailEntityList must hold at least one entry.
            DetailEntity detail = detailEntityList.get(0);
            viewHolder.ll_video.setVisibility(View.VISIBLE);

            viewHolder.ll_picture.setVisibility(View.GONE);

            viewHolder.tv_video.setText(hot.content);

            ImageLoader.getInstance().displayImage(detail.thumb, viewHolder.img_video, options);

            // Resets the thumbnail, play button, spinner and error label, since a recycled row may
            // still show the playback state of an earlier video.
            viewHolder.img_video.setVisibility(View.VISIBLE);

            viewHolder.img_play.setVisibility(View.VISIBLE);

            viewHolder.pb_loading.setVisibility(View.GONE);

            viewHolder.tv_error.setVisibility(View.GONE);
        }

        // Each of these views gets its own listener holding this bind's item and holder; onClick
        // tells them apart by view id.
        viewHolder.tv_name.setOnClickListener(new MyOnClickListener(hot, viewHolder, position, mHandler));

        viewHolder.img_vector.setOnClickListener(new MyOnClickListener(hot, viewHolder, position, mHandler));

        viewHolder.ll_like.setOnClickListener(new MyOnClickListener(hot, viewHolder, position, mHandler));

        viewHolder.ll_chat.setOnClickListener(new MyOnClickListener(hot, viewHolder, position, mHandler));

        viewHolder.ll_share.setOnClickListener(new MyOnClickListener(hot, viewHolder, position, mHandler));

        viewHolder.ll_top.setOnClickListener(new MyOnClickListener(hot, viewHolder, position, mHandler));

        // Captured for the listeners below, which run after getView returns.
        final ViewHolder holder = viewHolder;
        // 设置图片点击事件
        viewHolder.one_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> list = new ArrayList<String>();
                ArrayList<String> listThumb = new ArrayList<String>();
                // Sends a one-image list with start index 0, along with the text, id and like
                // state, so the viewer can show and like the post.
                list.add(detailEntityList.get(0).url);
                listThumb.add(detailEntityList.get(0).thumb);
                ImageInfoEntity infoEntity = new ImageInfoEntity(list, listThumb, 0,
                        hot.content, hot.id, hot.like_num, hot.like);
                Message message = handler.obtainMessage();
                message.obj = infoEntity;
                message.what = IMAGEVIEW;
                handler.sendMessage(message);
                // Remembered so that a later changeView call marks this item and row as liked.
                currViewHolder = holder;
                squareHot = hot;
            }
        });

        viewHolder.myGridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // `position` here is the tapped grid cell, which shadows the row position; it
                    // becomes the viewer's start index over all of the post's images.
                    public void onItemClick(AdapterView<?> parent, View v,
                                            int position, long id) {
                        ArrayList<String> list = new ArrayList<String>();
                        ArrayList<String> listThumb = new ArrayList<String>();
                        for (int i = 0; i < detailEntityList.size(); i++) {
                            list.add(detailEntityList.get(i).url);
                            listThumb.add(detailEntityList.get(i).thumb);
                        }
                        ImageInfoEntity infoEntity = new ImageInfoEntity(list, listThumb, position,
                                hot.content, hot.id, hot.like_num, hot.like);

                        Message message = handler.obtainMessage();
                        message.obj = infoEntity;
                        message.what = IMAGEVIEW;
                        handler.sendMessage(message);

                        currViewHolder = holder;
                        squareHot = hot;
                    }
                });

        viewHolder.img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On car Wi-Fi or mobile data, playback waits for confirmation and the message is
                // chosen with car Wi-Fi checked first. Declining does nothing. On other networks
                // the video starts at once.
                if (ObdEntity.isCarWifi() || CommonUtils.isMobileNetWork(mContext)) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                            new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light_Dialog));
                    builder.setTitle(mContext.getString(R.string.square_video_play_title));
                    if (ObdEntity.isCarWifi()) {
                        builder.setMessage(mContext.getString(R.string.square_video_car_wifi));
                    } else {
                        builder.setMessage(mContext.getString(R.string.square_video_flow));
                    }
                    builder.setNegativeButton(mContext.getString(R.string.square_video_play_no), null);
                    builder.setPositiveButton(mContext.getString(R.string.square_video_play_yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    initVideoView(holder, hot.detailEntityList.get(0).url);
                                }
                            });
                    builder.create().show();
                } else {
                    initVideoView(holder, hot.detailEntityList.get(0).url);
                }
            }
        });

        return convertView;
    }

    /**
     * Applies a like to the item and row from the last image tap. The text shows like_num + 1
     * before the count is incremented, so both match. Example: 4 becomes "赞 5" and like_num 5. The
     * row is updated even if it has since been rebound to another item.
     */
    public void changeView() {
        if (currViewHolder != null) {
            currViewHolder.tv_like_num.setCompoundDrawables(drawableRed, null, null, null);
            currViewHolder.tv_like_num.setText("赞 " + (squareHot.like_num + 1));
            squareHot.like = true;
            squareHot.like_num++;

            SharedPreferences.Editor editor = mContext.getSharedPreferences("hot_like", Context.MODE_PRIVATE).edit();
            editor.putBoolean(userid + squareHot.id + "is_like", true);
            editor.commit();
        }
    }

    /**
     * Returns true, after showing the login prompt, when no user is logged in; callers go on only
     * on false.
     */
    private boolean isLoginRemind() {
        boolean reminded = false;
        if (!UserDao.isLogin()) {
            DialogUtils.loginRemind(mContext, 6);
            reminded = true;
        }
        return reminded;
    }

    /**
     * A single listener class serves every row action, choosing the action by the clicked view's
     * id.
     */
    class MyOnClickListener implements View.OnClickListener {
        private Handler mHandler;
        private ViewHolder viewHolder;
        private SquareHot hot;
        private int postion;

        public MyOnClickListener(SquareHot hot, ViewHolder viewHolder, int postion, Handler handler) {
            this.hot = hot;
            this.viewHolder = viewHolder;
            this.postion = postion;
            // Given the adapter's mHandler, which receives like failures and comment replies.
            this.mHandler = handler;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_name:
                case R.id.img_vector:
                    if (!isActivity) {
                        Intent intent = new Intent(mContext,
                                FriendActivity.class);
                        intent.putExtra("uid", hot.uid);
                        mContext.startActivity(intent);
                    }
                    break;
                case R.id.tv_delete:
                    // The action sheet cannot be dismissed by touching outside it. Confirming
                    // sends DelShareProtocol with the current user's id and the item, and its
                    // reply goes to the owner's handler, not to mHandler.
                    new ActionSheetDialog(mContext).builder().setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .addSheetItem(mContext.getResources().getString(R.string.ok_del),
                                    ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            new DelShareProtocol(UserDao.getUser().userid + "", "token", hot, handler).execute();

                                        }
                                    }).show();
                    break;
                case R.id.ll_top:
                    Intent intent = new Intent(mContext, SquareHotDetailActivity.class);
                    // The item itself travels as the "data" extra to the detail screen.
                    intent.putExtra("data", hot);
                    mContext.startActivity(intent);
                    break;
                case R.id.ll_like:
                    if (!isLoginRemind()) {
                        // The reply handler below keeps this request's row and item, so a later
                        // click on another row does not change which item the reply marks.
                        selectViewHolder = viewHolder;
                        selectHot = hot;
                        // An item already liked only shows a toast, and with no network no request
                        // is sent, so each item is liked at most once per user.
                        if (!hot.like) {
                            if (CommonUtils.hasNetWork(mContext)) {
                                final SquareHot likeHot = hot;
                                final ViewHolder likeHolder = viewHolder;
                                // SUCCESS from this request is handled here by markLiked with the
                                // captured item and holder. Any other reply falls through to
                                // mHandler, which shows the failure toast.
                                Handler likeHandler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        if (msg.what == InteractionProtocol.SUCCESS) {
                                            markLiked(likeHot, likeHolder);
                                        } else {
                                            mHandler.handleMessage(msg);
                                        }
                                    }
                                };
                                InteractionProtocol interactionProtocol = new InteractionProtocol(userid, hot.type, 2, hot.id, likeHandler);
                                interactionProtocol.execute();
                            } else {
                                ToastUtils.showStringToast(mContext, mContext.getString(R.string.square_list_no_network));
                            }
                        } else {
                            ToastUtils.showStringToast(mContext, mContext.getString(R.string.square_hot_is_like));
                        }
                    }
                    break;
                case R.id.ll_chat:
                    if (!isLoginRemind()) {
                        // mHandler's comment success case reads these fields, so they must be set
                        // before the dialog or request can reply.
                        selectViewHolder = viewHolder;
                        selectHot = hot;

                        // With no comments yet, a comment dialog opens here whose replies go to
                        // mHandler; otherwise the detail screen opens to show the existing
                        // comments.
                        if (selectHot.chat_num == 0) {
                            SquareChatDialog squareChatDialog = new SquareChatDialog(mContext, selectHot, mHandler);
                            squareChatDialog.builder();
                            squareChatDialog.show();
                        } else {
                            Intent intent1 = new Intent(mContext, SquareHotDetailActivity.class);
                            intent1.putExtra("data", selectHot);
                            mContext.startActivity(intent1);
                        }
                    }
                    break;
                case R.id.ll_share:
                    Intent shareIntent = new Intent(mContext, SquareShareActivity.class);
                    shareIntent.putExtra("id", hot.id);
                    shareIntent.putExtra("type", hot.type);
                    shareIntent.putExtra("url", hot.getUrl());
                    shareIntent.putExtra("CONTENT", hot.content);
                    // The logo path extra is added only when the item has one.
                    if (hot.getShareLogo() != null) {
                        shareIntent.putExtra("LOGO_PATH", hot.getShareLogo());
                    }
                    mContext.startActivity(shareIntent);
                    break;
            }
        }
    }

    /**
     * The item and row of the last like or comment tap, read by mHandler; they stay null until
     * such a tap.
     */
    private SquareHot selectHot;
    private ViewHolder selectViewHolder;

    /**
     * Updates the row only if the holder still shows this item, because holders are recycled.
     * Example: a like sent for A from row H, with H rebound to B before the reply, leaves H
     * untouched. A's flag, its count and the stored key are updated in all cases.
     */
    private void markLiked(SquareHot item, ViewHolder holder) {
        if (holder != null && holder.boundHot == item) {
            holder.tv_like_num.setCompoundDrawables(drawableRed, null, null, null);
            holder.tv_like_num.setText("赞 " + (item.like_num + 1));
        }
        item.like = true;
        item.like_num++;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(userid + item.id + "is_like", true);
        editor.commit();
    }


    /**
     * Replies for the last like or comment tap. The case labels for the two protocols must hold
     * distinct values for this switch to compile. Like successes from the ll_like path never
     * arrive here, because their own handler consumes them.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 点赞成功
                case InteractionProtocol.SUCCESS:
                    // Marks selectHot as liked and shows like_num + 1 before incrementing, the
                    // same steps as markLiked but without checking whether the row was rebound.
                    selectViewHolder.tv_like_num.setCompoundDrawables(drawableRed, null, null, null);
                    selectViewHolder.tv_like_num.setText("赞 " + (selectHot.like_num + 1));

                    selectHot.like = true;
                    selectHot.like_num++;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(userid + selectHot.id + "is_like", true);
                    editor.commit();
                    break;
                // 点赞失败
                case InteractionProtocol.FAIL:
                    ToastUtils.showStringToast(mContext, mContext.getString(R.string.square_list_no_network));
                    break;
                // 评论成功
                case ChatProtocol.SUCCESS:
                    Intent intent = new Intent(mContext, SquareHotDetailActivity.class);
                    // The count is raised before the row text is set and before the item is passed
                    // to the detail screen, so both show the new comment.
                    selectHot.chat_num++;
                    selectViewHolder.tv_chat_num.setText(selectHot.chat_num + "");
                    intent.putExtra("data", selectHot);
                    mContext.startActivity(intent);
                    break;
                // 评论失败
                case ChatProtocol.FAIL:
                    ToastUtils.showStringToast(mContext, mContext.getResources().getString(R.string.square_chat_fail));
                    break;

                default:
                    break;
            }
        }
    };

    class ViewHolder {
        ImageView img_vector;

        ImageView img_like;

        ImageView img_video;

        ImageView img_play;

        TextView tv_name;

        TextView tv_time;

        TextView tv_content;

        TextView tv_like_num;

        TextView tv_chat_num;

        TextView tv_video;

        LinearLayout ll_top;

        RelativeLayout rl_videoView;

        LinearLayout ll_picture;

        RelativeLayout ll_video;

        ProgressBar pb_loading;

        TextView tv_error;

        LinearLayout ll_like;

        LinearLayout ll_chat;

        LinearLayout ll_share;

        MyGridView myGridView;

        ImageView one_pic;

        TextView tv_delete;

        /**
         * The item this holder was last bound to, set in getView.
         */
        SquareHot boundHot;
    }

    /**
     * Replaces any playing video with a new player filling this row's video container. The spinner
     * shows and the play button hides until the player is prepared. The row's views are stored in
     * fields so clearVideoView can restore them later. The listeners refer to this holder, not to
     * the fields.
     */
    private void initVideoView(ViewHolder viewHolder, String play_url) {
        clearVideoView();
        viewHolder.pb_loading.setVisibility(View.VISIBLE);
        viewHolder.img_play.setVisibility(View.GONE);
        rl_video = viewHolder.rl_videoView;
        selectImgVideo = viewHolder.img_video;
        selectImgPlay = viewHolder.img_play;
        selectPb_loading = viewHolder.pb_loading;
        videoView = new VideoViewWithProgress(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(params);
        videoView.setVideoPath(play_url);
        // Playback is started before the view is added to the container.
        videoView.start();
        viewHolder.rl_videoView.addView(videoView);

        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Once prepared, the thumbnail, spinner and error label hide, and the shared error
                // flag is cleared.
                viewHolder.img_video.setVisibility(View.GONE);
                viewHolder.pb_loading.setVisibility(View.GONE);
                viewHolder.tv_error.setVisibility(View.GONE);
                isError = false;
            }
        });

        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Shows the error label and sets the flag that turns the next touch on the video
                // into a retry.
                viewHolder.tv_error.setVisibility(View.VISIBLE);
                viewHolder.tv_error.setText(mContext.getResources().getString(R.string.square_video_error));
                isError = true;
                return false;
            }
        });

        final String play_url_now = play_url;
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // After an error, a touch reloads and restarts the same URL. Returning false lets
                // the touch event continue to other handlers.
                if (isError) {
                    videoView.setVideoPath(play_url_now);
                    videoView.start();
                }
                return false;
            }
        });

        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // On completion the player stops but stays in the container, with the thumbnail
                // and play button shown over it until clearVideoView removes it.
                videoView.stopPlayback();
                viewHolder.img_video.setVisibility(View.VISIBLE);
                viewHolder.img_play.setVisibility(View.VISIBLE);
            }
        });

    }

    private RelativeLayout rl_video;
    private ImageView selectImgVideo;
    private ImageView selectImgPlay;
    private ProgressBar selectPb_loading;

    /**
     * Does nothing when no video exists. Otherwise it stops and removes the player, restores the
     * saved row's thumbnail and play button, hides its spinner and drops every reference, so the
     * next initVideoView starts from nothing.
     */
    private void clearVideoView() {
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
            selectImgVideo = null;
            selectImgPlay = null;
            selectPb_loading = null;
            rl_video = null;
            videoView = null;
        }
    }
}
