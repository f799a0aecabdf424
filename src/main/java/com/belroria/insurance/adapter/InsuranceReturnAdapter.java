/*
 * Shows each ZHCacheBackEntity as a card: a type text and money amount, order fields, cash-back
 * details, and a progress track of up to four steps. The step icons, text colors and connecting
 * lines turn blue or gray by the insurance dates and the status values. getView reuses recycled
 * rows through a ViewHolder that keeps the four step icons, times and names, plus the three
 * connecting lines, in lists indexed by step. Rows come only from the list given to the
 * two-argument constructor; the one-argument constructor leaves it null, so getCount returns 0.
 */
package com.belroria.insurance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.insurance.entity.ZHCacheBackEntity;

import java.util.ArrayList;
import java.util.List;

public class InsuranceReturnAdapter extends BaseAdapter {
    private Context mContext;
    private  List<ZHCacheBackEntity>cacheBackEntities;

    public InsuranceReturnAdapter(List<ZHCacheBackEntity>cacheBackEntities,Context context){
       mContext=context;
        this.cacheBackEntities=cacheBackEntities;
    }
    public InsuranceReturnAdapter(Context context){
        mContext=context;
    }
    public void reloadData(List<ZHCacheBackEntity>cacheBackEntities){
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0 rows.
        return cacheBackEntities!=null&&cacheBackEntities.size()>0?cacheBackEntities.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no data instead of throwing.
        return cacheBackEntities!=null&&cacheBackEntities.size()>0?cacheBackEntities.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read before any null check; this holds because getView is only asked for positions below
        // getCount.
        final ZHCacheBackEntity cacheBackEntity=cacheBackEntities.get(position);
        ViewHolder viewHolder;
        if(convertView==null){
            viewHolder=new ViewHolder();
            // Passing a null root means the item root's layout params are not resolved against the
            // parent.
            convertView= LayoutInflater.from(mContext).inflate(R.layout.activity_insurance_return_item,null);
            viewHolder.iv_insurance_type=(ImageView)convertView.findViewById(R.id.iv_insurance_type);
            //进度图标 文字 时间 线
            viewHolder.imReList.add((ImageView)convertView.findViewById(R.id.progress_return1));
            // Views are added in step order, so index i in imReList, tvTimeList and tvReList is
            // the (i+1)-th step.
            viewHolder.imReList.add((ImageView)convertView.findViewById(R.id.progress_return2));
            viewHolder.imReList.add((ImageView)convertView.findViewById(R.id.progress_return3));
            viewHolder.imReList.add((ImageView)convertView.findViewById(R.id.progress_return4));
            viewHolder.tvTimeList.add((TextView)convertView.findViewById(R.id.tv_progress_time1));
            viewHolder.tvTimeList.add((TextView)convertView.findViewById(R.id.tv_progress_time2));
            viewHolder.tvTimeList.add((TextView)convertView.findViewById(R.id.tv_progress_time3));
            viewHolder.tvTimeList.add((TextView)convertView.findViewById(R.id.tv_progress_time4));
            viewHolder.tvReList.add((TextView)convertView.findViewById(R.id.tv_progress_return1));
            viewHolder.tvReList.add((TextView)convertView.findViewById(R.id.tv_progress_return2));
            viewHolder.tvReList.add((TextView)convertView.findViewById(R.id.tv_progress_return3));
            viewHolder.tvReList.add((TextView)convertView.findViewById(R.id.tv_progress_return4));
            //其它
            viewHolder.tv_insurance_type=(TextView)convertView.findViewById(R.id.tv_insurance_type);
            viewHolder.tv_money=(TextView)convertView.findViewById(R.id.tv_money);
            viewHolder.tv_orderId=(TextView)convertView.findViewById(R.id.tv_orderId);
            viewHolder.tv_order_effect=(TextView)convertView.findViewById(R.id.tv_order_effect);
            viewHolder.tv_plate_num=(TextView)convertView.findViewById(R.id.tv_plate_num);
            viewHolder.tv_owner_name=(TextView)convertView.findViewById(R.id.tv_owner_name);
            viewHolder.tv_calculation_prm=(TextView)convertView.findViewById(R.id.tv_calculation_prm);
            viewHolder.tv_calculation_prm_time=(TextView)convertView.findViewById(R.id.tv_calculation_prm_time);
            viewHolder.tv_return_days=(TextView)convertView.findViewById(R.id.tv_return_days);
            viewHolder.tv_prm_return_day=(TextView)convertView.findViewById(R.id.tv_prm_return_day);
            viewHolder.tv_insurance_red=(TextView)convertView.findViewById(R.id.tv_insurance_red);
            viewHolder.li_calculation_prm_time=(LinearLayout)convertView.findViewById(R.id.li_calculation_prm_time);
            viewHolder.li_return_days=(LinearLayout)convertView.findViewById(R.id.li_return_days);
            viewHolder.li_prm_return_day=(LinearLayout)convertView.findViewById(R.id.li_prm_return_day);
            viewHolder.li_insurance_red=(LinearLayout)convertView.findViewById(R.id.li_insurance_red);
            // lineList index j is the line between step j+1 and step j+2, which is why step i
            // colors line i-1.
            viewHolder.lineList.add(convertView.findViewById(R.id.insurance_line_return1));
            viewHolder.lineList.add(convertView.findViewById(R.id.insurance_line_return2));
            viewHolder.lineList.add(convertView.findViewById(R.id.insurance_line_return3));
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        //根据type数据  设置不同的文字
        int type=cacheBackEntity.getType();
        // Discount hides the four cash-back rows. The money is prem × rate, for example 3000 ×
        // 0.15 = 450 before formatting with precision argument 2.
        if(ZHCacheBackEntity.TYPE_DISCOUNT==type){//折扣
            viewHolder.tv_insurance_type.setText(mContext.getResources().getString(R.string.account_commission_return_discount_text));
            viewHolder.li_calculation_prm_time.setVisibility(View.GONE);
            viewHolder.li_return_days.setVisibility(View.GONE);
            viewHolder.li_prm_return_day.setVisibility(View.GONE);
            viewHolder.li_insurance_red.setVisibility(View.GONE);
            viewHolder.tv_money.setText(""+StringUtils.getMoneyFromDouble(cacheBackEntity.getPrem()*cacheBackEntity.getRate(),2));
        }else if(ZHCacheBackEntity.TYPE_CACHE_BACK==type){//返现
            viewHolder.tv_insurance_type.setText(mContext.getResources().getString(R.string.account_commission_return_cache_text));
            viewHolder.li_calculation_prm_time.setVisibility(View.VISIBLE);
            viewHolder.li_return_days.setVisibility(View.VISIBLE);
            viewHolder.li_prm_return_day.setVisibility(View.VISIBLE);
            viewHolder.li_insurance_red.setVisibility(View.VISIBLE);
            viewHolder.tv_money.setText(StringUtils.getMoneyFromDouble(cacheBackEntity.getCachback(),2));
        }
        // These fields are set for every type, including rows that discount hides, so a recycled
        // row never shows stale values.
        viewHolder.tv_orderId.setText(cacheBackEntity.getSysOrderNo());
        viewHolder.tv_order_effect.setText(cacheBackEntity.getOrderTime());
        viewHolder.tv_plate_num.setText(cacheBackEntity.getPlate());
        viewHolder.tv_owner_name.setText(cacheBackEntity.getOwner());
        viewHolder.tv_calculation_prm.setText(StringUtils.getMoneyFromDouble(cacheBackEntity.getPrem(),2)+"元");
        viewHolder.tv_calculation_prm_time.setText(cacheBackEntity.getInsurBeginTime()+"至"+cacheBackEntity.getInsurEndTime());
        // Days to earn the cash back = cash back / daily income in double arithmetic, for example
        // 90 / 3 = 30, formatted with precision argument 1.
        viewHolder.tv_return_days.setText(StringUtils.getMoneyFromDouble(cacheBackEntity.getCachback()/cacheBackEntity.getDayIncome(),1)+"天");
        viewHolder.tv_prm_return_day.setText(StringUtils.getMoneyFromDouble(cacheBackEntity.getDayIncome(),2)+"元");
        viewHolder.tv_insurance_red.setText(StringUtils.getMoneyFromDouble(cacheBackEntity.getGift(),2)+"元");
        // The steps are only refreshed when statList has entries, so an empty list leaves a
        // recycled row's previous step texts and colors. The holder has four slots per step list,
        // so i stays valid only while i < 4.
        if(null!=cacheBackEntity.getStatList()&&cacheBackEntity.getStatList().size()>0){
            for(int i=0;i<cacheBackEntity.getStatList().size();i++){
                viewHolder.tvReList.get(i).setText(cacheBackEntity.getStatList().get(i).name);
                viewHolder.tvTimeList.get(i).setText(cacheBackEntity.getStatList().get(i).value);
                if(i<2){
                    if(DateUtil.getLongFromYMD(cacheBackEntity.getInsurBeginTime())>DateUtil.getNowTime()){//起保日期未到
                        viewHolder.imReList.get(i).setImageDrawable(mContext.getResources().getDrawable(R.drawable.insurance_return_wait));
                        viewHolder.tvReList.get(i).setTextColor(0xff7b7b7b);
                        viewHolder.tvTimeList.get(i).setTextColor(0xff7b7b7b);
                        viewHolder.lineList.get(0).setBackgroundColor(mContext.getResources().getColor(R.color.gray_aa));
                    }else{
                        viewHolder.imReList.get(i).setImageDrawable(mContext.getResources().getDrawable(R.drawable.insurance_return_icon_ok));
                        viewHolder.tvReList.get(i).setTextColor(0xff5591f4);
                        viewHolder.tvTimeList.get(i).setTextColor(0xff5591f4);
                        viewHolder.lineList.get(0).setBackgroundColor(mContext.getResources().getColor(R.color.blue_049));
                    }
                }
                // Steps 3 and 4 are gray when their status value is not valid. Step 3 is also gray
                // while the end date is still in the future. Each step colors the line leading
                // into it from the previous step.
                if(i>=2){//没值是灰色，有值是蓝色
                    if(!StringUtils.isValid(cacheBackEntity.getStatList().get(i).value)||
                            (i==2&&DateUtil.getLongFromYMD(cacheBackEntity.getInsurEndTime())>DateUtil.getNowTime())){//灰色
                        viewHolder.lineList.get(i-1).setBackgroundColor(mContext.getResources().getColor(R.color.gray_aa));
                        viewHolder.imReList.get(i).setImageDrawable(mContext.getResources().getDrawable(R.drawable.insurance_return_wait));
                        viewHolder.tvReList.get(i).setTextColor(0xff7b7b7b);
                        viewHolder.tvTimeList.get(i).setTextColor(0xff7b7b7b);
                    }else{//蓝色
                        viewHolder.lineList.get(i-1).setBackgroundColor(mContext.getResources().getColor(R.color.blue_049));
                        viewHolder.imReList.get(i).setImageDrawable(mContext.getResources().getDrawable(R.drawable.insurance_return_icon_ok));
                        viewHolder.tvReList.get(i).setTextColor(0xff5591f4);
                        viewHolder.tvTimeList.get(i).setTextColor(0xff5591f4);
                    }
                }
            }
        }
        return convertView;
    }
    class ViewHolder{
        ImageView iv_insurance_type;
        TextView tv_insurance_type;
        TextView tv_money;
        TextView tv_orderId;
        TextView tv_order_effect;
        TextView tv_plate_num;
        TextView tv_owner_name;
        TextView tv_calculation_prm;
        TextView tv_calculation_prm_time;
        TextView tv_return_days;
        TextView tv_prm_return_day;
        TextView tv_insurance_red;
        LinearLayout li_calculation_prm_time;
        LinearLayout li_return_days ;
        LinearLayout li_prm_return_day;
        LinearLayout li_insurance_red;
        View insurance_line_return1;
        View insurance_line_return2;
        View insurance_line_return3;

        /**
         * Created per holder and filled once at inflation, so every recycled row keeps the same
         * per-step views.
         */
        List<ImageView>imReList=new ArrayList<ImageView>();
        List<TextView>tvReList=new ArrayList<TextView>();
        List<TextView>tvTimeList=new ArrayList<TextView>();
        List<View>lineList=new ArrayList<View>();
    }
}
