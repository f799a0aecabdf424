/*
 * Feeds ChannelEntity entries to a list view, one row per entry, each showing a name, two
 * commission values, an order count and two premium amounts. getView inflates item_trench_stat
 * only when no row is handed back for reuse, keeps its six text views in a ViewHolder stored as
 * the row's tag, and rebinds every view from the entry at that position on each call.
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

public class InsuranceTrenchStatAdapter extends BaseAdapter {

    private String TAG = InsuranceTrenchStatAdapter.class.getSimpleName();

    private Context context;

    /**
     * May be null. getCount then reports zero rows and getItem returns null, so no row is
     * requested for a null list.
     */
    private List<ChannelEntity> channelEntityList;

    public InsuranceTrenchStatAdapter(Context context, List<ChannelEntity> channelEntityList) {
        this.context = context;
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
        // The id is just the position, so ids shift whenever entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A null convertView means no row is available for reuse, so a new row is inflated and its
        // views are looked up once. A recycled row gets its holder back from the tag instead.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_trench_stat, null);
            viewHolder = new ViewHolder();

            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_yong = (TextView) convertView.findViewById(R.id.tv_yong);
            viewHolder.tv_ong_down_line = (TextView) convertView.findViewById(R.id.tv_ong_down_line);
            viewHolder.tv_order_num = (TextView) convertView.findViewById(R.id.tv_order_num);
            viewHolder.tv_money_insurance = (TextView) convertView.findViewById(R.id.tv_money_insurance);
            viewHolder.tv_money_tax = (TextView) convertView.findViewById(R.id.tv_money_tax);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ChannelEntity channelEntity = channelEntityList.get(position);

        viewHolder.tv_name.setText(channelEntity.getName());
        viewHolder.tv_yong.setText(channelEntity.getMyComm());
        viewHolder.tv_ong_down_line.setText(channelEntity.gettComm());
        // Appending an empty string turns the count into a String, so the CharSequence overload of
        // setText is used. If the count is an int, passing it bare would make setText look it up
        // as a string resource id.
        viewHolder.tv_order_num.setText(channelEntity.getOrderNum() + "");
        viewHolder.tv_money_insurance.setText(channelEntity.getBusiPrem());
        viewHolder.tv_money_tax.setText(channelEntity.getTraPrem());

        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_yong;
        TextView tv_ong_down_line;
        TextView tv_order_num;
        TextView tv_money_insurance;
        TextView tv_money_tax;
    }
}
