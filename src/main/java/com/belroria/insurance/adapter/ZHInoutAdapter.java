/*
 * Shows account income and outgo records. Each row shows the time, the amount, the balance after
 * the record with a currency suffix, a description chosen by the record type, and for pending or
 * failed records a status icon at the end of the description. getView inflates a new row on every
 * call instead of reusing convertView. reloadList replaces the held list, appendList grows it in
 * place, and getDataList and getLastData read it back.
 */
package com.belroria.insurance.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.insurance.entity.ZHInoutEntity;

import java.util.List;

public class ZHInoutAdapter extends BaseAdapter {
    private static final String TAG = ZHInoutAdapter.class.getSimpleName();

    private List<ZHInoutEntity> entityList;
    private Context mContext;
    private TextView type;
    private TextView value;
    private TextView typeInfo;
    private TextView left;
    private TextView time;

    public ZHInoutAdapter(List<ZHInoutEntity> inoutEntities, Context mContext) {
        this.entityList = inoutEntities;
        this.mContext = mContext;
    }

    public void reloadList(List<ZHInoutEntity> entityList) {
        // Only the reference is swapped, and the caller must notify the adapter before the list
        // refreshes.
        this.entityList = entityList;
    }

    public void appendList(List<ZHInoutEntity> entityList) {
        // Adds into the held list itself, so the list given to the constructor or to reloadList is
        // mutated; the held list must be non-null.
        this.entityList.addAll(entityList);
    }

    public List<ZHInoutEntity> getDataList() {
        return entityList;
    }

    /**
     * Returns the last held record, or null when there is none.
     */
    public ZHInoutEntity getLastData() {
        int count = getCount();
        // getCount reports 0 for a null list as well as an empty one, so both cases return null
        // here before entityList.get is reached.
        if (count == 0) {
            return null;
        }

        return entityList.get(count - 1);
    }


    @Override
    public int getCount() {
        return (entityList == null || entityList.size() <= 0) ? 0 : entityList.size();
    }

    @Override
    public Object getItem(int position) {
        return (entityList == null || entityList.size() <= 0) ? null : entityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row is a fresh view, so nothing carries over from recycling, and the status
        // branches below need no else to clear an old icon.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_inandout_cell, parent, false);
        TextView tv_info = (TextView) view.findViewById(R.id.tv_inout_info);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_inout_time);
        TextView tv_value = (TextView) view.findViewById(R.id.tv_inou_value);
        TextView tv_left = (TextView) view.findViewById(R.id.tv_inout_left);

        ZHInoutEntity inoutEntity = entityList.get(position);

        tv_time.setText(inoutEntity.time);
        tv_value.setText(inoutEntity.getMoney());
        // The balance line is the localized balance label, the raw balance value and the localized
        // yuan suffix.
        tv_left.setText(mContext.getResources().getString(R.string.account_inout_balance) + inoutEntity.balance + mContext.getResources().getString(R.string.flow_package_yuan));
        // Brokerage, discount, return and mileage income append the plate. Trial deposit refunds
        // add the plate and the stop date in parentheses, other types show only their label, and
        // unknown codes show the literal text for "unknown".
        switch (inoutEntity.type) {
            case ZHInoutEntity.TYPE_INCOME_BROKERAGE:
                tv_info.setText(mContext.getResources().getString(R.string.account_inout_in_commission) + inoutEntity.plate);
                break;
            case ZHInoutEntity.TYPE_INCOME_DISCOUNT:
                tv_info.setText(mContext.getResources().getString(R.string.account_inout_in_pref) + inoutEntity.plate);
                break;
            case ZHInoutEntity.TYPE_INCOME_RETURN:
                tv_info.setText(mContext.getResources().getString(R.string.account_inout_in_cashback) + inoutEntity.plate);
                break;
            case ZHInoutEntity.TYPE_OUTGO_ALIPAY:
                tv_info.setText(mContext.getResources().getString(R.string.account_inout_out_zfb));
                break;
            case ZHInoutEntity.TYPE_OUTGO_BANK:
                tv_info.setText(mContext.getResources().getString(R.string.account_inout_out_bank));
                break;
            case ZHInoutEntity.TYPE_OUTGO_BUY:
                tv_info.setText(mContext.getResources().getString(R.string.account_inout_out_xf));
                break;
            case ZHInoutEntity.TYPE_RED_BACK:
                tv_info.setText(mContext.getResources().getString(R.string.account_inout_out_red));
                break;
            case ZHInoutEntity.TYPE_BANK_BACK:
                tv_info.setText(mContext.getResources().getString(R.string.account_inout_back_bank));
                break;
            case ZHInoutEntity.TYPE_ALIPAY_BACK:
                tv_info.setText(mContext.getResources().getString(R.string.account_inout_back_zfb));
                break;
            case ZHInoutEntity.TYPE_TRIAL_BACK:
                tv_info.setText(mContext.getResources().getString(R.string.account_inout_trial_zfb));
                break;
            case ZHInoutEntity.TYPE_REWARD_BACK:
                tv_info.setText(mContext.getResources().getString(R.string.account_inout_reward_zfb));
                break;
            case ZHInoutEntity.TYPE_DEPOSIT_BACK:
                tv_info.setText(mContext.getResources().getString(R.string.account_inout_deposit_zfb));
                break;
            case ZHInoutEntity.TYPE_MILE_BACK:
                tv_info.setText(mContext.getResources().getString(R.string.account_inout_in_mileback) + inoutEntity.plate);
                break;
            case ZHInoutEntity.TYPE_TRIAL_DEPOSIT_BACK:
                tv_info.setText(mContext.getResources().getString(R.string.account_inout_trail_deosit_zfb) + inoutEntity.plate + "(" + inoutEntity.stopDate + ")");
                break;
            case ZHInoutEntity.TYPE_TRIAL_RED:
                tv_info.setText(mContext.getResources().getString(R.string.account_inout_trail_red));
                break;
            default:
                tv_info.setText("未知");
                break;
        }

        // Pending and failed records get an icon at the end of the text, and every other status
        // shows none.
        if (inoutEntity.status == ZHInoutEntity.INCOME_STATUS_ING) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.insurance_incom_status_ing);
            // setCompoundDrawables draws nothing unless bounds are set, so the bounds are set here
            // from the drawable's minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_info.setCompoundDrawables(null, null, drawable, null);
        } else if (ZHInoutEntity.INCOME_STATUS_FAIL == inoutEntity.status) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.insurance_incom_status_fail);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_info.setCompoundDrawables(null, null, drawable, null);
        }
        return view;
    }
}
