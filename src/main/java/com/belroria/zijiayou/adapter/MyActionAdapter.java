/*
 * Shows the activities the user created, each row with a status line, an edit link and a refresh
 * button. The list passed in is changed in place by createAction (append and sort),
 * updateActCover, modifyAction (reload one entry from CreateActionDao) and loadMore (append a
 * page, skipping ids already shown). On each bind getView works out the status from the start and
 * end times against the clock. A refresh click starts a shared rotation animation and passes the
 * row's icon and label to ActionRefreshProtocol. Those views come back in mHandler, which stops
 * the spin, restores the label and shows the returned text.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.zijiayou.activity.ActionAddActivity;
import com.belroria.zijiayou.activity.ActionHomeActivity;
import com.belroria.zijiayou.dao.CreateActionDao;
import com.belroria.zijiayou.entity.ActionCreate;
import com.belroria.zijiayou.protocol.ActionRefreshProtocol;
import com.belroria.zijiayou.util.DateUtils;
import com.belroria.square.view.RoundImageView;
import com.belroria.zijiayou.constant.ProtocolConstant;

import java.util.Collections;
import java.util.List;

/**
 * 我的自驾活动 adapter
 */
public class MyActionAdapter extends BaseAdapter {


    public static final String TAG = "MyActionAdapter";
    private Context mContext;
    private List<ActionCreate> listActions;
    private DisplayImageOptions options;
    /**
     * A single rotation loaded once and shared by the refresh icon of every row.
     */
    private Animation operatingAnim;

    public MyActionAdapter(Context mContext, List<ActionCreate> listActions) {
        super();
        this.mContext = mContext;
        this.listActions = listActions;

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.act_bgimage2x)
                .showImageForEmptyUri(R.drawable.act_bgimage2x)
                .showImageOnFail(R.drawable.act_bgimage2x)
                .bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY)
                .build(); // 创建DisplayImageOptions对象
        operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.image_rotate);
        // The linear interpolator keeps the spin at an even speed.
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

    }

    /**
     * 创建活动
     * @param actionCreate
     */
    public void createAction(ActionCreate actionCreate) {
        // Collections.sort uses ActionCreate's natural ordering; this method, unlike the other
        // mutators, does not call notifyDataSetChanged.
        listActions.add(actionCreate);
        Collections.sort(listActions); // 排序
    }

    /**
     * Every entry with this zjyid gets the new cover URL; getView sees the URL change and loads
     * the new image.
     */
    public void updateActCover(String zjyId, String thumb) {
        for (ActionCreate actionCreate : listActions) {
            if(actionCreate.zjyid.equals(zjyId)) {
                actionCreate.thumb = thumb;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The matching slot gets a fresh copy from CreateActionDao, looked up by the logged-in user's
     * id, so a user must be logged in.
     */
    public void modifyAction(String zjyId) {
        for (ActionCreate actionCreate : listActions) {
            if (actionCreate.zjyid.equals(zjyId)) {
                int position = listActions.indexOf(actionCreate);
                listActions.set(position, CreateActionDao.getMyActionById("" + UserDao.getUser().userid, zjyId)); // 修改位置内容
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 加载更多数据
     * @param gainlistActions
     */
    public void loadMore(List<ActionCreate> gainlistActions) {
        // Drops page entries whose zjyid is already listed: with A and B shown and a page of B and
        // C, only C is appended.
        if(gainlistActions != null && gainlistActions.size() > 0) {
            for (int i = 0; i < listActions.size(); i++) {
                String zjyId = listActions.get(i).zjyid;
                for (int j = 0; j < gainlistActions.size(); j++) {
                    if(gainlistActions.get(j).zjyid.equals(zjyId)) {
                        gainlistActions.remove(j); // 移除相同的对象
                    }
                }
            }
        }
        // A null page appends nothing, but the list is still redrawn.
        if (gainlistActions != null) {
            listActions.addAll(gainlistActions);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report zero rows.
        return listActions != null && listActions.size() > 0 ? listActions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return listActions != null && listActions.size() > 0 ? listActions.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, not anything taken from the activity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Views are looked up once per inflated row and kept in its tag for reuse.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_action_item, null);
            viewHolder.group_layout = (RelativeLayout) convertView.findViewById(R.id.group_layout);
            viewHolder.frame_group = (FrameLayout) convertView.findViewById(R.id.frame_group);
            viewHolder.iv_refresh = (ImageView) convertView.findViewById(R.id.iv_refresh);
            viewHolder.iv_action_cover = (RoundImageView) convertView.findViewById(R.id.action_cover); // 活动封面
            viewHolder.tv_action_name = (TextView) convertView.findViewById(R.id.tv_action_name); // 活动名称
            viewHolder.tv_action_start_time = (TextView) convertView.findViewById(R.id.tv_action_start_time); // 活动开始时间
            viewHolder.tv_action_edit = (TextView) convertView.findViewById(R.id.tv_action_edit); // 编辑活动
            viewHolder.tv_action_refresh = (TextView) convertView.findViewById(R.id.tv_action_refresh); // 刷新
            viewHolder.tv_action_state = (TextView) convertView.findViewById(R.id.tv_action_state);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ActionCreate mCreateAction = listActions.get(position);
        final String zjyId = mCreateAction.zjyid;
        // Taken from the row's own record and sent with its refresh request.
        final String userId = mCreateAction.userid;

        String image_url = mCreateAction.thumb;
        // The tag holds the URL last requested for this view, so a recycled row showing the same
        // cover skips a reload.
        if (!image_url.equals(viewHolder.iv_action_cover.getTag())) {
            viewHolder.iv_action_cover.setTag(image_url);
            ImageAware imageAware = new ImageViewAware(viewHolder.iv_action_cover, false);
            ImageLoader.getInstance().displayImage(image_url, imageAware, options);
        }
        viewHolder.tv_action_name.setText(mCreateAction.name); // 活动名称
        // Shows the start date before its first space, then the inclusive day count; if
        // daysBetween gives 2, the text ends in /3天.
        viewHolder.tv_action_start_time.setText(DateUtil.getPhotoIntroTime(mCreateAction.stime).split(" ")[0] + "/"
                + (DateUtils.daysBetween(DateUtil.getLong(mCreateAction.stime), DateUtil.getLong(mCreateAction.etime)) + 1) + "天"); // 活动开始时间

        long action_start_time = DateUtil.getLong(mCreateAction.stime);
        long action_end_time = DateUtil.getLong(mCreateAction.etime);
        long current_time = System.currentTimeMillis();
        // Running when start < now < end, over when end < now, and upcoming when now < start; if
        // now equals a bound, no branch runs and the previous text stays.
        if(current_time > action_start_time && current_time < action_end_time) {
            viewHolder.tv_action_state.setText("正在进行");
        } else if(current_time > action_end_time) {
            viewHolder.tv_action_state.setText("已结束");

        } else if(current_time < action_start_time) {
            // A count of 0 means the activity starts later today.
            int days = DateUtils.daysBetween(current_time, action_start_time);
            if(days == 0) {
                viewHolder.tv_action_state.setText("今天即将开始");
            } else {
                viewHolder.tv_action_state.setText(days + "天后开始");
            }
        }

        // The editor gets only the zjyid.
        viewHolder.tv_action_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 编辑活动
                Intent intent = new Intent(mContext, ActionAddActivity.class);
                intent.putExtra("zjyid", zjyId);
                mContext.startActivity(intent);
            }
        });

        // Opens the activity's home page with the same extras as the drive activity list.
        viewHolder.group_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 查看活动主页
                Intent intent = new Intent(mContext, ActionHomeActivity.class);
                intent.putExtra("name", mCreateAction.name);
                intent.putExtra("zjyid", mCreateAction.zjyid);
                intent.putExtra("url", mCreateAction.url);
                intent.putExtra("thumb", mCreateAction.thumb);
                intent.putExtra("content", mCreateAction.intro);
                mContext.startActivity(intent);
            }
        });

        // The views are copied into a final local so the click handler can reach this row's
        // refresh icon and label.
        final ViewHolder holder = viewHolder;
        viewHolder.frame_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 刷新标签
                // The label is shrunk to 13 while updating; mHandler sets it back to 16.
                holder.tv_action_refresh.setText("更新中...");
                holder.tv_action_refresh.setTextSize(13);

                // Every row starts the same Animation object.
                if (operatingAnim != null) {
                    holder.iv_refresh.startAnimation(operatingAnim);
                }
                // The icon and label go with the request so the reply can reset exactly this row.
                ActionRefreshProtocol protocol = new ActionRefreshProtocol(userId, zjyId, holder.iv_refresh, holder.tv_action_refresh, mHandler);
                protocol.execute();
            }
        });

        return convertView;
    }

    /**
     * Views of one row, kept as its tag so recycling avoids findViewById.
     */
    class ViewHolder {

        RelativeLayout group_layout;
        FrameLayout frame_group;
        ImageView iv_refresh;
        RoundImageView iv_action_cover;
        TextView tv_action_name;
        TextView tv_action_start_time;
        TextView tv_action_edit;
        TextView tv_action_refresh;
        TextView tv_action_state;
    }

    /**
     * Success and failure are handled the same way; obj holds the message to show, then the icon,
     * then the label.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ProtocolConstant.ActionRefresh_SUCCESS: { // 刷新成功

                    // The animation is cleared before the toast so the spin stops whatever the
                    // text says.
                    Object[] objArr = (Object[]) msg.obj;
                    ((ImageView) objArr[1]).clearAnimation();
                    ((TextView) objArr[2]).setText("更新");
                    ((TextView) objArr[2]).setTextSize(16);
                    ToastUtils.showStringToast(Deeper.context, (String) objArr[0]);
                }
                break;

                case ProtocolConstant.ActionRefresh_FAILURE: { // 刷新失败

                    // Same layout as on success, with the error text first.
                    Object[] objArr = (Object[]) msg.obj;
                    ((ImageView) objArr[1]).clearAnimation();
                    ((TextView) objArr[2]).setText("更新");
                    ((TextView) objArr[2]).setTextSize(16);
                    ToastUtils.showStringToast(Deeper.context, (String) objArr[0]);
                }
                break;

            }
        }
    };
}
