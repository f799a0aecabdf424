package com.belroria.insuranceclaims.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.belroria.carinternet.R;

import java.util.List;

/**
 * 选择地址列表：每行显示地点名称和详细地址
 */
public class SelectSiteAdapter extends BaseAdapter {

    private List<PoiItem> list;
    private Context mContext;

    public SelectSiteAdapter(List<PoiItem> list, Context context) {
        this.list = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public PoiItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_site, parent, false);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PoiItem poiItem = list.get(position);
        holder.tv_title.setText(poiItem.getTitle());
        holder.tv_address.setText(poiItem.getSnippet());
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_title;
        TextView tv_address;
    }
}
