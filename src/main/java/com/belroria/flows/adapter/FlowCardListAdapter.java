/*
 * Binds card entries to rows of the item_flow_card layout, and each row's views are reused through
 * a ViewHolder stored as the row's tag. For every row it shows the card number and sets the
 * history link to open HistoryFlowActivity with the card's iccid and last date. The channel field,
 * read as an integer, then picks one of two layouts for the same row. A value above 0 shows the
 * official badge, the validity date, the remaining traffic and a recharge button that opens
 * FlowPackageActivity; any other value shows the card type label and the activation date instead.
 */
package com.belroria.flows.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.flows.activiity.FlowPackageActivity;
import com.belroria.flows.activiity.HistoryFlowActivity;
import com.belroria.flows.entity.CardListEntity;

import java.util.List;

public class FlowCardListAdapter extends BaseAdapter {

    private static final int TYPE_NOTSETING = 0;
    private static final int TYPE_GPRS = 1;
    private static final int TYPE_SKYPE = 2;
    private List<CardListEntity> mList;
    private Context context;

    public FlowCardListAdapter(Context context, List<CardListEntity> list) {
        this.context = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows, so the list shows nothing rather than reading
        // from a missing list.
        if (mList == null || mList.size() <= 0)
            return 0;
        else return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise position must be inside the list's
        // range.
        return mList == null || mList.size() <= 0 ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so an id belongs to a position, not to a card, and
        // changes when the list changes.
        return position;
    }

    //刷新数据
    public void reloadData(List<CardListEntity> list) {
        // Only the reference is replaced; the list is not copied, so later changes the caller
        // makes to it show in these rows.
        mList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated and looked up only for a new row; a recycled row brings its holder
        // back through getTag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView =
                    LayoutInflater.from(context).inflate(R.layout.item_flow_card, null);
            viewHolder.tv_card_num = (TextView) convertView.findViewById(R.id.tv_card);//卡号
            viewHolder.iv_official = (ImageView) convertView.findViewById(R.id.iv_official);//官方标志
            viewHolder.tv_cardType = (TextView) convertView.findViewById(R.id.tv_cardType);//卡片类型
            viewHolder.tv_history = (TextView) convertView.findViewById(R.id.tv_history);//单卡历史记录
            viewHolder.tv_start_day = (TextView) convertView.findViewById(R.id.tv_start_day);//验证时间
            viewHolder.tv_end_day = (TextView) convertView.findViewById(R.id.tv_end_day);//截止时间
            viewHolder.tv_surplus = (TextView) convertView.findViewById(R.id.tv_surplus);//剩余流量
            viewHolder.btn_recharge = (Button) convertView.findViewById(R.id.btn_recharge);//充值按钮

            // The underline is set once at inflation because recycled rows keep their paint flags.
            viewHolder.tv_history.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listeners below are set again on each bind and capture this entity, so a recycled
        // row never acts on the card it showed before.
        final CardListEntity cardListEntity = mList.get(position);

        viewHolder.tv_card_num.setText(context.getResources().getString(R.string.flow_package_card_num) + cardListEntity.getIccid());

        //单卡历史记录
        viewHolder.tv_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HistoryFlowActivity.class);
                intent.putExtra("iccid", cardListEntity.getIccid());//iccid
                intent.putExtra("lastdate", cardListEntity.getDate_last());//最后截至时间
                context.startActivity(intent);
            }
        });

        //官方流量卡
        final int nType = NumberUtil.parseInt(cardListEntity.getChannel(), 0);
        // NumberUtil.parseInt is given 0 as its second argument; a result above 0, for example
        // from channel "2", picks the official layout, and 0 or less picks the plain one.
        if (nType > 0) {
            // Both branches set the visibility of the same four views because a recycled row may
            // still show the other layout.
            viewHolder.iv_official.setVisibility(View.VISIBLE);
            viewHolder.tv_cardType.setVisibility(View.GONE);
            viewHolder.btn_recharge.setVisibility(View.VISIBLE); //官方流量卡显示 充值按钮
            viewHolder.tv_surplus.setVisibility(View.VISIBLE);
            viewHolder.tv_start_day.setText(context.getResources().getString(R.string.flow_card_valid_date) + cardListEntity.getDate_exp()); //验证时间
            viewHolder.tv_end_day.setText(context.getResources().getString(R.string.flow_card_last_date) + cardListEntity.getDate_last()); //截至时间

            //构建"剩余流量：xx"
            viewHolder.tv_surplus.setText(context.getResources().getString(R.string.flow_card_surplus_traffic) + cardListEntity.getTraffic_surplus());
            //充值按钮事件
            viewHolder.btn_recharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FlowPackageActivity.class);
                    intent.putExtra("iccid", cardListEntity.getIccid());//iccid
                    context.startActivity(intent);
                }
            });
        } else {
            viewHolder.iv_official.setVisibility(View.GONE);
            viewHolder.tv_cardType.setVisibility(View.VISIBLE);
            viewHolder.btn_recharge.setVisibility(View.GONE);
            viewHolder.tv_surplus.setVisibility(View.GONE); // 隐藏剩余流量

            // Plain cards show the activation date where official cards show the validity date;
            // the end date line is the same in both branches.
            viewHolder.tv_start_day.setText(context.getResources().getString(R.string.flow_card_start_date) + cardListEntity.getDate_act()); //生效时间
            viewHolder.tv_end_day.setText(context.getResources().getString(R.string.flow_card_last_date) + cardListEntity.getDate_last()); //截至时间

        }
        return convertView;
    }

    /**
     * Keeps a row's child views so that findViewById runs only once for each inflated row.
     */
    static class ViewHolder {
        //卡通用参数
        TextView tv_card_num; //卡号
        //官方流量卡参数
        ImageView iv_official; //官方标志
        TextView tv_start_day; //验证时间
        TextView tv_end_day;  //截至时间
        TextView tv_surplus; //剩余流量
        Button btn_recharge;//充值按钮

        //普通卡参数
        TextView tv_cardType; //卡片类型
        TextView tv_history; //单卡历史记录

    }
}
