/*
 * Lists a user's policies in a ListView, where each row is either a month summary or a single
 * policy. Each inflated row holds both layouts, and getView shows one and hides the other
 * according to isTop. Because rows are recycled, both visibilities must be set on every call. A
 * ViewHolder stored in the row's tag caches the child views, so recycled rows skip findViewById.
 * setTotal builds the styled two-line summary text for month rows.
 */
package com.belroria.insurance.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.DensityUtil;
import com.belroria.insurance.entity.UserPolicyEntity;

import java.util.List;

public class ZHPolicyAdapter extends BaseAdapter{

    private List<UserPolicyEntity> entityList;
    private Context context;
    public ZHPolicyAdapter(Context context,List<UserPolicyEntity> entityList){

        this.context =context;
        this.entityList =entityList;
    }

    @Override
    public int getCount() {
        // The list must not be null; there is no guard here.
        return  entityList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the policy entity.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so one is inflated and its children
        // are cached in a new ViewHolder. Otherwise the holder comes back from the tag.
        if(convertView == null){

            convertView = LayoutInflater.from(context).inflate(R.layout.item_policy_zh, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
            viewHolder.tv_month_count= (TextView) convertView.findViewById(R.id.tv_month_count);

           viewHolder.tv_money_policy = (TextView) convertView.findViewById(R.id.tv_money_policy);
            viewHolder.tv_time_policy = (TextView) convertView.findViewById(R.id.tv_time_policy);
            viewHolder.tv_policy_num = (TextView) convertView.findViewById(R.id.tv_policy_num);
            viewHolder.tv_car = (TextView) convertView.findViewById(R.id.tv_car);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_setime = (TextView) convertView.findViewById(R.id.tv_setime);

            viewHolder.rl_top =(RelativeLayout) convertView.findViewById(R.id.rl_top);
            viewHolder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }

        UserPolicyEntity  policyEntity = entityList.get(position);

        // Both branches set both layouts' visibility, since a recycled row may arrive showing the
        // other kind.
        if(policyEntity.isTop()){
            viewHolder.rl_top.setVisibility(View.VISIBLE);
            viewHolder.rl_content.setVisibility(View.GONE);

            viewHolder.tv_month.setText(policyEntity.getMonth());
            viewHolder.tv_month_count.setText(setTotal(policyEntity.getTotal(), policyEntity.getNum()));

        }else{
            viewHolder.rl_top.setVisibility(View.GONE);
            viewHolder.rl_content.setVisibility(View.VISIBLE);

            // Example: prem "350" gives "350元", length 4. The red and 20sp spans cover 0 to 3, so
            // only the digits are styled and 元 keeps the default look.
            String money = policyEntity.getPrem()+"元";
            Spannable word = new SpannableString(money);

            word.setSpan(new ForegroundColorSpan(Color.RED), 0, money.length()-1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // AbsoluteSizeSpan with one int argument reads its size as pixels; the value comes
            // from DensityUtil.spTopx for 20f.
            word.setSpan(new AbsoluteSizeSpan(DensityUtil.spTopx(20f,context)),
                    0, money.length()-1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            viewHolder.tv_money_policy.setText(word);

            viewHolder.tv_time_policy.setText(policyEntity.getTime());
            viewHolder.tv_policy_num.setText(policyEntity.getPolicyNo());
            viewHolder.tv_car.setText(policyEntity.getPlateNo());
            viewHolder.tv_name.setText(policyEntity.getNameOwner());
            // Shows the coverage period as the start, 至, then the end.
            viewHolder.tv_setime.setText(policyEntity.getInsuranceSt()+"至"+policyEntity.getInsuranceEt());
        }

        return  convertView;
    }

    /**
     * Builds "商业险总额：<total>元", a newline, then "共<num>单". The label has 6 characters. For total
     * "1200", amount is "1200元" (5 characters), so the red 20sp span runs from 6 to 10 and covers
     * "1200" only.
     */
    private Spannable setTotal(String total,int num){

        String label ="商业险总额：";
        String amount =total+"元";
        String count ="共"+num+"单";
        StringBuffer cont = new StringBuffer().append(label).append(amount).append("\n").append(count);
        Spannable word = new SpannableString(cont);
        //设置字体颜色
        word.setSpan(new ForegroundColorSpan(Color.RED), label.length(), label.length()+amount.length()-1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        //设置字体大小
        word.setSpan(new AbsoluteSizeSpan(DensityUtil.spTopx(20f,context)),
                label.length(), label.length()+amount.length()-1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The second line is styled from its own start to the end of the text. For num 3, count is
        // "共3单" and the last 3 characters turn gray at 13sp.
        word.setSpan(new ForegroundColorSpan(Color.GRAY), cont.length()-count.length(), cont.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        //设置字体大小
        word.setSpan(new AbsoluteSizeSpan(DensityUtil.spTopx(13f,context)),
                cont.length()-count.length(), cont.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return word;
    }
    /**
     * Holds the child views found once per inflated row and is kept in the row's tag for reuse.
     */
    class ViewHolder{

       RelativeLayout rl_top;
       RelativeLayout rl_content;
       /**
        * The month-row fields tv_month and tv_month_count share one holder with the policy-row
        * fields, because every row carries both layouts.
        */
       TextView tv_money_policy,tv_time_policy,tv_policy_num,tv_car,tv_name,tv_setime,tv_month,tv_month_count;
    }
}
