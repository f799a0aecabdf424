package com.belroria.carinternet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.bean.CarSeries;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 选择车系列表：按首字母（sortLetters）分组，组标题为字母，每行显示车系名称和厂商。
 * 列表须已按字母排序。
 */
public class SelectSeriesAdapter extends ArrayAdapter<CarSeries> implements StickyListHeadersAdapter {
    private LayoutInflater mInflater;

    public SelectSeriesAdapter(Context context, int resource) {
        super(context, resource);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 用新的（过滤后的）列表替换全部内容
     */
    public void updateListView(List<CarSeries> list) {
        setNotifyOnChange(false);
        clear();
        if (list != null) {
            addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 第一个首字母为 section 的位置，没有时返回 -1
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String letters = getItem(i).getSortLetters();
            if (letters != null && letters.length() > 0 && letters.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.search_series_list_item, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_fname = (TextView) convertView.findViewById(R.id.tv_fname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CarSeries carSeries = getItem(position);
        holder.tv_name.setText(carSeries.getName());
        holder.tv_fname.setText(carSeries.getFname());
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.select_series_title, parent, false);
        }
        TextView tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
        tv_letter.setText(getItem(position).getSortLetters());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        String letters = getItem(position).getSortLetters();
        return letters != null && letters.length() > 0 ? letters.charAt(0) : 0;
    }

    static class ViewHolder {
        TextView tv_name, tv_fname;
    }
}
