/*
 * Binds recharge order records to rows of the item_flow_histroy layout and lets later pages be
 * merged into the same list. getMinId returns the database_id of the last loaded order, and
 * addData appends only those incoming orders whose database_id is not loaded yet. In getView,
 * order_status decides which of the status icon, the error text and the action button are visible
 * and what the button does. Status 0 fetches the order detail through OrderDetailProtocol and
 * opens OrderInfoActivity with it, status 3 finishes the hosting activity, and status 6 starts a
 * phone call. The name, order id, times and price are filled in the same way for every status.
 */
package com.belroria.flows.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.flows.activiity.OrderInfoActivity;
import com.belroria.flows.entity.ChargeOrderEntity;
import com.belroria.flows.entity.OrderDetailEntity;
import com.belroria.flows.protocol.OrderDetailProtocol;

import java.util.List;

public class FlowHistoryAdapter extends BaseAdapter {
    /**
     * Held as an Activity, not a plain Context, because the button for status 3 calls finish on
     * it.
     */
    private Activity context;
    private List<ChargeOrderEntity> chargeOrderEntityList;

    public FlowHistoryAdapter(Activity context, List<ChargeOrderEntity> chargeOrderEntityList) {
        this.context = context;
        this.chargeOrderEntityList = chargeOrderEntityList;
    }

    @Override
    public int getCount() {
        // There is no null check, so the list given to the constructor or to reloadData must not
        // be null.
        return chargeOrderEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return chargeOrderEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //刷新数据
    public void reloadData(List<ChargeOrderEntity> chargeOrderEntities) {
        // Replaces the reference only; the new list becomes the one that addData appends to.
        chargeOrderEntityList = chargeOrderEntities;
    }

    //获取List列表
    public List<ChargeOrderEntity> getChargeOrderEntityList() {
        // Returns the adapter's own list, not a copy, so changes the caller makes to it change the
        // rows.
        return chargeOrderEntityList;
    }

    public String getMinId() {
        // Returns the database_id of the last entry, or "0" for an empty list; for example, ids
        // "9", "8", "7" give "7".
        return chargeOrderEntityList.size() > 0 ? chargeOrderEntityList.get(chargeOrderEntityList.size() - 1).database_id : "0";
    }

    public List<ChargeOrderEntity> addData(List<ChargeOrderEntity> addList) {
        // A null or empty page leaves the list as it is, and the current list is still returned.
        if (addList != null && addList.size() > 0) {
            String id;
            // For every loaded id, each matching entry is removed from the incoming page, which
            // changes the caller's list in place. The j-- keeps the index on the element that
            // moved into the freed slot, so repeated matches are all caught. Example: loaded ids
            // 5, 4 and a page of 4, 4, 3 leave only 3 to append.
            for (int i = 0; i < chargeOrderEntityList.size(); i++) {
                id = chargeOrderEntityList.get(i).database_id;
                for (int j = 0; j < addList.size(); j++) {
                    // equals is called on the incoming id, so every entry in the page needs a
                    // non-null database_id.
                    if (addList.get(j).database_id.equals(id)) {
                        addList.remove(j--);
                    }
                }
            }
            // Appends to the same list object the constructor or reloadData was given.
            chargeOrderEntityList.addAll(addList);
        }
        return chargeOrderEntityList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView =
                    LayoutInflater.from(context).inflate(R.layout.item_flow_histroy, null);
            viewHolder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
            viewHolder.tv_error = (TextView) convertView.findViewById(R.id.tv_error);
            viewHolder.btn = (TextView) convertView.findViewById(R.id.btn);

            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_orderId = (TextView) convertView.findViewById(R.id.tv_orderId);
            viewHolder.tv_orderTime = (TextView) convertView.findViewById(R.id.tv_orderTime);
            viewHolder.tv_payTime = (TextView) convertView.findViewById(R.id.tv_payTime);
            viewHolder.tv_rechargeTime = (TextView) convertView.findViewById(R.id.tv_rechargeTime);
            viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ChargeOrderEntity entity = chargeOrderEntityList.get(position);

        //状态选择
        switch (entity.order_status) {
            // Each case below 0 sets iv_status, tv_error and btn, because a recycled row may still
            // show the views of another status.
            case 0:
                //需要支付
                viewHolder.iv_status.setVisibility(View.GONE);
                viewHolder.btn.setVisibility(View.VISIBLE);
                viewHolder.btn.setBackgroundResource(R.drawable.select_round_blue);
                viewHolder.btn.setText("去支付");
                viewHolder.tv_error.setVisibility(View.GONE);
                // The listener is set again on each bind and captures this row's entity, so it
                // acts on the order that is shown now.
                viewHolder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Requests the order detail on each tap. The Handler gets the result, and
                        // only a message whose what is 200 and whose obj is not null opens
                        // OrderInfoActivity, passing the detail as the "entity" extra.
                        new OrderDetailProtocol(context, entity.user_id, entity.order_id,
                                new Handler(){
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        switch (msg.what){
                                            case 200:
                                                if(msg.obj != null){
                                                    OrderDetailEntity orderDetailEntity = (OrderDetailEntity) msg.obj;
                                                    //需要支付跳转到
                                                    Intent intent = new Intent(context, OrderInfoActivity.class);
                                                    intent.putExtra("entity", orderDetailEntity); //参数：post的值
                                                    context.startActivity(intent);
                                                }
                                                break;
                                        }

                                        if(msg.obj != null){

                                        }
                                    }
                                }).execute();
                    }
                });
                break;
            // A closed order shows only the unpaid text, with no icon and no button.
            case 1:
                //订单关闭
                viewHolder.iv_status.setVisibility(View.GONE);
                viewHolder.tv_error.setVisibility(View.VISIBLE);
                viewHolder.tv_error.setText("未支付！");
                viewHolder.btn.setVisibility(View.GONE);
                break;
            // Status 2 is shown by the icon alone, with no text and no button.
            case 2:
                //充值中
                viewHolder.iv_status.setVisibility(View.VISIBLE);
                viewHolder.iv_status.setImageResource(R.drawable.flow_recharge_ing);
                viewHolder.btn.setVisibility(View.GONE);
                viewHolder.tv_error.setVisibility(View.GONE);
                break;
            case 3:
                //支付失败
                viewHolder.iv_status.setVisibility(View.GONE);
                viewHolder.tv_error.setVisibility(View.VISIBLE);
                viewHolder.tv_error.setText("支付失败！");
                viewHolder.btn.setVisibility(View.VISIBLE);
                viewHolder.btn.setBackgroundResource(R.drawable.select_round_orange);
                viewHolder.btn.setText("重新购买");
                // Finishes the hosting activity, which returns the user to the screen below it in
                // the back stack.
                viewHolder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //返回，去购买
                        context.finish();
                    }
                });
                break;
            // Status 4 shows only the not-recharged text, with no icon and no button.
            case 4:
                //待充值
                viewHolder.iv_status.setVisibility(View.GONE);
                viewHolder.tv_error.setVisibility(View.VISIBLE);
                viewHolder.tv_error.setText("未充值！");
                viewHolder.btn.setVisibility(View.GONE);
                break;
            // The icon is shown again with a different drawable, the same view that status 2 uses.
            case 5:
                //充值完成
                viewHolder.iv_status.setVisibility(View.VISIBLE);
                viewHolder.iv_status.setImageResource(R.drawable.flow_recharge_end);
                viewHolder.btn.setVisibility(View.GONE);
                viewHolder.tv_error.setVisibility(View.GONE);
                break;
            case 6:
                //充值失败
                viewHolder.iv_status.setVisibility(View.GONE);
                viewHolder.tv_error.setVisibility(View.VISIBLE);
                viewHolder.tv_error.setText("充值失败！");
                viewHolder.btn.setVisibility(View.VISIBLE);
                viewHolder.btn.setBackgroundResource(R.drawable.select_round_green);
                viewHolder.btn.setText("联系客服");
                // ACTION_CALL places the call directly instead of opening the dialer, and on
                // Android it needs the CALL_PHONE permission.
                viewHolder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //联系客服
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-000-0000"));
                        context.startActivity(intent);
                    }
                });
                break;
        }

        // These fields are set for every status, so a recycled row never keeps the previous
        // order's text.
        viewHolder.tv_name.setText(context.getResources().getString(R.string.flow_history_package_name) + "   " + entity.name);
        viewHolder.tv_orderId.setText(context.getResources().getString(R.string.flow_orderInfo_orderId) + entity.order_id);
        viewHolder.tv_orderTime.setText(context.getResources().getString(R.string.flow_orderInfo_orderTime) + entity.order_time);
        viewHolder.tv_payTime.setText(context.getResources().getString(R.string.flow_orderInfo_tradeTime) + entity.trade_time);
        viewHolder.tv_rechargeTime.setText(context.getResources().getString(R.string.flow_orderInfo_rechargeTime) + entity.complete_time);
        // Concatenating with an empty string turns price into text with no label or formatting.
        viewHolder.tv_money.setText("" + entity.price);
        return convertView;
    }

    /**
     * Keeps a row's child views so that findViewById runs only once for each inflated row.
     */
    static class ViewHolder {
        ImageView iv_status; //交易状态
        TextView tv_error; //错误提示
        TextView btn; //操作按钮

        TextView tv_name; //流量包
        TextView tv_orderId; // 订单号
        TextView tv_orderTime;// 下单时间
        TextView tv_payTime; //交易时间
        TextView tv_rechargeTime; //充值时间
        TextView tv_money; // 金额
    }
}
