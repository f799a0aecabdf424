/*
 * Backs a list of trip activities. Each row shows a cover image, the name, the start date with a
 * day count, video and photo counts, a live or over badge, and a collect icon. Collect state lives
 * in each ActionInfo's isCollect flag. The flag is set by matching zjyid against the locally
 * stored collect list in three places: the handler after the server list query, resetData, and
 * updateData with a list the caller supplies. Tapping the icon sends a collect or uncollect
 * request through ActionCollectProtocol with mHandler as its callback. The handler then updates
 * the flag, the icon and the local store, and shows a toast. Tapping the row opens
 * ActionHomeActivity.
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
import com.belroria.zijiayou.constant.ProtocolConstant;

import java.util.List;

public class HistoryActionAdapter extends BaseAdapter {
    /**
     * Passed as the second argument to DialogUtils.loginRemind when a user who is not logged in
     * taps the collect icon.
     */
    public static final int ACTHISTORY = 3;
    private static final String TAG = "HistoryActionAdapter";
    private Context mContext;
    private List<ActionInfo> historyDetails;
    /**
     * Refreshed on every getView call and used only there, to choose the live or over badge.
     */
    private Long curTime;
    /**
     * Null until a logged-in user is seen, either at construction or on a collect tap.
     */
    private String userId;

    /**
     * Holds the list most recently read from CollectActionDao by the handler or by resetData.
     */
    private List<ActionCollect> histoyCollects;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * adapter. The adapter must therefore be built on the UI thread for these callbacks to touch
     * views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case ProtocolConstant.ActionCollect_SUCCESS:
                    // arg1 tells which request finished: COLLECTLIST, DOCOLLECT or UNDOCOLLECT.
                    int operate = msg.arg1;
                    if (operate == ActionCollectProtocol.COLLECTLIST) {//查询收藏列表
                        // The list is read from CollectActionDao, not from the message. The loop
                        // only sets flags to true. For history [A, B] and collects [B], B becomes
                        // true and A keeps whatever value it had.
                        histoyCollects = CollectActionDao.getActionCollectListSort();
                        for (int i = 0; i < historyDetails.size(); i++) {
                            for (int j = 0; j < histoyCollects.size(); j++) {
                                if (historyDetails.get(i).zjyid.equals(histoyCollects.get(j).zjyid)) {
                                    historyDetails.get(i).isCollect = true;
                                }
                            }
                        }

                        notifyDataSetChanged();
                    } else if (operate == ActionCollectProtocol.DOCOLLECT) {//收藏
                        // obj is cast to Object[] holding the ActionInfo at index 0 and the row's
                        // collect ImageView at index 1. Any other shape throws ClassCastException.
                        Object[] objects = (Object[]) msg.obj;
                        ActionInfo info = (ActionInfo) objects[0];
                        info.isCollect = true;
                        ImageView thumb = (ImageView) objects[1];
                        // The icon changes at once. notifyDataSetChanged then rebinds the visible
                        // rows from the isCollect flag.
                        thumb.setImageResource(R.drawable.act_driving_hascollected2x);
                        notifyDataSetChanged();
                        // The local store is updated so that a later resetData or COLLECTLIST pass
                        // sees this entry as collected.
                        CollectActionDao.addActionCollect(info);
                        ToastUtils.showStringToast(Deeper.context, "添加收藏活动成功。");


                    } else if (operate == ActionCollectProtocol.UNDOCOLLECT) {//取消收藏
                        Object[] objects = (Object[]) msg.obj;
                        ActionInfo info = (ActionInfo) objects[0];
                        info.isCollect = false;
                        ImageView thumb = (ImageView) objects[1];
                        thumb.setImageResource(R.drawable.act_driving_hasnotcollected2x);
                        notifyDataSetChanged();
                        // The stored record is looked up by zjyid, and that record is passed for
                        // removal.
                        CollectActionDao.removeActionCollect(CollectActionDao.getActionCollectById(info.zjyid));
                        ToastUtils.showStringToast(Deeper.context, "删除收藏活动成功。");
                    }
                    break;
                case ProtocolConstant.ActionCollect_FAILURE:
                    int operate_fail = msg.arg1;
                    // On failure obj carries the server's message. When StringUtils.isEmpty
                    // reports it empty, a fixed text for the operation is shown instead.
                    String errStr = (String) msg.obj;
                    if (operate_fail == ActionCollectProtocol.COLLECTLIST) {//查询收藏列表
                        if (!StringUtils.isEmpty(errStr)) {
                            ToastUtils.showStringToast(Deeper.context, errStr);
                        } else {
                            ToastUtils.showStringToast(Deeper.context, "无法获取云端数据。");
                        }
                    } else if (operate_fail == ActionCollectProtocol.DOCOLLECT) {//收藏
                        if (!StringUtils.isEmpty(errStr)) {
                            ToastUtils.showStringToast(Deeper.context, errStr);
                        } else {
                            ToastUtils.showStringToast(Deeper.context, "添加收藏错误。");
                        }
                    } else if (operate_fail == ActionCollectProtocol.UNDOCOLLECT) {//取消收藏
                        if (!StringUtils.isEmpty(errStr)) {
                            ToastUtils.showStringToast(Deeper.context, errStr);
                        } else {
                            ToastUtils.showStringToast(Deeper.context, "移除收藏错误。");
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Built once in the constructor. The same placeholder shows while loading, for an empty URI
     * and on failure. RGB_565 uses two bytes per pixel instead of four, and downloads are cached
     * on disk.
     */
    private DisplayImageOptions options;

    public HistoryActionAdapter(Context mContext, List<ActionInfo> historyDetails) {
        this.mContext = mContext;
        this.historyDetails = historyDetails;
        // The server list is fetched only for a logged-in user. userId is captured here, and again
        // on each collect tap.
        if (UserDao.isLogin()) {
            userId = UserDao.getUser().userid + "";
            new ActionCollectProtocol(ActionCollectProtocol.COLLECTLIST, userId, "", "", mHandler).execute();
        }

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.act_bgimage)  /*加载图片时的图片*/
                .showImageForEmptyUri(R.drawable.act_bgimage)  /*没有图片资源时的图片*/
                .showImageOnFail(R.drawable.act_bgimage)  /*加载失败时的图片*/
                .bitmapConfig(Bitmap.Config.RGB_565)  /*设置图片的解码类型*/
                .cacheOnDisk(true)  /*设置下载的图片是否缓存在SD卡中*/
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)  /*设置图片以如何的编码方式显示*/
                .build();  /*构建完成*/
    }

    /**
     * Replaces the list and, when a user exists, marks entries found in the local collect store.
     * Like the handler, it never clears a flag that is already true.
     */
    public void resetData(List<ActionInfo> gainListDetails) {
        this.historyDetails = gainListDetails;
        if (UserDao.getUser() != null) {
            histoyCollects = CollectActionDao.getActionCollectListSort();
            for (int i = 0; i < historyDetails.size(); i++) {
                for (int j = 0; j < histoyCollects.size(); j++) {
                    if (historyDetails.get(i).zjyid.equals(histoyCollects.get(j).zjyid)) {
                        historyDetails.get(i).isCollect = true;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * @param listCollActions 收藏列表
     */
    public void updateData(List<ActionCollect> listCollActions) {
        // Unlike resetData, each flag is cleared before matching, so the flags end up mirroring
        // listCollActions exactly. With A previously true and a list of [B], A becomes false and B
        // becomes true. The cost is the list size times the collect count.
        for (int i = 0; i < historyDetails.size(); i++) {
            historyDetails.get(i).isCollect = false;
            for (int j = 0; j < listCollActions.size(); j++) {
                if (historyDetails.get(i).zjyid.equals(listCollActions.get(j).zjyid)) {
                    historyDetails.get(i).isCollect = true;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows.
        return (historyDetails != null && historyDetails.size() > 0) ? historyDetails.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list. Otherwise an out-of-range position throws from
        // List.get.
        return (historyDetails != null && historyDetails.size() > 0) ? historyDetails.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow an item across resetData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is no recycled view. Its child views are cached in
        // a ViewHolder stored as the view's tag.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.history_action_item, null);
            viewHolder.group_layout = (RelativeLayout) convertView.findViewById(R.id.group_layout);
            viewHolder.iv_action_cover = (ImageView) convertView.findViewById(R.id.action_cover);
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
        final ActionInfo mActionInfo = historyDetails.get(position);
        String image_url = mActionInfo.thumb;
        // The cover's tag records the URL last requested for that view, so a recycled row with the
        // same URL skips reloading. thumb must not be null, because equals is called on it.
        if (!image_url.equals(viewHolder.iv_action_cover.getTag())) {
            viewHolder.iv_action_cover.setTag(image_url);
            ImageAware imageAware = new ImageViewAware(viewHolder.iv_action_cover, false);
            ImageLoader.getInstance().displayImage(image_url, imageAware, options);
        }
        viewHolder.tv_action_name.setText(mActionInfo.name);
        // Shows the first space-separated token of the formatted start time, then "/", then an
        // inclusive day count. If daysBetween returns 2, the text ends in "/3天". A trip that
        // starts and ends the same day gives 0, which shows "1天".
        viewHolder.tv_action_startTime.setText(DateUtil.getPhotoIntroTime(mActionInfo.stime).split(" ")[0]
                + "/" + (DateUtils.daysBetween(DateUtil.getLong(mActionInfo.stime), DateUtil.getLong(mActionInfo.etime)) + 1)
                + "天");
        viewHolder.tv_action_videos.setText(mActionInfo.vn + "个");
        viewHolder.tv_action_images.setText(mActionInfo.pn + "张");
        // The icon is set on every bind because recycled views keep the previous row's image.
        if (mActionInfo.isCollect) {
            viewHolder.iv_action_store.setImageResource(R.drawable.act_driving_hascollected2x);
        } else {
            viewHolder.iv_action_store.setImageResource(R.drawable.act_driving_hasnotcollected2x);
        }
        // The badge is live when stime < now < etime and over when etime < now. Otherwise, for a
        // future start or an exact boundary match, it is INVISIBLE, which keeps its layout space.
        curTime = System.currentTimeMillis();
        if (DateUtil.getLong(mActionInfo.stime) < curTime
                && DateUtil.getLong(mActionInfo.etime) > curTime) {
            viewHolder.iv_action_state.setVisibility(View.VISIBLE);
            viewHolder.iv_action_state.setImageResource(R.drawable.act_live);
        } else if (DateUtil.getLong(mActionInfo.etime) < curTime) {
            viewHolder.iv_action_state.setVisibility(View.VISIBLE);
            viewHolder.iv_action_state.setImageResource(R.drawable.act_over);
        } else {
            viewHolder.iv_action_state.setVisibility(View.INVISIBLE);
        }

        // A final copy lets the anonymous listener reach this bind's views.
        final ViewHolder holder = viewHolder;

        // The listener is replaced on every bind so that it captures this row's mActionInfo, not
        // the earlier row of a recycled view.
        viewHolder.iv_action_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The uncollect path neither checks login nor refreshes userId; it uses the stored
                // value.
                if (mActionInfo.isCollect) {
                    ActionCollectProtocol actionCollectProtocol = new ActionCollectProtocol(ActionCollectProtocol.UNDOCOLLECT, userId, mActionInfo.zjyid, "", mHandler);
                    actionCollectProtocol.setActionInfo(mActionInfo, holder.iv_action_store, ActionCollectProtocol.DOCOLLECT);
                    actionCollectProtocol.execute();
                } else if (!UserDao.isLogin()) {//收藏前检测是否登录
                    DialogUtils.loginRemind(mContext, ACTHISTORY);//弹出提示框
                } else {
                    // userId is read again here, so a login that happened after the adapter was
                    // built is used.
                    userId = UserDao.getUser().userid + "";
                    ActionCollectProtocol actionCollectProtocol = new ActionCollectProtocol(ActionCollectProtocol.DOCOLLECT, userId, mActionInfo.zjyid, "", mHandler);
                    actionCollectProtocol.setActionInfo(mActionInfo, holder.iv_action_store, ActionCollectProtocol.DOCOLLECT);
                    actionCollectProtocol.execute();
                }
            }
        });

        viewHolder.group_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the activity's home screen. The entry's intro is sent under the "content"
                // key.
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
     * Inner class holding one row's child views; it is stored as the row view's tag.
     */
    class ViewHolder {
        RelativeLayout group_layout;
        ImageView iv_action_cover;
        ImageView iv_action_store;
        ImageView iv_action_state;
        TextView tv_action_name;
        TextView tv_action_startTime;
        TextView tv_action_videos;
        TextView tv_action_images;

    }

}
