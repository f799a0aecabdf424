/*
 * Binds a list of upcoming ActionInfo items to ListView rows, each with a cover image, name, a
 * start-date and day-count label, and a collect button. Collected state lives in each item's
 * isCollect flag. The constructor and resetData seed it by matching zjyid against
 * CollectActionDao's stored list, and updateData recomputes it from a given list. A collect tap
 * builds an ActionCollectProtocol that reports back through mHandler: on success the handler flips
 * isCollect, restyles the button, updates CollectActionDao and redraws; on failure it shows a
 * toast. Tapping the rest of the row opens ActionHomeActivity with the item's fields as extras.
 */
package com.belroria.zijiayou.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class PrevueActionAdapter extends BaseAdapter {

    private static final String TAG = "PrevueActionAdapter";
    /**
     * User id as a string, sent with every collect request. It is refreshed from UserDao in the
     * constructor and on each collect tap while logged in, and otherwise keeps its last value,
     * which is null if no login was seen.
     */
    private String userId;
    /**
     * Rows shown by the adapter. getView reads items straight from this list, and each item's
     * isCollect flag picks the button style.
     */
    private List<ActionInfo> listPrevues;
    /**
     * Last list read from CollectActionDao, used only while matching isCollect flags by zjyid.
     */
    private List<ActionCollect> listCollActions;

    private Context mContext;

    /**
     * Passed to ActionCollectProtocol.setActionInfo with every request made by this adapter.
     */
    public final static int ACTPREVUE = 2;
    /**
     * The same placeholder drawable is shown while loading, for an empty URL and on failure;
     * images are cached in memory and on disk.
     */
    private DisplayImageOptions options;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the adapter. arg1 says which operation finished, DOCOLLECT or UNDOCOLLECT.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ProtocolConstant.ActionCollect_SUCCESS: // 添加(移除)收藏成功
                    int operate = msg.arg1;
                    if (operate == ActionCollectProtocol.DOCOLLECT) {
                        // On success, obj is read as an array whose slot 0 is the item and slot 1
                        // is that item's collect button.
                        Object[] objArr = (Object[]) msg.obj;
                        ActionInfo actionInfo = (ActionInfo) objArr[0];
                        actionInfo.isCollect = true;
                        TextView tv_action_cllect = (TextView) objArr[1];
                        // Same styling as alreadyCollected. notifyDataSetChanged then redraws
                        // every visible row from the updated isCollect flags.
                        tv_action_cllect.setText("已收藏");
                        tv_action_cllect.setTextColor(Color.WHITE);
                        tv_action_cllect.setBackgroundResource(R.drawable.action_collected_bg);
                        notifyDataSetChanged();
                        // The local store changes only after a success message, so a failed
                        // request leaves both the store and the flag as they were.
                        CollectActionDao.addActionCollect(actionInfo);
                        ToastUtils.showStringToast(Deeper.context, "添加收藏活动成功。");
                    } else if (operate == ActionCollectProtocol.UNDOCOLLECT) {
                        Object[] objArr = (Object[]) msg.obj;
                        ActionInfo actionInfo = (ActionInfo) objArr[0];
                        actionInfo.isCollect = false;
                        TextView tv_action_cllect = (TextView) objArr[1];
                        tv_action_cllect.setText("收藏");
                        tv_action_cllect.setTextColor(Color.parseColor("#BDBDBD"));
                        tv_action_cllect.setBackgroundResource(R.drawable.action_collect_bg);
                        notifyDataSetChanged();
                        // The stored record is looked up by zjyid, and that looked-up object is
                        // what gets removed.
                        CollectActionDao.removeActionCollect(CollectActionDao.getActionCollectById(actionInfo.zjyid));
                        ToastUtils.showStringToast(Deeper.context, "删除收藏活动成功。");
                    }
                    break;
                case ProtocolConstant.ActionCollect_FAILURE: // 添加(移除)收藏失败
                    int operate_fail = msg.arg1;
                    // On failure, obj is read as the error text. An empty text falls back to a
                    // fixed message for the operation that failed.
                    String errStr = (String) msg.obj;
                    if (operate_fail == ActionCollectProtocol.DOCOLLECT) {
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
                    break;
            }
        }
    };

    /**
     * Marking happens only for a logged-in user. userId is captured here and again on each collect
     * tap. Matching is by zjyid over every item against every stored collection. Flags are only
     * ever set to true here, never cleared.
     */
    public PrevueActionAdapter(Context mContext, List<ActionInfo> listPrevues) {
        this.mContext = mContext;
        this.listPrevues = listPrevues;
        if (UserDao.isLogin()) {
            userId = UserDao.getUser().userid + "";
            listCollActions = CollectActionDao.getActionCollectListSort();
            for (int i = 0; i < listPrevues.size(); i++) {
                for (int j = 0; j < listCollActions.size(); j++) {
                    if (listPrevues.get(i).zjyid.equals(listCollActions.get(j).zjyid)) {
                        listPrevues.get(i).isCollect = true;
                    }
                }
            }
        }

        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.act_bgimage2x).showImageForEmptyUri(R.drawable.act_bgimage2x)
                .showImageOnFail(R.drawable.act_bgimage2x).bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    /**
     * Swaps in a new list and marks matching items as collected, as the constructor does, but the
     * gate here is getUser() != null rather than isLogin(). Flags are only set to true, so an item
     * that arrives with isCollect already true stays true.
     */
    public void resetData(List<ActionInfo> gainListPrevues) {
        listPrevues = gainListPrevues;
        if (UserDao.getUser() != null) {
            listCollActions = CollectActionDao.getActionCollectListSort();
            for (int i = 0; i < listPrevues.size(); i++) {
                for (int j = 0; j < listCollActions.size(); j++) {
                    if (listPrevues.get(i).zjyid.equals(listCollActions.get(j).zjyid)) {
                        listPrevues.get(i).isCollect = true;
                    }
                }
            }
        }
        // Runs whether or not a user is present, so the new list is always drawn.
        notifyDataSetChanged();
    }

    /**
     * Recomputes every flag from the given list: each item is cleared first, then set if any entry
     * shares its zjyid. Example: for items A and B, where A was collected, a list holding only B's
     * zjyid leaves A false and B true.
     */
    public void updateData(List<ActionCollect> listCollActions) {
        for (int i = 0; i < listPrevues.size(); i++) {
            listPrevues.get(i).isCollect = false;
            for (int j = 0; j < listCollActions.size(); j++) {
                if (listPrevues.get(i).zjyid.equals(listCollActions.get(j).zjyid)) {
                    listPrevues.get(i).isCollect = true;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows.
        if (listPrevues != null && listPrevues.size() > 0) {
            return listPrevues.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (listPrevues != null && listPrevues.size() > 0) {
            return listPrevues.get(position);
        } else return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its child views are cached in a ViewHolder stored as the
        // view's tag. A recycled row reuses that holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.prevue_action_item, null);
            viewHolder.group_layout = (RelativeLayout) convertView.findViewById(R.id.group_layout);
            viewHolder.iv_action_cover = (RoundImageView) convertView.findViewById(R.id.action_cover);
            viewHolder.tv_action_name = (TextView) convertView.findViewById(R.id.tv_action_name);
            viewHolder.tv_action_start_time = (TextView) convertView.findViewById(R.id.action_start_time);
            viewHolder.tv_action_cllect = (TextView) convertView.findViewById(R.id.action_edit);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ActionInfo mActionInfo = listPrevues.get(position);
        String image_url = mActionInfo.thumb;
        // The cover's tag holds the last URL requested for it, so a recycled row that already
        // shows this image skips a reload. thumb must not be null, or equals throws.
        if (!image_url.equals(viewHolder.iv_action_cover.getTag())) {
            viewHolder.iv_action_cover.setTag(image_url);
            ImageAware imageAware=new ImageViewAware(viewHolder.iv_action_cover,false);
            ImageLoader.getInstance().displayImage(image_url, imageAware,options);
        }
        viewHolder.tv_action_name.setText(mActionInfo.name);
        // The label is the formatted start time up to its first space, then "/", then
        // daysBetween(start, end) + 1 and 天. For example, a daysBetween result of 2 shows as 3天.
        viewHolder.tv_action_start_time.setText(DateUtil.getPhotoIntroTime(mActionInfo.stime).split(" ")[0] + "/" + (DateUtils.daysBetween(DateUtil.getLong(mActionInfo.stime), DateUtil.getLong(mActionInfo.etime)) + 1) + "天");
        // The style is set on every bind because a recycled row still carries the previous item's
        // button look.
        if (mActionInfo.isCollect) {
            alreadyCollected(viewHolder);
        } else {
            collection(viewHolder);
        }
        // A final copy is needed so the anonymous listener below can reach the holder.
        final ViewHolder holder = viewHolder;
        // A new listener replaces the old one on each bind, so a tap always acts on the item bound
        // here.
        viewHolder.tv_action_cllect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserDao.isLogin()) userId = UserDao.getUser().userid + "";
                // Uncollecting is sent without a login check. Only the collect branch sends a
                // logged-out user to the login prompt.
                if (mActionInfo.isCollect) {
                    // 取消收藏
                    ActionCollectProtocol actionCollectProtocol = new ActionCollectProtocol(ActionCollectProtocol.UNDOCOLLECT, userId, mActionInfo.zjyid, "", mHandler);
                    // The item and its button are handed to the protocol; mHandler later reads an
                    // item and a button back from msg.obj.
                    actionCollectProtocol.setActionInfo(mActionInfo, holder.tv_action_cllect, ACTPREVUE);
                    actionCollectProtocol.execute();
                } else {
                    if (!UserDao.isLogin()) {
                        DialogUtils.loginRemind(mContext, ActionConstant.COLLECT);
                        return;
                    }
                    // 添加收藏
                    ActionCollectProtocol actionCollectProtocol = new ActionCollectProtocol(ActionCollectProtocol.DOCOLLECT, userId, mActionInfo.zjyid, "", mHandler);
                    actionCollectProtocol.setActionInfo(mActionInfo, holder.tv_action_cllect, ACTPREVUE);
                    actionCollectProtocol.execute();
                }
            }
        });
        // A tap anywhere on the row opens the detail screen for this item.
        viewHolder.group_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ActionHomeActivity.class);
                intent.putExtra("name", mActionInfo.name);
                intent.putExtra("zjyid", mActionInfo.zjyid);
                intent.putExtra("url", mActionInfo.url);
                intent.putExtra("thumb", mActionInfo.thumb);
                // The intro text travels under the key "content".
                intent.putExtra("content", mActionInfo.intro);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Uncollected look: 收藏 text, #BDBDBD text colour and the collect background.
     */
    private void collection(ViewHolder viewHolder) {
        viewHolder.tv_action_cllect.setText("收藏");
        viewHolder.tv_action_cllect.setTextColor(Color.parseColor("#BDBDBD"));
        viewHolder.tv_action_cllect.setBackgroundResource(R.drawable.action_collect_bg);
    }

    /**
     * Collected look: 已收藏 text, white text and the collected background, matching what mHandler
     * applies on success.
     */
    private void alreadyCollected(ViewHolder viewHolder) {
        viewHolder.tv_action_cllect.setText("已收藏");
        viewHolder.tv_action_cllect.setTextColor(Color.WHITE);
        viewHolder.tv_action_cllect.setBackgroundResource(R.drawable.action_collected_bg);
    }


    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        RelativeLayout group_layout;
        RoundImageView iv_action_cover;
        TextView tv_action_name;
        TextView tv_action_start_time;
        TextView tv_action_cllect;
    }

}
