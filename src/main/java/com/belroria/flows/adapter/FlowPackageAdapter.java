/*
 * Lists the flow packages of one card, using the package list taken from the card entity that is
 * passed to the constructor or to reloadData, and binds each package to a row of
 * item_flow_package. Each row shows a numbered name, the info text and the formatted price. Its
 * buy button builds an OrderDetailEntity from the card's iccid, remaining traffic and expiry date,
 * together with the package id and the name and info shown in the row, and then opens
 * OrderInfoActivity with it.
 */
package com.belroria.flows.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.NumberFormatUtils;
import com.belroria.flows.activiity.OrderInfoActivity;
import com.belroria.flows.entity.CardListEntity;
import com.belroria.flows.entity.FlowPackage;
import com.belroria.flows.entity.OrderDetailEntity;

import java.util.List;

public class FlowPackageAdapter extends BaseAdapter {
    private Context mContext;
    private List<FlowPackage> mFlowList;
    private CardListEntity mCardListEntity;


    public FlowPackageAdapter(Context context, CardListEntity cardListEntity) {
        mContext = context;
        mCardListEntity = cardListEntity;
        // The card must not be null; its flow list may be null, which getCount and getItem treat
        // as empty.
        mFlowList = mCardListEntity.getFlowList();
    }

    //刷新数据
    public void reloadData(CardListEntity cardListEntity) {
        mCardListEntity = cardListEntity;
        // Both fields are replaced together, so the buy button always uses the card that the
        // displayed packages came from.
        mFlowList = mCardListEntity.getFlowList();
    }

    @Override
    public int getCount() {
        if (mFlowList == null || mFlowList.size() <= 0)
            return 0;
        else return mFlowList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFlowList == null || mFlowList.size() <= 0 ? null : mFlowList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView =
                    LayoutInflater.from(mContext).inflate(R.layout.item_flow_package, null);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_card);
            viewHolder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
            viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.bt_buy = (Button) convertView.findViewById(R.id.btn_buy);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final FlowPackage flowPackage = mFlowList.get(position);
        // Numbering starts at 1, so position 0 shows the name label, then 1, a colon and the
        // package name.
        final String name = mContext.getResources().getString(R.string.flow_package_name) + (position + 1) + "：" + flowPackage.getPgName();
        final String info = mContext.getString(R.string.flow_package_info) + flowPackage.getInfo();
        viewHolder.tv_name.setText(name);
        viewHolder.tv_info.setText(info);
        // The price is cast to float before NumberFormatUtils.floatTwo formats it, and the yuan
        // label is appended after it.
        viewHolder.tv_money.setText(NumberFormatUtils.floatTwo((float) flowPackage.getPrice()) + mContext.getResources().getString(R.string.flow_package_yuan));
        // The listener is set again on each bind and captures this row's package and the current
        // card.
        viewHolder.bt_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrderInfoActivity.class);
                // name and info are the same strings shown in the row, so the order screen
                // receives exactly the text the user tapped.
                OrderDetailEntity orderDetailEntity = new OrderDetailEntity(
                        mCardListEntity.getIccid(),
                        flowPackage.getPgId(),
                        mCardListEntity.getTraffic_surplus(),
                        mCardListEntity.getDate_exp()
                        , name,
                        info);
                intent.putExtra("entity", orderDetailEntity); //参数：post的值
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView tv_name; //流量包名称
        TextView tv_info; //流量包详细
        TextView tv_money; //流量包价格
        Button bt_buy; //购买按钮
    }
}
