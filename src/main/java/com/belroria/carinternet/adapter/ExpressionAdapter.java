/*
 * Lists the expression names it is given, each with the picture at the same index in
 * IntArrayUtil.expression_img, and marks at most one row as chosen. refresh records the chosen
 * index and redraws; -1, the starting value, leaves every mark hidden.
 */
package com.belroria.carinternet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.IntArrayUtil;

public class ExpressionAdapter extends BaseAdapter {
    String[] expression_str ;
    private Context context ;
    private ImageView olderView;
    /**
     * Read at the same position as expression_str, so it needs at least as many entries as the
     * names array.
     */
    int[] images = IntArrayUtil.expression_img;

    private int select = -1;
    public ExpressionAdapter(String[] expressions ,Context ctx) {
        this.context = ctx;
        this.expression_str =  expressions;
    }

    /**
     * The row count follows the names array only.
     */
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
            view = LayoutInflater.from(context).inflate(R.layout.item_expression,null);
            holder.imageView = (ImageView) view.findViewById(R.id.image);
            holder.iv_choose = (ImageView) view.findViewById(R.id.iv_choose);
            holder.textView = (TextView) view.findViewById(R.id.text);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }
        // Both branches set visibility so a recycled row does not keep an old mark.
        if(i==select){
            holder.iv_choose.setVisibility(View.VISIBLE);
        }else{
            holder.iv_choose.setVisibility(View.GONE);
        }
        holder.textView.setText(expression_str[i]);
        holder.imageView.setImageResource(images[i]);
        return view;
    }

    static class ViewHolder{
        ImageView imageView;
        ImageView iv_choose;
        TextView textView;
    }
}
