/*
 * Shows a flat list of users in a ListView, with a month header above the first user of each
 * header group. getView decides whether a row gets a header from curHeaderId, the next header id
 * expected, and from titleList, the positions already recorded as headers. Header positions are
 * thus learned as rows are first drawn. addData appends a further page while skipping users
 * already present. reloadData swaps the list and clears the learned headers only when the list
 * object differs.
 */
package com.belroria.insurance.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.entity.ZHMyUserEntity;
import com.belroria.square.view.RoundDisplayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ZHMyUserAdapter extends BaseAdapter {


    /**
     * Held by reference; addData appends to it, so the caller's list grows too.
     */
    private List<ZHMyUserEntity> commissionEntityList;
    private Context mContext;
    private final static String TAG = ZHCommissionAdapter.class.getSimpleName();
    /**
     * Positions, as decimal strings, of rows found to start a header group; these let a header
     * stay visible when that row is drawn again.
     */
    private List<String> titleList;
    /**
     * Next header id expected. It starts at 0 and grows by one for each header drawn. reloadData
     * with a new list resets it.
     */
    private int curHeaderId = 0;
    private DisplayImageOptions options;

    public ZHMyUserAdapter(List<ZHMyUserEntity> commissionEntityList, Context mContext) {
        this.commissionEntityList = commissionEntityList;
        this.mContext = mContext;
        this.titleList = new ArrayList<>();

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(mContext.getResources().getDrawable(R.drawable.square_vector)) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(mContext.getResources().getDrawable(R.drawable.square_vector))// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(mContext.getResources().getDrawable(R.drawable.square_vector)) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new RoundDisplayer(0))
                .build();
    }

    @Override
    public int getCount() {
        // Returns 0 for a null or empty list, so the ListView shows nothing.
        return commissionEntityList != null && commissionEntityList.size() > 0 ? commissionEntityList.size()
                : 0;
    }

    @Override
    public Object getItem(int position) {
        // Null when the list is null or empty; otherwise the user at that position.
        return commissionEntityList != null && commissionEntityList.size() > 0 ? commissionEntityList.get(position)
                : null;
    }

    /**
     * Swaps the list reference. A new list resets titleList and curHeaderId; the list already
     * held, handed back after addData, keeps them.
     */
    public void reloadData(List<ZHMyUserEntity> commissionEntityList) {
        // Compared by identity, not by content: a new list with equal entries still clears the
        // learned headers.
        if (this.commissionEntityList != commissionEntityList) {
            this.titleList.clear();
            this.curHeaderId = 0;
        }
        this.commissionEntityList = commissionEntityList;
    }

    /**
     * Appends the users from addList whose pair of mobile and time is not already in the list.
     * Duplicates are removed from addList itself, so the caller sees it shrink. Returns the held
     * list, which can go back to reloadData without losing header state.
     */
    public List<ZHMyUserEntity> addData(List<ZHMyUserEntity> addList) {

        if (addList != null && addList.size() > 0) {

            for (int i = 0; i < commissionEntityList.size(); i++) {

                String mobile = commissionEntityList.get(i).mobile;
                String time = commissionEntityList.get(i).time;

                for (int j = 0; j < addList.size(); j++) {

                    // Both fields must match, so a user with the same mobile but a different time
                    // is kept. A null mobile or time in addList throws here.
                    if (addList.get(j).mobile.equals(mobile) && addList.get(j).time.equals(time)) {
                        addList.remove(j);
                        // Steps back so the element shifted into slot j is also checked.
                        j--;
                    }
                }
            }

            commissionEntityList.addAll(addList);
        }
        return commissionEntityList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a new row on every call and ignores convertView.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.item_commsion_user, parent, false);
        TextView tv_mobile = (TextView) view
                .findViewById(R.id.tv_myuser_mobile);
        TextView tv_stat = (TextView) view
                .findViewById(R.id.tv_myuser_stat);
        TextView tv_time = (TextView) view
                .findViewById(R.id.tv_myuser_time);
        TextView tv_month = (TextView) view
                .findViewById(R.id.tv_month);
        ImageView img_head = (ImageView) view
                .findViewById(R.id.image_myuser_icon);
        View line = view.findViewById(R.id.line);

        ZHMyUserEntity userEntity = commissionEntityList.get(position);

        // Worked case: header ids 0,0,1 at positions 0,1,2, drawn in order. Position 0 matches
        // curHeaderId 0, is recorded, and curHeaderId becomes 1. Position 1 has id 0 and no
        // record, so it gets no header. Position 2 matches 1, is recorded, and curHeaderId becomes
        // 2. Scrolling back to 0 shows its header again through titleList. Ids must start at 0 and
        // first be reached in increasing order.
        if (curHeaderId == userEntity.getHeaderId() || titleList.contains(position + "")) {

            MyLog.d(TAG, "position:" + position + ",curHeaderId:" + curHeaderId);
            // Recording a position only once keeps curHeaderId from advancing again when a header
            // row is redrawn.
            if (!titleList.contains(position + "")) {
                curHeaderId += 1;
                titleList.add(position + "");
            }
            tv_month.setVisibility(View.VISIBLE);
            tv_month.setText(userEntity.getMoth());
            line.setVisibility(View.VISIBLE);

        } else {
            tv_month.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }


        String time;
        try {

            // On ParseException, DateUtil.getLong reads the time as a number and getDateHourMinute
            // formats it instead.
            time = DateUtil.getTime(new SimpleDateFormat("MM-dd HH:mm"),
                    userEntity.time, 30);
        } catch (ParseException e) {
            time = DateUtil.getDateHourMinute(DateUtil.getLong(userEntity.time));
            e.printStackTrace();
        }

        tv_time.setText(time);
        tv_mobile.setText(userEntity.mobile);
        // Only stat 1 gets a label; every other value clears the text.
        tv_stat.setText(userEntity.stat == 1 ? mContext.getResources().getString(R.string.account_commission_user_done) : "");

        ImageLoader.getInstance().displayImage(userEntity.head, img_head, options);

        return view;
    }


}
