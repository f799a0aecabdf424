/*
 * Shows channel orders from ChannelEntity, one row per order with the order and plate numbers, two
 * premium and commission pairs, and the order time. getView inflates item_channel_bill only when
 * no row is given for reuse, keeps its seven text views in a ViewHolder on the row's tag, and
 * refills all of them from the entry at that position each time.
 */
package com.belroria.insurance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.insurance.entity.ChannelEntity;

import java.util.List;

public class MyChannelAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Null is allowed: getCount then returns 0, so getView is never asked for a row.
     */
    private List<ChannelEntity> channelEntityList;

    public MyChannelAdapter(Context context, List<ChannelEntity> channelEntityList) {
        this.mContext = context;
        this.channelEntityList = channelEntityList;
    }

    @Override
    public int getCount() {
        return channelEntityList == null ? 0 : channelEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return channelEntityList == null ? null : channelEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // Without a recycled row, the layout is inflated and its views are found once. Otherwise
        // the holder saved in the tag skips those lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_channel_bill, null);

            viewHolder.tv_order_num = (TextView) convertView.findViewById(R.id.tv_order_num);
            viewHolder.tv_car_num = (TextView) convertView.findViewById(R.id.tv_car_num);
            viewHolder.tv_business = (TextView) convertView.findViewById(R.id.tv_business);
            viewHolder.tv_money_insurance = (TextView) convertView.findViewById(R.id.tv_money_insurance);
            viewHolder.tv_money_traffic = (TextView) convertView.findViewById(R.id.tv_money_traffic);
            viewHolder.tv_traffic_commission = (TextView) convertView.findViewById(R.id.tv_traffic_commission);
            viewHolder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ChannelEntity channelEntity = channelEntityList.get(position);

        // Order number, plate and time get fixed label prefixes; the four amount fields are shown
        // exactly as the getters return them.
        viewHolder.tv_order_num.setText("订单号：" + channelEntity.getOrderNo());
        viewHolder.tv_car_num.setText("车牌号：" + channelEntity.getPlateNo());

        // Each premium is paired with its commission: BusiPrem with BusiComm, and TraPrem with
        // TraComm.
        viewHolder.tv_business.setText(channelEntity.getBusiPrem());
        viewHolder.tv_money_insurance.setText(channelEntity.getBusiComm());

        viewHolder.tv_money_traffic.setText(channelEntity.getTraPrem());
        viewHolder.tv_traffic_commission.setText(channelEntity.getTraComm());

        viewHolder.tv_order_time.setText("下单：" + channelEntity.getTime());

        return convertView;
    }

    class ViewHolder {
        TextView tv_order_num;
        TextView tv_car_num;

        TextView tv_business;
        TextView tv_money_insurance;

        TextView tv_money_traffic;
        TextView tv_traffic_commission;

        TextView tv_order_time;
    }
}
