/*
 * Shows the steps of a diagnostic run and styles each row by its place relative to
 * select_position: rows before it show their result, the row at it shows a spinner and "诊断中...",
 * rows after it are gray. Results come from the static status array, which this adapter only
 * reads; setSelection moves the run on and redraws. A result icon opens a help page numbered after
 * its row.
 */
package com.belroria.carinternet.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.WebViewActivity;
import com.belroria.carinternet.utils.IntArrayUtil;

public class DiagnoseAdapter extends BaseAdapter {
    /**
     * Passed to setText(int), so each entry is read as a string resource id; its length sets the
     * row count, which must not exceed the six rows of status and prompt.
     */
    private int[] str ;
    private int[] images ;
    /**
     * -1 means no run has started: every row is drawn gray with its title hidden.
     */
    private int select_position=-1;
    private Context context;

    /**
     * Static, so shared by every instance; each value must be 0 (failed) or 1 (passed) because it
     * indexes the second dimension of prompt.
     */
    public static int[] status = new int[6];
    /**
     * Row i holds the failure text at index 0 and the success text at index 1; for example
     * status[3]==1 shows "网络畅通".
     */
    public static String[][] prompt = {
            {"WiFi连接错误", "WiFi连接正常"}
            , {"无法连接上智能盒子", "正常"}
            , {"", "正常"}
            , {"网络不通", "网络畅通"}
            , {"校时失败", ""}
            , {"", "GPS工作正常 "}
    };

    public DiagnoseAdapter(Context ctx) {
        this.context = ctx;
        str = IntArrayUtil.diagnose_str;
        images = IntArrayUtil.diagnose_images;
    }

    @Override
    public int getCount() {
        return str.length;
    }

    @Override
    public Object getItem(int i) {
        return str[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setSelection(int pos){
        select_position = pos;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_diagnose,null);
            holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            holder.iv_status = (ImageView) view.findViewById(R.id.iv_status);
            holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.layout_item = (RelativeLayout) view.findViewById(R.id.layout_item);
            holder.progress = (ProgressBar) view.findViewById(R.id.progress);
            holder.iv_fail = (ImageView) view.findViewById(R.id.iv_fail);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }


        holder.iv_icon.setImageResource(images[i]);
        // Set from the stored result first; the selected row overwrites it just below.
        holder.tv_status.setText(prompt[i][status[i]]);
        if(select_position==i){ // 设置状态
            holder.layout_item.setBackgroundColor(context.getResources().getColor(R.color.diagnose_item_bg));
            holder.progress.setVisibility(View.VISIBLE);
            holder.tv_status.setText("诊断中...");
            holder.iv_status.setVisibility(View.GONE);
         }else {
            holder.layout_item.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            holder.progress.setVisibility(View.GONE);
            holder.iv_status.setVisibility(View.VISIBLE);
        }

        // With select_position 2: rows 0 and 1 get an error or ok icon from status, row 2 keeps
        // the spinner, and rows 3 and up clear the fail mark and are grayed below.
        if(i<select_position &&  status[i]==0) { // 设置结果
            holder.iv_fail.setVisibility(View.VISIBLE);
            holder.iv_status.setImageResource(R.drawable.chk_error);
            // Enabled only for failures; a disabled view delivers no clicks, so only failed rows
            // open the help page.
            holder.iv_status.setEnabled(true);
        }else if(i<select_position &&  status[i]==1) {
            holder.iv_fail.setVisibility(View.GONE);
            holder.iv_status.setImageResource(R.drawable.chk_ok);
            holder.iv_status.setEnabled(false);
        }else if(i>select_position){
            holder.iv_fail.setVisibility(View.GONE);
        }

        // 设置颜色
        if (i<=select_position){
            holder.iv_icon.setBackgroundResource(R.drawable.circle_dark_blue);
            holder.tv_status.setVisibility(View.VISIBLE);
            holder.tv_title.setVisibility(View.VISIBLE);
            holder.tv_title.setTextColor(context.getResources().getColor(R.color.black));
        }else {
            holder.iv_icon.setBackgroundResource(R.drawable.circle_gray);
            holder.iv_status.setVisibility(View.INVISIBLE);
            holder.tv_status.setVisibility(View.INVISIBLE);
            holder.tv_title.setVisibility(View.VISIBLE);
            holder.tv_title.setTextColor(context.getResources().getColor(R.color.gray));
        }

        // Comes after the colour step so it overrides the title visibility set there.
        if(select_position==-1){
            holder.tv_title.setVisibility(View.INVISIBLE);
        }

        holder.tv_title.setText(str[i]);
        holder.iv_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row 0 opens faq_01.html, row 1 faq_02.html, and so on.
                String url = "http://help.example/faq_0" + (i+1) +".html";
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("webUrl", url);
                context.startActivity(intent);
            }
        });


        return view;
    }


    static class ViewHolder{
        ImageView iv_icon;
        ImageView iv_status;
        TextView tv_status;
        TextView tv_title;
        RelativeLayout layout_item;
        ProgressBar progress;
        ImageView iv_fail;
    }
}
