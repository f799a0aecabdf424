/*
 * Supplies a fixed grid of labelled icon cells from two parallel arrays, one of label strings and
 * one of drawable IDs. The constructor may swap both arrays for a shorter or padded set. getView
 * then binds the label and the image at the same index into each cell.
 */
package com.belroria.insurance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;

public class InsuranceGridAdapter extends BaseAdapter {


   /**
    * The label at index i pairs with the drawable at index i of imgs; getCount reads this array's
    * length while getView indexes imgs, so imgs must be at least as long.
    */
   public String[] img_text = {"试算投保", "订单", "保单", "报案理赔", "救援", "维修", "违章","保养","找车","行程","账户","全民推广"};
    public int[] imgs = {R.drawable.in_insure,

            R.drawable.in_order,
            R.drawable.in_insurance_policy,
            R.drawable.in_report_case,
            R.drawable.in_rescue,
            R.drawable.in_maintenance,
            R.drawable.in_traffic_offence,
            R.drawable.in_keepup,
            R.drawable.in_findcar,
            R.drawable.in_journey,
            R.drawable.account,
            R.drawable.in_promotion};

    private Context mContext;
    private int limitVersion;


    public InsuranceGridAdapter(Context mContext,int limitVersion) {
        this.mContext = mContext;
        this.limitVersion =limitVersion;
        // The app-type check wins over limitVersion: when Deeper.getAppType() returns 2, only four
        // cells are shown whatever limitVersion is.
        if(Deeper.getAppType() == 2){
            img_text = new String[]{"试算投保", "订单", "保单", "报案理赔"};
            imgs = new int[]{R.drawable.in_insure, R.drawable.in_order, R.drawable.in_insurance_policy,
                    R.drawable.in_report_case};
        }else if(limitVersion==1){
            // Four blank labels paired with bg_gv_item keep this set at twelve cells, the same
            // count as the default arrays.
            img_text = new String[]{"保单", "报案理赔", "救援", "维修", "违章","保养","找车","行程","","","",""};
            imgs = new int[]{R.drawable.in_insurance_policy,
                    R.drawable.in_report_case,
                    R.drawable.in_rescue,
                    R.drawable.in_maintenance,
                    R.drawable.in_traffic_offence,
                    R.drawable.in_keepup,
                    R.drawable.in_findcar,
                    R.drawable.in_journey,
                    R.drawable.bg_gv_item,
                    R.drawable.bg_gv_item,
                    R.drawable.bg_gv_item,
                    R.drawable.bg_gv_item};
        }
    }

    @Override
    public int getCount() {

        return img_text.length;
    }

    @Override
    public Object getItem(int position) {

        // Returns the position itself rather than the label or the drawable.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is, and both child views are looked up again on every call
        // because no holder is cached.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_insurance, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.tv_item);
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv_item);


        iv.setImageResource(imgs[position]);
        tv.setText(img_text[position]);

        return convertView;
    }
}
