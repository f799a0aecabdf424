/*
 * Builds the home-screen grid of feature shortcuts from a list of feature indices. Each index
 * selects a label from img_text and an icon from imgs, and getDataFromArray pads the list with
 * blank cells so the last row of four is full. setMsgNum stores the unread message count, adds it
 * to the persisted total and redraws the grid, and getView shows the count badge only on the
 * messages cell.
 */
package com.belroria.insurance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;

import java.util.ArrayList;
import java.util.List;

public class HomeGridAdapter extends BaseAdapter {


    private List<String> imgTexList;
    private List<Integer> imgSrcList;
    private int msgNum;
    /**
     * Indexed in parallel with imgs, so a feature index selects both its label and its icon. Index
     * 13 is the messages cell that getView checks, and indices 14 and 15 are blank cells.
     */
    public String img_text[] = {
            "绿行者", "订单", "保单", "报案理赔",
            "救援", "维修", "设置", "保养",
            "找车", "行程", "账户", "银行卡",
            "奖励","消息","",""};
    public int[] imgs = {
            R.drawable.in_insure, R.drawable.in_order, R.drawable.in_insurance_policy, R.drawable.in_report_case,
            R.drawable.in_rescue, R.drawable.in_maintenance, R.drawable.setting, R.drawable.in_keepup,
            R.drawable.in_findcar, R.drawable.in_journey, R.drawable.account, R.drawable.icon_bank,
            R.drawable.icon_reward,R.drawable.icon_message,R.drawable.bg_gv_item,R.drawable.bg_gv_item};

    private Context mContext;
    private List<Integer> itemList;

    public HomeGridAdapter(Context context, List<Integer> itemList) {
        imgTexList = new ArrayList<>();
        imgSrcList=new ArrayList<>();
        this.mContext = context;
        this.itemList = itemList;
        // Fills the label and icon lists once at construction. Calling getDataFromArray again
        // would append a second copy rather than replace the first.
        getDataFromArray(itemList);
    }
    /**
     * Adds the count to the persisted total held by Deeper only when it is positive. Zero or a
     * negative value still updates the badge state and redraws the grid.
     */
    public void setMsgNum(int msgNum){
        this.msgNum=msgNum;
        if(msgNum>0){
            Deeper.saveGreenMsgNum(Deeper.getGreenMsgNum()+msgNum);
        }

        notifyDataSetChanged();
    }
    // 按每行4个补齐空白格
    public  void  getDataFromArray(List<Integer> itemList){
        // Rounds the cell count up to a whole number of rows. For 6 items, num is 1 and 6 % 4 is
        // 2, so huaNum is 2 and all is 8, giving 2 blank cells. Each item value must be between 0
        // and 15, or the array lookup throws.
        int num=itemList.size()/4;
        int huaNum=itemList.size()%4==0?num:num+1;
        int all =huaNum*4;
        for(int j=0;j<itemList.size();j++){
            imgTexList.add(img_text[itemList.get(j)]);
            imgSrcList.add(imgs[itemList.get(j)]);
        }

        for (int i=itemList.size();i<all;i++){
            imgTexList.add("");
            imgSrcList.add(R.drawable.bg_gv_item);

        }
    }

    @Override
    public int getCount() {

        return  imgTexList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses a recycled view without a holder, so the three child views are looked up again on
        // every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_home, parent, false);
        }

        final TextView tv = (TextView) convertView.findViewById(R.id.tv_item);
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv_item);
        LinearLayout li_msg_num= (LinearLayout) convertView.findViewById(R.id.li_msg_num);
        iv.setImageResource(imgSrcList.get(position));
        String content=imgTexList.get(position);
        // Matches the label text rather than the position, so the badge follows the messages cell
        // wherever it sits in the grid.
        if(content.equals("消息")&&msgNum>0){
            li_msg_num.setVisibility(View.VISIBLE);
        }else {
            li_msg_num.setVisibility(View.GONE);
        }
        tv.setText(content);

        return convertView;
    }
}
