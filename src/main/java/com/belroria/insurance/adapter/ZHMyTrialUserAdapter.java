/*
 * Turns a list of monthly groups of trial users into one flat row list for a ListView, with a
 * month header above the first user of each group. initData walks the groups in order, flags each
 * group's first user and appends all users to trialUserList, which getCount, getItem and getView
 * read. getView takes the header text from the group at curposition and advances it each time it
 * draws a flagged row. The header labels therefore depend on flagged rows being drawn in list
 * order after reloadData or addData resets curposition to zero. addData merges a further page of
 * groups, dropping ones already present, and rebuilds the rows.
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
import com.belroria.insurance.entity.ZHMyTrialUserEntity;
import com.belroria.insurance.entity.ZHMyUserEntity;
import com.belroria.square.view.RoundDisplayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ZHMyTrialUserAdapter extends BaseAdapter {

    /**
     * Flattened user rows built from commissionEntityList; initData rebuilds them in full rather
     * than editing them in place.
     */
    private List<ZHMyUserEntity> trialUserList;
    /**
     * Index into commissionEntityList of the group whose month the next header shows; zero after
     * every reset.
     */
    private int curposition = 0;
    /**
     * Month groups held by reference; addData appends to this same object, so the caller's list
     * grows too.
     */
    private List<ZHMyTrialUserEntity> commissionEntityList;
    private Context mContext;
    private final static String TAG = ZHMyTrialUserAdapter.class.getSimpleName();
    private DisplayImageOptions options;
    public ZHMyTrialUserAdapter(List<ZHMyTrialUserEntity> commissionEntityList,Context mContext){
        this.commissionEntityList =commissionEntityList;
        this.mContext = mContext;
        // Must exist before initData runs, since initData only appends to it.
        this.trialUserList =new ArrayList<>();
        initData();
        // Built once per adapter and shared by every row; RGB_565 stores two bytes per pixel.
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
        // Returns 0 for an empty row list instead of failing.
        return  trialUserList!=null && trialUserList.size() > 0 ? trialUserList.size() : 0;
    }
    @Override
    public Object getItem(int position) {
        // Returns a single user row from the flat list, not its month group; null when there are
        // no rows.
        return trialUserList!=null && trialUserList.size() > 0 ? trialUserList.get(position) : null;
    }
    /**
     * Replaces the groups and rebuilds the rows from scratch; curposition goes back to 0 so the
     * next header drawn takes the first group's month.
     */
    public void reloadData(List<ZHMyTrialUserEntity> commissionEntityList){
        this.commissionEntityList =commissionEntityList;
        curposition = 0;
        trialUserList.clear();
        initData();
    }
    private void initData(){

        // Throws on a null group list, and get(0) throws on a group with no users, so each group
        // needs at least one user. For groups [A: u1,u2] and [B: u3], the rows become u1,u2,u3
        // with u1 and u3 flagged.
        for(ZHMyTrialUserEntity trialUserEntity : commissionEntityList){
            trialUserEntity.myTrialUserList.get(0).isFirstOfMoth = true;
            trialUserList.addAll(trialUserEntity.myTrialUserList);
        }

    }
    /**
     * Appends the groups from addList whose pair of month time and first-user time is not already
     * present, then rebuilds the rows. Matching groups are removed from addList itself, so the
     * caller's list changes. Returns the grown group list; with a null or empty addList only
     * curposition changes.
     */
    public List<ZHMyTrialUserEntity> addData(List<ZHMyTrialUserEntity> addList){

        curposition = 0;
        if(addList!=null && addList.size()>0){

            for(int i = 0;i< commissionEntityList.size();i++){

                String time  = commissionEntityList.get(i).myTrialUserList.get(0).time;
                String timeMoth = commissionEntityList.get(i).time;

                for(int j = 0;j< addList.size();j++){

                    // Example: an existing group with month "A" whose first user has time "t1"
                    // drops any incoming group with the same "A" and "t1"; a match on the month
                    // alone keeps the group.
                    if(addList.get(j).time.equals(timeMoth)&& addList.get(j).myTrialUserList.get(0).time.equals(time)){
                        addList.remove(j);
                        // Steps back so the element that slid into slot j after the removal is
                        // also checked.
                        j--;
                    }
                }
            }

            commissionEntityList.addAll(addList);

            trialUserList.clear();
            initData();
        }
        return commissionEntityList;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a fresh row on every call and ignores convertView, so no state from a recycled
        // row carries over.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.item_commsion_user, parent, false);
        TextView tv_mobile = (TextView) view
                .findViewById(R.id.tv_myuser_mobile);
        TextView tv_stat = (TextView) view
                .findViewById(R.id.tv_myuser_stat);
        TextView tv_time =(TextView) view
                .findViewById(R.id.tv_myuser_time);
        TextView tv_month = (TextView)view
                .findViewById(R.id.tv_month);
        ImageView img_head = (ImageView) view
                .findViewById(R.id.image_myuser_icon);
        View line =view.findViewById(R.id.line);

        ZHMyUserEntity userEntity = trialUserList.get(position);
        // The header text comes from the group at curposition, which advances by one per header
        // drawn. The month shown therefore depends on how many header rows were drawn since the
        // last reset, not on which group this row belongs to.
        if(userEntity.isFirstOfMoth){
            tv_month.setVisibility(View.VISIBLE);
            tv_month.setText(commissionEntityList.get(curposition).time);
            line.setVisibility(View.VISIBLE);
            curposition++;
        }else{
            tv_month.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        String time;
        try {

            // Formats the user's time with DateUtil.getTime. If that throws ParseException,
            // DateUtil.getLong reads the raw value as a number and getDateHourMinute formats it.
            time = DateUtil.getTime(new SimpleDateFormat("MM-dd HH:mm"),
                    userEntity.time,30);
        } catch (ParseException e) {
            time = DateUtil.getDateHourMinute(DateUtil.getLong(userEntity.time));
            e.printStackTrace();
        }

        tv_time.setText(time);
        tv_mobile.setText(userEntity.mobile);
        // Stat values 0 to 4 each map to a fixed label; any other value leaves the label as
        // inflated.
        switch (userEntity.stat){
            case 0:
                tv_stat.setText("申领设备");
                break;
            case 1:
                tv_stat.setText("试用中");
                break;
            case 2:
                tv_stat.setText("试用结束");
                break;
            case 3:
                tv_stat.setText("试用终止");
                break;
            case 4:
                tv_stat.setText("已投保");
                break;
            default:
                break;
        }

        // Loads the head image asynchronously with the shared options, which show the
        // square_vector drawable while loading, for an empty URI and on failure.
        ImageLoader.getInstance().displayImage(userEntity.head, img_head, options);

        return view;
    }

}
