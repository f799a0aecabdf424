package com.belroria.navigation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.navigation.entity.NavAddressEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入提示列表(AutoCompleteTextView用)。列表内容已由输入提示查询按输入文字给出，
 * 过滤时原样保留；地址名中与输入文字相同的部分高亮显示
 */
public class NavSearchAdapter extends BaseAdapter implements Filterable {

    /** 输入文字在地址名中的高亮颜色 */
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#FF1E90FF");

    private List<NavAddressEntity> mList;
    private Context mContext;
    private String mText;
    private Filter mFilter;

    public NavSearchAdapter(List<NavAddressEntity> list, Context context, String text) {
        this.mList = list;
        this.mContext = context;
        this.mText = text;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_navsearchaddr, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_navsearch_name);
            holder.tv_district = (TextView) convertView.findViewById(R.id.tv_navsearch_district);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NavAddressEntity entity = mList.get(position);
        String name = entity.getAddress() == null ? "" : entity.getAddress();
        SpannableString span = new SpannableString(name);
        if (mText != null && mText.length() > 0) {
            int start = name.indexOf(mText);
            if (start >= 0) {
                span.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start, start + mText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        holder.tv_name.setText(span);
        holder.tv_district.setText(entity.getCity());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List<NavAddressEntity> list = mList == null ? new ArrayList<NavAddressEntity>()
                            : new ArrayList<NavAddressEntity>(mList);
                    results.values = list;
                    results.count = list.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return ((NavAddressEntity) resultValue).getAddress();
                }
            };
        }
        return mFilter;
    }

    static class ViewHolder {
        TextView tv_name;
        TextView tv_district;
    }
}
