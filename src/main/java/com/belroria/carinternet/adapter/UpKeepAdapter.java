package com.belroria.carinternet.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.AddUpKeepActivity;
import com.belroria.carinternet.entity.CarMaintenance;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.IntArrayUtil;
import com.belroria.carinternet.utils.NumberUtil;

import java.util.List;

/**
 * 保养记录列表：日期、类型、里程、费用和保养项目。点击一行打开该记录的保养详情
 * （AddUpKeepActivity，extra "data" 为记录，"position" 为行号，第 0 行还显示下次保养）。
 */
public class UpKeepAdapter extends BaseAdapter {
    private Context mContext;
    private List<CarMaintenance> mList;

    public UpKeepAdapter(Context context, List<CarMaintenance> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_upkeep, null);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_mileage = (TextView) convertView.findViewById(R.id.tv_mileage);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            holder.tv_items = (TextView) convertView.findViewById(R.id.tv_items);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CarMaintenance carMaintenance = mList.get(position);
        // datetime 单位为秒
        holder.tv_date.setText(DateUtil.getYearMonthDay(carMaintenance.datetime * 1000));
        // 0首保,1二保,其它为常规
        if ("0".equals(carMaintenance.type)) {
            holder.tv_type.setText("首保");
        } else if ("1".equals(carMaintenance.type)) {
            holder.tv_type.setText("二保");
        } else {
            holder.tv_type.setText("常规");
        }
        holder.tv_mileage.setText("里程：" + carMaintenance.mileage + "公里");
        holder.tv_money.setText("费用：" + carMaintenance.money + "元");
        holder.tv_items.setText(getItemNames(carMaintenance.items));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddUpKeepActivity.class);
                intent.putExtra("data", carMaintenance);
                intent.putExtra("position", position);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * items 为以 ";" 分隔的项目编号（从 1 开始，对应 IntArrayUtil.addUpKeep_str），返回以 "、" 连接的名称
     */
    private String getItemNames(String items) {
        StringBuilder sb = new StringBuilder();
        if (items == null) {
            return "";
        }
        for (String num : items.split(";")) {
            int n = NumberUtil.parseInt(num.trim(), 0);
            if (n >= 1 && n <= IntArrayUtil.addUpKeep_str.length) {
                if (sb.length() > 0) {
                    sb.append("、");
                }
                sb.append(mContext.getString(IntArrayUtil.addUpKeep_str[n - 1]));
            }
        }
        return sb.toString();
    }

    static class ViewHolder {
        TextView tv_date, tv_type, tv_mileage, tv_money, tv_items;
    }
}
