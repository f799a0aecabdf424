/*
 * Shows picture categories from PictureTypeEntity. Each has an icon, a name, a photo-count badge,
 * a passed mark and a selected highlight. getView reuses rows through a ViewHolder kept on the
 * row's tag. It recomputes every view's visibility and colors from the entry, so only the entry's
 * num, passed and select values decide how a row looks.
 */
package com.belroria.insurance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.insurance.entity.PictureTypeEntity;

import java.util.List;

public class PictureTypeAdapter extends BaseAdapter {

    private Context context;

    /**
     * Replaces the list reference only. The shown rows change after the caller calls
     * notifyDataSetChanged.
     */
    public void setList(List<PictureTypeEntity> list) {
        this.list = list;
    }

    private List<PictureTypeEntity> list;

    public PictureTypeAdapter(Context context, List<PictureTypeEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must be non-null here and in getView, which index it without a check.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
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
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_picture_type, null);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.iv_ok = (ImageView) convertView.findViewById(R.id.iv_ok);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.textView = (TextView) convertView.findViewById(R.id.tv);
            holder.rl_bg = (RelativeLayout) convertView.findViewById(R.id.rl_bg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.textView.setText(list.get(position).getName());
        holder.image.setImageResource(list.get(position).getDrawable());

        // A count above zero shows the badge, so 3 shows "3"; zero or less hides it. The count is
        // turned into a String so that setText does not treat it as a resource id.
        if (list.get(position).getNum() > 0) {//项目包含相片
            holder.tv_num.setVisibility(View.VISIBLE);
            holder.tv_num.setText(list.get(position).getNum() + "");
        } else {
            holder.tv_num.setVisibility(View.GONE);
        }
        if (list.get(position).isPassed()) {
            holder.iv_ok.setVisibility(View.VISIBLE);
        } else {
            holder.iv_ok.setVisibility(View.GONE);
        }
        // Each flag sets both of its states, because a recycled row would otherwise keep the
        // badge, mark or highlight of the entry it showed before.
        if (list.get(position).isSelect()) {
            holder.rl_bg.setBackgroundResource(R.drawable.shape_bg_picture);
            holder.textView.setTextColor(context.getResources().getColor(R.color.textview_red));
        } else {
            holder.rl_bg.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            holder.textView.setTextColor(context.getResources().getColor(R.color.white));
        }

        return convertView;
    }

    class ViewHolder {
        TextView textView, tv_num;
        ImageView image, iv_ok;
        RelativeLayout rl_bg;
    }

}
