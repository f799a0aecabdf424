/*
 * Lists the insurance kinds of an order, one row per KindItemBean, each with a name, an optional
 * include marker and a price. A row's price adds a nested item's premium when one exists. Rows
 * alternate between two light background colours, and the name gains a bracketed label when an
 * amount is present.
 */
package com.belroria.insurance.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.NumberFormatUtils;
import com.belroria.insurance.entity.InsuranceOrderDetailEntity;

import java.util.List;

/*
* 订单险种明细的adapter
* */

public class InsuranceOrderInfoAdapter extends BaseAdapter {

    /**
     * Set once in the constructor; getCount calls size on it, so it must not be null.
     */
    private final List<InsuranceOrderDetailEntity.KindItemBean> list;
    private Context context;

    public InsuranceOrderInfoAdapter(Context context, List<InsuranceOrderDetailEntity.KindItemBean> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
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

        InsuranceOrderDetailEntity.KindItemBean kindItemBean = list.get(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_insurance_calculation, null);
            viewHolder = new ViewHolder();

            viewHolder.tv_insurance_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_include = (TextView) convertView.findViewById(R.id.tv_include);
            viewHolder.tv_insurance_price = (TextView) convertView.findViewById(R.id.tv_prem);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        /*
        * 交替颜色
        * */
        if ((position + 1) % 2 == 0) {
            convertView.setBackgroundColor(Color.rgb(248, 251, 254));
        } else {
            convertView.setBackgroundColor(Color.rgb(243, 246, 249));

        }

        // 显示总金额
        double price = kindItemBean.realPrem;  //主险总金额
        // With a nested item, the shown price is the sum of both premiums, for example 100.0 plus
        // 20.5 gives 120.5, and the include marker is shown; otherwise the marker is hidden and
        // only realPrem counts.
        if (kindItemBean.item != null) {
            viewHolder.tv_include.setVisibility(View.VISIBLE); //显示包含
            // 该险种包含的险种金额
            price = kindItemBean.realPrem + kindItemBean.item.realPrem;
        } else {
            viewHolder.tv_include.setVisibility(View.GONE);
        }
        String desc = kindItemBean.kindName;
        // The check is on amt but the text uses amtLabel, so kindName "A" with amtLabel "B"
        // becomes "A(B)".
        if (kindItemBean.amt != null) {
            //险种的名称
            desc = kindItemBean.kindName + "(" + kindItemBean.amtLabel + ")";
        }
        viewHolder.tv_insurance_name.setText(desc);
        // The sum is narrowed to float before NumberFormatUtils.floatTwo formats it, and the
        // currency suffix is appended.
        viewHolder.tv_insurance_price.setText(NumberFormatUtils.floatTwo((float) price) + "元");


        return convertView;
    }

    class ViewHolder {
        TextView tv_insurance_name, tv_include, tv_insurance_price;
    }
}
