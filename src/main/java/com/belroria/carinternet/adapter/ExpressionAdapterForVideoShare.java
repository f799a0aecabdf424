/*
 * Same selection model as the plain expression list, with its own row layout: the chosen row gets
 * a dark overlay and a check mark, the others a light overlay. refresh stores the chosen index and
 * redraws; -1 means none is chosen.
 */
package com.belroria.carinternet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.IntArrayUtil;

public class ExpressionAdapterForVideoShare extends BaseAdapter {
    private String[] expression_str ;

    private Context context ;
    private ImageView olderView;
    /**
     * Needs an entry for each name, since every row reads both arrays at the same index.
     */
    private int[] images = IntArrayUtil.expression_img;
    private int select = -1;
    public ExpressionAdapterForVideoShare(String[] expressions , Context ctx) {
        this.context = ctx;
        this.expression_str =  expressions;
    }

    @Override
    public int getCount() {
        return expression_str.length;
    }

    @Override
    public Object getItem(int i) {
        return expression_str[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void refresh(int select_position) {
        select = select_position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder ;
        if(view == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_expr_music,null);
            holder.ll_group = (RelativeLayout) view.findViewById(R.id.ll_group);
            holder.iv_spirit = (ImageView) view.findViewById(R.id.iv_spirit);
            holder.iv_choose = (ImageView) view.findViewById(R.id.iv_choose);
            holder.tv_spirit = (TextView) view.findViewById(R.id.tv_spirit);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }
        if(i==select){
            // In #AARRGGBB form the alpha byte b0 is 176 of 255, about 69% opaque black.
            holder.ll_group.setBackgroundColor(Color.parseColor("#b0000000"));
            holder.iv_choose.setVisibility(View.VISIBLE);
        }else{
            // Alpha 23 hex is 35 of 255, about 14% opaque, so unselected rows stay lighter;
            // setting a colour in both branches stops recycled rows from keeping the selected
            // shade.
            holder.ll_group.setBackgroundColor(Color.parseColor("#23000000"));
            holder.iv_choose.setVisibility(View.GONE);
        }
        holder.tv_spirit.setText(expression_str[i]);
        holder.iv_spirit.setImageResource(images[i]);
        return view;
    }



    static class ViewHolder{
        ImageView iv_spirit;
        ImageView iv_choose;
        TextView  tv_spirit;
        RelativeLayout ll_group;
    }
}
