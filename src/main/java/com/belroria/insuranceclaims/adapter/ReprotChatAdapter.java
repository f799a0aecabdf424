/*
 * Binds a claims report's chat messages to list rows. Messages from the logged-in user use the
 * right layout and all others use the left one. The constructor captures the user's id, name and
 * avatar once, and both getView and getItemViewType compare each message's fromId against that id,
 * so a recycled row always comes back with the same layout. The data methods change the backing
 * list in place and never call notifyDataSetChanged, so callers must refresh the list view
 * themselves. Claims and photo rows read a shared ClaimsEntity that getView fetches again on every
 * bind.
 */
package com.belroria.insuranceclaims.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.DensityUtil;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.insuranceclaims.activity.LossAssessmentActivity;
import com.belroria.insuranceclaims.dao.ClamisDao;
import com.belroria.insuranceclaims.entity.ClaimsEntity;
import com.belroria.insuranceclaims.entity.IMessageEntity;
import com.belroria.square.view.RoundImageView;
import com.belroria.zijiayou.util.BitmapUtils;

import java.util.List;

/**
 * UIChat adapter
 *
 */
public class ReprotChatAdapter extends BaseAdapter {

    private final String TAG = ReprotChatAdapter.class.getSimpleName();
    private Context context;
    /**
     * The caller's list object is kept, not copied, so addData, resetData and deleData also change
     * the caller's list.
     */
    private List<IMessageEntity> list;

    public ReprotChatAdapter(Context context,
            List<IMessageEntity> list) {
        this.context = context;
        this.list = list;
        // Avatar options: the same drawable shows while loading, for an empty URI and on failure.
        // RGB_565 stores two bytes per pixel instead of four. Images are cached in memory and on
        // disk.
        headOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.square_vector)
                .showImageForEmptyUri(R.drawable.square_vector)
                .showImageOnFail(R.drawable.square_vector)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        // Options for chat photos that are loaded from a URL because no local file exists.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.square_travel_gallery_pic_default)
                .showImageForEmptyUri(R.drawable.square_travel_gallery_pic_default)
                .showImageOnFail(R.drawable.square_travel_gallery_pic_default)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        // Read once here. When no user is logged in, userid stays "0", so any message whose fromId
        // is "0" is drawn on the right.
        if (null != UserDao.getUser()) {
            userid = UserDao.getUser().userid + "";
            userName = UserDao.getUser().username;
            headImage = UserDao.getUser().head_image;
        } else {
            userid = 0 + "";
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    private AudioOnClick audioOnClickLister; // 语音点击接口

    /**
     * Replaces any earlier callback.
     */
    public void setOnItemClickLister(AudioOnClick audioOnClickLister) {
        this.audioOnClickLister = audioOnClickLister;
    }

    /**
     * Swaps in the given list reference and returns that same object.
     */
    public List<IMessageEntity> reloadData(List<IMessageEntity> reList) {
        list = reList;
        return list;
    }

    public void addData(IMessageEntity chat) {
        // Inserting at index getCount() appends the message at the end.
        list.add(getCount(), chat);

    }

    /**
     * Replaces the first entry whose imageLocalPath equals chat's, keeping its position.
     * chat.imageLocalPath must not be null. If nothing matches, the list is unchanged.
     */
    public void resetData(IMessageEntity chat) {
        for (int i = 0; i < list.size(); i++) {
            if (chat.imageLocalPath.equals(list.get(i).imageLocalPath)) {
                list.remove(i);
                list.add(i, chat);
                break;
            }
        }
    }

    /**
     * position must be within 0..getCount()-1, or List.remove throws.
     */
    public void deleData(int position) {
        list.remove(position);
    }

    /**
     * Drops from addList every message whose id is already in list, then puts what remains at the
     * front in addList's order. Example: list ids [5,6] and addList [3,4,5] give addList [3,4] and
     * list [3,4,5,6]. addList itself is changed. A null or empty addList leaves list unchanged.
     */
    public List<IMessageEntity> addData(List<IMessageEntity> addList) {
        if (addList != null && addList.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                int msgId = list.get(i).getMessageId();
                for (int j = 0; j < addList.size(); j++) {
                    if (addList.get(j).getMessageId() == msgId) {
                        addList.remove(j);
                        // Steps back so the element that slid into index j is also checked.
                        j--;
                    }
                }

            }
            list.addAll(0, addList);
        }
        return list;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when addData prepends messages.
        return position;
    }

    /**
     * Assigned in the constructor even though it is declared below it.
     */
    private String userid = "0";// 登录用户的id
    private String userName = "";
    private String headImage = "";
    /**
     * These values are also the view-type codes and must stay within 0..getViewTypeCount()-1.
     */
    private final int TYPE_RIGHT = 0, TYPE_LEFT = 1;
    /**
     * Refetched on each getView. The click listener reads this field at click time, so it sees the
     * most recent fetch.
     */
    ClaimsEntity claimsEntity;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final IMessageEntity chatEntity = list.get(position);
        claimsEntity = ClamisDao.getClaimsEntity();
        // The side is recomputed and written into the entity on every bind.
        if (userid.equals(chatEntity.fromId)) {// 右边
            chatEntity.type = TYPE_RIGHT;
        } else {// 左边
            chatEntity.type = TYPE_LEFT;
        }
        // Which holder fields get filled depends on the layout. iv_send_fail exists only on right
        // rows, and the maintenance, claims and footer views only on left rows, so those fields
        // stay null on the other side. Inflating with a null parent ignores the root layout params
        // from the XML.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (chatEntity.type) {
                case TYPE_RIGHT:
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.item_report_chat_right, null);
                    holder.iv_send_fail = (ImageView) convertView
                            .findViewById(R.id.iv_send_fail);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_loading);
                    break;
                case TYPE_LEFT:
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.item_report_chat_left, null);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_loading);
                    holder.li_maintenance = (LinearLayout) convertView.findViewById(R.id.li_maintenance);
                    holder.li_claims = (LinearLayout) convertView.findViewById(R.id.li_claims);
                    holder.li_footer = (RelativeLayout) convertView.findViewById(R.id.li_footer);
                    holder.tv_actionTime = (TextView) convertView.findViewById(R.id.tv_actionTime);
                    holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                    holder.tv_money_status = (TextView) convertView.findViewById(R.id.tv_money_status);
                    break;
            }


            // These views are looked up in both layouts.
            holder.tv_image_time = (TextView) convertView
                    .findViewById(R.id.tv_image_time);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_image_address = (TextView) convertView.findViewById(R.id.tv_image_address);
            holder.audio_time = (TextView) convertView.findViewById(R.id.audio_time);
            holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
            holder.iv_head = (RoundImageView) convertView
                    .findViewById(R.id.iv_head);
            holder.chat_image = (ImageView) convertView
                    .findViewById(R.id.li_chat_image);
            holder.image_audio = (ImageView) convertView.findViewById(R.id.image_audio);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.li_chat_imageContainer = (LinearLayout) convertView.findViewById(R.id.li_chat_imageContainer);
            holder.li_chat_text = (LinearLayout) convertView.findViewById(R.id.li_chat_text);
            holder.li_chat_audio = (LinearLayout) convertView.findViewById(R.id.li_chat_audio);
            holder.layout_top = (LinearLayout) convertView.findViewById(R.id.layout_top);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Right rows always show the current user's name and avatar, overwriting the entity's
        // fields.
        if (chatEntity.type == TYPE_RIGHT) {
            chatEntity.fromName = userName;
            chatEntity.fromHeadImg = headImage;
        }


        // A recycled row keeps the visibility from its previous message, so every container is
        // reset before the one for this type is shown. isLeft guards against the holder fields
        // that are null on right rows.
        hideAllMessageContainer(holder, chatEntity.type == TYPE_LEFT);
        ImageLoader.getInstance().displayImage(chatEntity.fromHeadImg, holder.iv_head, headOptions);
        // Status 2 marks a failed send. Only the right layout has the icon, which right rows
        // hide otherwise.
        if (IMessageEntity.STATUS_FAIL == chatEntity.status && chatEntity.type == TYPE_RIGHT) { // 消息发送失败
            holder.iv_send_fail.setVisibility(View.VISIBLE);
        } else if (chatEntity.type == TYPE_RIGHT) {
            holder.iv_send_fail.setVisibility(View.GONE);
        }

        Log.d(TAG, "position:" + position + ",messageType:" + chatEntity.messageType);
        switch (chatEntity.messageType) {
            case IMessageEntity.MESSAGE_TYPE_PHOTO: // 图片
                holder.li_chat_imageContainer.setVisibility(View.VISIBLE);
                // The spinner is shown only while the photo is uploading.
                if (chatEntity.status == IMessageEntity.STATUS_IMAGE_UPLOADING) { // 发送中
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                }
                // A readable local file wins. Otherwise content is passed to the image loader as
                // the image URI.
                if (StringUtils.isValid(chatEntity.imageLocalPath) && FileUtils.isExist(chatEntity.imageLocalPath)) {
                    holder.chat_image.setImageBitmap(BitmapUtils
                            .revitionImageSize(chatEntity.imageLocalPath));
                } else {
                    ImageLoader.getInstance().displayImage(
                            chatEntity.content, holder.chat_image, options);
                }
                holder.tv_image_time.setText(chatEntity.getImageType() + "  " + DateUtil.getYMDHM(chatEntity.createDate));
                // The address comes from the current claim, not from the message, so claimsEntity
                // must be non-null here.
                holder.tv_image_address.setText(claimsEntity.getAddr());

                break;
            case IMessageEntity.MESSAGE_TYPE_AUDIO: // 语音
                holder.li_chat_audio.setVisibility(View.VISIBLE);
                // A zero length becomes 1 so the bubble width and the label are never based on
                // zero.
                if (chatEntity.audioTime == 0) {
                    chatEntity.audioTime = 1;
                }
                // The width in dp is audioTime*60/10+50 in integer math. For example, 1 s gives 56
                // dp and 10 s gives 110 dp. There is no upper bound.
                holder.li_chat_audio.getLayoutParams().width = DensityUtil.dip2px(context, chatEntity.audioTime * 60 / 10 + 50);
                holder.audio_time.setText(chatEntity.audioTime + "\"");
                // Assumes the image's drawable is an AnimationDrawable. Stopping it and selecting
                // frame 0 shows a still first frame for rows that are not playing.
                AnimationDrawable animationDrawable = (AnimationDrawable) holder.image_audio.getDrawable();
                if (chatEntity.isPlaying()) {
                    animationDrawable.start();
                } else {
                    animationDrawable.stop();
                    animationDrawable.selectDrawable(0);
                }
                break;
            case IMessageEntity.MESSAGE_TYPE_TXT: // 文字
                holder.li_chat_text.setVisibility(View.VISIBLE);
                holder.tv_text.setText(chatEntity.content);

                break;
            case IMessageEntity.MESSAGE_TYPE_MAINTENANCE: // 维修
                // The header row is hidden for this type. hideAllMessageContainer makes it visible
                // again on the next bind.
                holder.layout_top.setVisibility(View.GONE);
                holder.li_maintenance.setVisibility(View.VISIBLE);
                break;
            case IMessageEntity.MESSAGE_TYPE_CLAIMS: // 理赔
                holder.layout_top.setVisibility(View.GONE);
                holder.li_claims.setVisibility(View.VISIBLE);
                holder.tv_actionTime.setText(claimsEntity.getTime());
                holder.tv_address.setText(claimsEntity.getAddr());
                // A status of 4 or above shows the success text in blue and shows the footer.
                if (claimsEntity.getStatus() >= 4) {
                    holder.tv_money_status.setText(context.getResources().getString(R.string.self_help_report_claims_status_success));
                    holder.tv_money_status.setTextColor(context.getResources().getColor(R.color.actionsheet_blue));
                    holder.li_footer.setVisibility(View.VISIBLE);
                }
                // Set again on every bind. The loss assessment screen opens only if the status is
                // 4 or above when the row is tapped.
                holder.li_claims.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (claimsEntity.getStatus() >= 4) {
                            Intent intent = new Intent(context, LossAssessmentActivity.class);
                            context.startActivity(intent);
                        }
                    }
                });
                break;
        }

        // Set after the right-row override, so right rows show userName.
        holder.tv_name.setText(chatEntity.fromName);

        return convertView;

    }

    private void hideAllMessageContainer(ViewHolder holder, boolean isLeft) {
        holder.layout_top.setVisibility(View.VISIBLE);
        holder.li_chat_audio.setVisibility(View.GONE);
        holder.li_chat_text.setVisibility(View.GONE);
        holder.li_chat_imageContainer.setVisibility(View.GONE);
        if (isLeft) {
            holder.li_maintenance.setVisibility(View.GONE);
            holder.li_claims.setVisibility(View.GONE);
        }
    }


    /**
     * Inside this adapter, this inner class takes precedence over the package-level ViewHolder of
     * the same name. Fields not found in the inflated layout stay null.
     */
    class ViewHolder {
        //图片堆积消息类型
        LinearLayout layout_top, li_maintenance, li_claims;
        ProgressBar progressBar;
        ImageView chat_image, iv_send_fail;
        TextView tv_image_time, tv_image_address;
        //文字消息类型
        LinearLayout li_chat_text;
        TextView tv_text;
        //语音消息类型
        LinearLayout li_chat_audio;
        TextView audio_time;
        ImageView image_audio;
        //图片消息类型
        LinearLayout li_chat_imageContainer;

        //理赔消息类型
        TextView tv_actionTime, tv_address, tv_money_status;
        RelativeLayout li_footer;

        //共有属性
        TextView tv_name, tv_num;
        RoundImageView iv_head;

    }

    /**
     * Callback that receives a row position.
     */
    public interface AudioOnClick {

        /**
         * 点击事件
         */
        void onClickLister(int position);
    }


    /**
     * Uses the same rule as getView, so the ListView only hands getView a convertView inflated
     * from the matching layout.
     */
    @Override
    public int getItemViewType(int position) {
        IMessageEntity chatEntity = list.get(position);
        if (userid.equals(chatEntity.fromId)) {// 右边
            return TYPE_RIGHT;
        } else {// 左边
            return TYPE_LEFT;
        }

    }

    /**
     * listView 条目类型
     */
    @Override
    public int getViewTypeCount() {
        // Right and left layouts.
        return 2;
    }

    private DisplayImageOptions headOptions;
    private DisplayImageOptions options;
}
