/*
 * Lists ChannelEntity orders in item_out_line rows. Each row shows the order and plate numbers,
 * both premiums, two commission figures per premium and the order time. getView inflates a row
 * only when none is handed back for reuse, and it caches the row's nine text views in a ViewHolder
 * kept as the row's tag. It overwrites every one of those views from the entry at that position,
 * so a recycled row never keeps text from the order it showed before.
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

public class OutLineChannelAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * May be null: getCount then returns 0 and getItem returns null, so no row is built.
     */
    private List<ChannelEntity> channelEntityList;

    public OutLineChannelAdapter(Context context, List<ChannelEntity> channelEntityList) {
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
        // The position doubles as the id, so ids do not stay stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // Inflation and view lookups happen once per new row; a reused row takes its holder from
        // the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_out_line, null);

            viewHolder.tv_order_num = (TextView) convertView.findViewById(R.id.tv_order_num);            // 订单号
            viewHolder.tv_car_num = (TextView) convertView.findViewById(R.id.tv_car_num);                // 车牌号

            viewHolder.tv_business = (TextView) convertView.findViewById(R.id.tv_business);              // 商业险
            viewHolder.tv_money_insurance = (TextView) convertView.findViewById(R.id.tv_money_insurance);            // 下线佣金
            viewHolder.tv_money_traffic = (TextView) convertView.findViewById(R.id.tv_money_traffic);               // 交强险
            viewHolder.tv_traffic_commission = (TextView) convertView.findViewById(R.id.tv_traffic_commission);      // 下线佣金 ( 交强险 )

            viewHolder.tv_my_commission = (TextView) convertView.findViewById(R.id.tv_my_commission);            // 佣金(商业险)
            viewHolder.tv_my_commission_traffic = (TextView) convertView.findViewById(R.id.tv_my_commission_traffic);          // 交强险 佣金

            viewHolder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);        // 下单

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ChannelEntity channelEntity = channelEntityList.get(position);

        viewHolder.tv_order_num.setText("订单号：" + channelEntity.getOrderNo());
        viewHolder.tv_car_num.setText("车牌号：" + channelEntity.getPlateNo());

        // The tv_business group takes BusiPrem plus the Ssub and Smy commissions. The traffic
        // group below takes TraPrem plus the Tsub and Tmy ones, in the same order.
        viewHolder.tv_business.setText(channelEntity.getBusiPrem());
        viewHolder.tv_money_insurance.setText(channelEntity.getSsubComm());
        viewHolder.tv_my_commission.setText(channelEntity.getSmyComm());

        viewHolder.tv_money_traffic.setText(channelEntity.getTraPrem());
        viewHolder.tv_traffic_commission.setText(channelEntity.getTsubComm());
        viewHolder.tv_my_commission_traffic.setText(channelEntity.getTmyComm());

        // Only the order number, plate and time get label prefixes.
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

        TextView tv_my_commission;
        TextView tv_my_commission_traffic;

        TextView tv_order_time;
    }
}
