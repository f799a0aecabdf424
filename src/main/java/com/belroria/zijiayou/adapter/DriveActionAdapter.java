/*
 * Lists self-drive activities and marks the ones the logged-in user has collected; a star icon on
 * each row adds or removes that collection. When a user is logged in, the constructor starts a
 * COLLECTLIST request. Its success reply, resetData and updateData all match activities to
 * collected records by zjyid, set isCollect, then redraw. Star clicks send DOCOLLECT or
 * UNDOCOLLECT through ActionCollectProtocol, and the reply reaches mHandler with the operation in
 * arg1. mHandler then flips isCollect, swaps the icon and mirrors the change in CollectActionDao,
 * while a row click opens ActionHomeActivity.
 */
package com.belroria.zijiayou.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.zijiayou.activity.ActionHomeActivity;
import com.belroria.zijiayou.dao.CollectActionDao;
import com.belroria.zijiayou.entity.ActionCollect;
import com.belroria.zijiayou.entity.ActionInfo;
import com.belroria.zijiayou.protocol.ActionCollectProtocol;
import com.belroria.zijiayou.util.DateUtils;
import com.belroria.zijiayou.util.DialogUtils;
import com.belroria.square.view.RoundImageView;
import com.belroria.zijiayou.constant.ProtocolConstant;
import com.belroria.zijiayou.constant.ActionConstant;

import java.util.List;

/**
 * 自驾游活动 adater
 */
public class DriveActionAdapter extends BaseAdapter {

    private static final String TAG = "DriveActionAdapter";
    private Context mContext;
    private List<ActionInfo> listDetails;
    private DisplayImageOptions options;
    /**
     * Overwritten with the clock on every getView call and read only there, to choose the live or
     * over badge.
     */
    private long curTime;
    /**
     * Set when a user is logged in at construction or when adding, and sent with every collect request.
     */
    private String userId;
    /**
     * Latest collected records read from CollectActionDao, replaced by resetData and by a
     * COLLECTLIST success; updateData uses its own parameter instead.
     */
    private List<ActionCollect> listCollActions;
    /**
     * Passed to setActionInfo with every collect or uncollect request sent from this adapter.
     */
    public static final int ACTDRIVE = 1;

    public DriveActionAdapter(Context mContext, List<ActionInfo> listDetails) {
        super();
        this.mContext = mContext;
        this.listDetails = listDetails;

        // When logged out no request is sent, so rows show whatever isCollect the entities already
        // carry.
        if(UserDao.isLogin()) {
            userId = "" + UserDao.getUser().userid;
            // mHandler is a field initializer, so it is already built when the constructor body
            // passes it here.
            new ActionCollectProtocol(ActionCollectProtocol.COLLECTLIST, userId, "", "", mHandler).execute(); // 获取收藏活动列表
        }
        // The same drawable stands in while loading, for an empty URL and on failure, and images
        // are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.act_bgimage2x)
                .showImageForEmptyUri(R.drawable.act_bgimage2x)
                .showImageOnFail(R.drawable.act_bgimage2x)
                .bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build(); // 创建DisplayImageOptions对象
    }

    /**
     * 刷新数据
     * @param gainListDetails
     */
    public void resetData(List<ActionInfo> gainListDetails) {
        // Only the reference is swapped; the caller's list is marked in place. This pass sets
        // matches to true but never clears a flag, and it compares every activity with every
        // record (20 activities and 5 records give 100 equals calls).
        this.listDetails = gainListDetails;
        if(UserDao.getUser() != null) {
            listCollActions = CollectActionDao.getActionCollectListSort();
            for (int i = 0; i < listDetails.size(); i++) {
                for (int j = 0; j < listCollActions.size(); j++) {
                    if (listDetails.get(i).zjyid.equals(listCollActions.get(j).zjyid)) {
                        listDetails.get(i).isCollect = true;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 更新收藏数据
     * @param listCollActions
     */
    public void updateData(List<ActionCollect> listCollActions) {
        // Unlike resetData, each flag is cleared first, so an activity missing from the given list
        // turns back to not collected.
        for (int i = 0; i < listDetails.size(); i++) {
            listDetails.get(i).isCollect = false;
            for (int j = 0; j < listCollActions.size(); j++) {
                if (listDetails.get(i).zjyid.equals(listCollActions.get(j).zjyid)) {
                    listDetails.get(i).isCollect = true;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report zero rows.
        return listDetails != null && listDetails.size() > 0 ? listDetails.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Null only for a null or empty list; any other out-of-range position goes to List.get.
        return listDetails != null && listDetails.size() > 0 ? listDetails.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it follows the row, not the activity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is inflated and its views looked up once, then kept in the tag for reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.drive_action_item, null);

            viewHolder.group_layout = (RelativeLayout) convertView.findViewById(R.id.group_layout);
            viewHolder.iv_action_cover = (RoundImageView) convertView.findViewById(R.id.action_cover);
            viewHolder.iv_action_store = (ImageView) convertView.findViewById(R.id.action_store);
            viewHolder.iv_action_state = (ImageView) convertView.findViewById(R.id.action_state);
            viewHolder.tv_action_name = (TextView) convertView.findViewById(R.id.action_name);
            viewHolder.tv_action_startTime = (TextView) convertView.findViewById(R.id.action_start_time);
            viewHolder.tv_action_videos = (TextView) convertView.findViewById(R.id.action_videos_num);
            viewHolder.tv_action_images = (TextView) convertView.findViewById(R.id.action_images_num);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ActionInfo mActionInfo = listDetails.get(position);

        String image_url = mActionInfo.thumb;
        // The tag holds the last URL requested for this view, so a recycled row already showing
        // the same cover is not reloaded.
        if (!image_url.equals(viewHolder.iv_action_cover.getTag())) {
            viewHolder.iv_action_cover.setTag(image_url);
            ImageAware imageAware = new ImageViewAware(viewHolder.iv_action_cover, false);
            ImageLoader.getInstance().displayImage(image_url, imageAware, options);
        }
        viewHolder.tv_action_name.setText(mActionInfo.name);
        // Shows the date part of the formatted start time, before its first space, then the
        // inclusive day count; if daysBetween gives 2, the text ends in /3天.
        viewHolder.tv_action_startTime.setText(DateUtil.getPhotoIntroTime(mActionInfo.stime).split(" ")[0] + "/"
                + (DateUtils.daysBetween(DateUtil.getLong(mActionInfo.stime), DateUtil.getLong(mActionInfo.etime)) + 1) + "天");
        viewHolder.tv_action_videos.setText(mActionInfo.vn + "个");
        viewHolder.tv_action_images.setText(mActionInfo.pn + "张");

        // Both branches set the icon because a recycled row still shows the previous activity's
        // state.
        if (mActionInfo.isCollect) {
            viewHolder.iv_action_store.setImageResource(R.drawable.act_driving_hascollected2x); // 已收藏
        } else {
            viewHolder.iv_action_store.setImageResource(R.drawable.act_driving_hasnotcollected2x); // 未收藏
        }

        // Live when start < now < end, over when end < now; otherwise, including not started yet
        // or now exactly on a bound, the badge is hidden but keeps its space.
        curTime = System.currentTimeMillis();
        if (DateUtil.getLong(mActionInfo.stime) < curTime && DateUtil.getLong(mActionInfo.etime) > curTime) {
            viewHolder.iv_action_state.setVisibility(View.VISIBLE);
            viewHolder.iv_action_state.setImageResource(R.drawable.act_live); // 直播中
        } else if (DateUtil.getLong(mActionInfo.etime) < curTime) {
            viewHolder.iv_action_state.setVisibility(View.VISIBLE);
            viewHolder.iv_action_state.setImageResource(R.drawable.act_over); // 已结束
        } else {
            viewHolder.iv_action_state.setVisibility(View.INVISIBLE);
        }
        // The listener is replaced on each bind so it always acts on this position's ActionInfo
        // and icon view.
        final ViewHolder holder = viewHolder;
        viewHolder.iv_action_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uncollect skips the login check and sends the userId already stored.
                if (mActionInfo.isCollect) {
                    ActionCollectProtocol actionCollectProtocol = new ActionCollectProtocol(ActionCollectProtocol.UNDOCOLLECT, userId, mActionInfo.zjyid, "", mHandler);
                    actionCollectProtocol.setActionInfo(mActionInfo, holder.iv_action_store, ACTDRIVE);
                    actionCollectProtocol.execute();
                } else {
                    if (!UserDao.isLogin()) {
                        DialogUtils.loginRemind(mContext, ActionConstant.COLLECT);
                    } else {
                        // Read again here because the user may have logged in after the adapter
                        // was built.
                        userId = "" + UserDao.getUser().userid;
                        ActionCollectProtocol actionCollectProtocol = new ActionCollectProtocol(ActionCollectProtocol.DOCOLLECT, userId, mActionInfo.zjyid, "", mHandler);
                        actionCollectProtocol.setActionInfo(mActionInfo, holder.iv_action_store, ACTDRIVE);
                        actionCollectProtocol.execute();
                    }
                }
            }
        });

        viewHolder.group_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ActionHomeActivity.class);
                intent.putExtra("name", mActionInfo.name);
                intent.putExtra("zjyid", mActionInfo.zjyid);
                intent.putExtra("url", mActionInfo.url);
                intent.putExtra("thumb", mActionInfo.thumb);
                intent.putExtra("content", mActionInfo.intro);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Views of one inflated row, stored as its tag so recycling avoids findViewById.
     */
    class ViewHolder {

        RelativeLayout group_layout;
        RoundImageView iv_action_cover;
        ImageView iv_action_store;
        ImageView iv_action_state;
        TextView tv_action_name;
        TextView tv_action_startTime;
        TextView tv_action_videos;
        TextView tv_action_images;
    }

    /**
     * Built with no Looper argument, so it handles messages on the thread that created the
     * adapter; what picks success or failure and arg1 names the operation.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case ProtocolConstant.ActionCollect_SUCCESS: { // 收藏操作成功
                    int operate = msg.arg1;
                    if (operate == ActionCollectProtocol.COLLECTLIST) {
                        // The list is reloaded from the DAO, not from the message; like resetData,
                        // this only sets flags to true.
                        listCollActions = CollectActionDao.getActionCollectListSort();

                        for (int i = 0; i < listDetails.size(); i++) {
                            for (int j = 0; j < listCollActions.size(); j++) {
                                if (listDetails.get(i).zjyid.equals(listCollActions.get(j).zjyid)) {
                                    listDetails.get(i).isCollect = true;
                                }
                            }
                        }
                        notifyDataSetChanged();

                    } else if (operate == ActionCollectProtocol.DOCOLLECT) {
                        // The obj layout is [ActionInfo, ImageView], matching setActionInfo. The
                        // icon is updated directly, and the notify redraws a row recycled meanwhile.
                        Object[] objArr = (Object[]) msg.obj;
                        ActionInfo mActionInfo = (ActionInfo) objArr[0];
                        mActionInfo.isCollect = true;
                        ((ImageView) objArr[1]).setImageResource(R.drawable.act_driving_hascollected2x);
                        notifyDataSetChanged();

                        // The local store is changed only after the UI shows the new state.
                        CollectActionDao.addActionCollect(mActionInfo); // 添加收藏到数据库
                        ToastUtils.showStringToast(Deeper.context, "添加收藏活动成功。");

                    } else if (operate == ActionCollectProtocol.UNDOCOLLECT) {
                        // Same object layout as for DOCOLLECT: the activity first, then its icon
                        // view.
                        Object[] objArr = (Object[]) msg.obj;
                        ActionInfo mActionInfo = (ActionInfo) objArr[0];
                        mActionInfo.isCollect = false;
                        ((ImageView) objArr[1]).setImageResource(R.drawable.act_driving_hasnotcollected2x);
                        notifyDataSetChanged();

                        // The stored record is looked up by zjyid and that record is removed.
                        CollectActionDao.removeActionCollect(CollectActionDao.getActionCollectById(mActionInfo.zjyid));
                        ToastUtils.showStringToast(Deeper.context, "删除收藏活动成功。");
                    }
                }
                break;

                case ProtocolConstant.ActionCollect_FAILURE: { // 收藏操作失败

                    int operate_fail = msg.arg1;
                    // On failure obj is an error string; an empty one falls back to a fixed
                    // message for that operation.
                    String errStr = (String) msg.obj;
                    if (operate_fail == ActionCollectProtocol.COLLECTLIST) {

                        if (!StringUtils.isEmpty(errStr)) {
                            ToastUtils.showStringToast(Deeper.context, errStr);
                        } else {
                            ToastUtils.showStringToast(Deeper.context, "无法获取云端数据。");
                        }
                    } else if (operate_fail == ActionCollectProtocol.DOCOLLECT) {

                        if (!StringUtils.isEmpty(errStr)) {
                            ToastUtils.showStringToast(Deeper.context, errStr);
                        } else {
                            ToastUtils.showStringToast(Deeper.context, "添加收藏错误。");
                        }
                    } else if (operate_fail == ActionCollectProtocol.UNDOCOLLECT) {

                        if (!StringUtils.isEmpty(errStr)) {
                            ToastUtils.showStringToast(Deeper.context, errStr);
                        } else {
                            ToastUtils.showStringToast(Deeper.context, "移除收藏错误。");
                        }
                    }

                }
                break;

            }
        }
    };

}
