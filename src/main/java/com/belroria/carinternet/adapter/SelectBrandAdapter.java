package com.belroria.carinternet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.R;
import com.belroria.carinternet.bean.CarBrand;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 选择品牌列表：按首字母（sortLetters）分组，组标题为字母，每行显示品牌 logo 和名称。
 * 列表须已按字母排序。
 */
public class SelectBrandAdapter extends ArrayAdapter<CarBrand> implements StickyListHeadersAdapter {
    private LayoutInflater mInflater;
    private DisplayImageOptions options;

    public SelectBrandAdapter(Context context, int resource, DisplayImageOptions options) {
        super(context, resource);
        mInflater = LayoutInflater.from(context);
        this.options = options;
    }

    /**
     * 用新的（过滤后的）列表替换全部内容
     */
    public void updateListView(List<CarBrand> list) {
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
            convertView = mInflater.inflate(R.layout.search_brand_list_item, parent, false);
            holder = new ViewHolder();
            holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CarBrand carBrand = getItem(position);
        holder.tv_name.setText(carBrand.getName());
        ImageLoader.getInstance().displayImage(carBrand.getLogo(), holder.iv_logo, options);
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.select_brand_title, parent, false);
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
        ImageView iv_logo;
        TextView tv_name;
    }
}
