/*
 * Binds a list of CarViolation records to rows that show the time, place, fine, points, handled
 * status and description. The constructor keeps a reference to the caller's list and the current
 * year as text. getView reuses row views through ViewHolder and splits the formatted date at 年 and
 * 日. It colours the row grey or red by the handled flag and hides the caller's empty-state layout
 * as soon as any row is drawn.
 */
package com.belroria.carinternet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.entity.CarViolation;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.TextUtils;

import java.util.Calendar;
import java.util.List;

public class ViolationAdapter extends BaseAdapter {
    private Context mContext;

    private List<CarViolation> mList;
    /**
     * Layout shown while there are no violations; getView hides it when the first row is bound.
     */
    private LinearLayout linlay_null;
    private Calendar calendar;
    /**
     * The year number as decimal text, matched against each formatted date in getView.
     */
    private String currentYear;

    public ViolationAdapter(Context context, List<CarViolation> list, LinearLayout LinearLayout_no_violation) {
        this.mContext = context;
        this.mList = list;
        this.linlay_null = LinearLayout_no_violation;
        calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR) + "";
    }

    @Override
    public int getCount() {
        // A null or empty list reports 0 rows, so getView is never asked for a row.
        return (mList != null && mList.size() > 0) ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise position must be in range.
        return (mList != null && mList.size() > 0) ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.list_item_violation, null);
            viewHolder.tv_dispose_content = (TextView) convertView.findViewById(R.id.tv_dispose_content);
            viewHolder.ll_dispose_bg = (LinearLayout) convertView.findViewById(R.id.ll_dispose_bg);
            viewHolder.tv_violation_time = (TextView) convertView.findViewById(R.id.tv_violation_time);
            viewHolder.tv_addressname = (TextView) convertView.findViewById(R.id.tv_addressname);
            viewHolder.tv_fine_money = (TextView) convertView.findViewById(R.id.tv_fine_money);
            viewHolder.tv_pointpenalty = (TextView) convertView.findViewById(R.id.tv_pointpenalty);
            viewHolder.tv_mouthtime = (TextView) convertView.findViewById(R.id.tv_mouthtime);
            viewHolder.tv_year_num = (TextView) convertView.findViewById(R.id.tv_year_num);
            viewHolder.tv_dispose = (TextView) convertView.findViewById(R.id.tv_dispose);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final CarViolation carViolation = mList.get(position);


        // The record stores seconds, so the value is scaled by 1000 to milliseconds before
        // formatting.
        final long time = carViolation.date;// 单位为秒
        String formattedTime = DateUtil.getWeiZhangTime(time * 1000);
        // For text shaped like Y年M月D日T, year_num is Y年, month_day is M月D日 and timePart is T. If 年
        // is absent, indexOf gives -1 and year_num becomes empty.
        String year_num = formattedTime.substring(0, formattedTime.indexOf("年") + 1);// 年份部分
        String month_day = formattedTime.substring(formattedTime.indexOf("年") + 1, formattedTime.indexOf("日") + 1);// 月日部分
        String timePart = formattedTime.substring(formattedTime.indexOf("日") + 1, formattedTime.length());// 时间部分
        timePart = timePart.toLowerCase();
        // The match is against the whole formatted string, not only its year part. Both branches
        // leave the year view hidden; the else branch also sets its text.
        if (formattedTime.contains(currentYear)) {
            viewHolder.tv_year_num.setVisibility(View.GONE);//此处不显示
        } else {
            viewHolder.tv_year_num.setText(year_num);
            viewHolder.tv_year_num.setVisibility(View.GONE);//此处不显示

        }
        viewHolder.tv_mouthtime.setText(month_day);
        viewHolder.tv_fine_money.setText("罚款:" + carViolation.money);
        viewHolder.tv_pointpenalty.setText("扣分:" + carViolation.fen);
        viewHolder.tv_addressname.setText(carViolation.area);
        viewHolder.tv_violation_time.setText(timePart);
        // Any non-zero handled value counts as handled, giving grey text and background; 0 gives
        // red.
        if (carViolation.handled != 0) {
            viewHolder.tv_dispose.setText("已处理...");
            viewHolder.tv_dispose.setTextColor(mContext.getResources().getColor(R.color.textview_grey));
            viewHolder.tv_fine_money.setTextColor(mContext.getResources().getColor(R.color.textview_grey));
            viewHolder.tv_pointpenalty.setTextColor(mContext.getResources().getColor(R.color.textview_grey));
            viewHolder.ll_dispose_bg.setBackgroundResource(R.drawable.ll_violation_graybg);
        } else {
            viewHolder.tv_dispose.setText("未处理...");
            viewHolder.tv_dispose.setTextColor(mContext.getResources().getColor(R.color.textview_red));
            viewHolder.tv_fine_money.setTextColor(mContext.getResources().getColor(R.color.textview_red));
            viewHolder.tv_pointpenalty.setTextColor(mContext.getResources().getColor(R.color.textview_red));
            viewHolder.ll_dispose_bg.setBackgroundResource(R.drawable.ll_violation_redbg);
        }
        // Binding any row means the list is not empty, so the placeholder is hidden.
        if (linlay_null.getVisibility() == View.VISIBLE) {
            linlay_null.setVisibility(View.GONE);
        }
        String dispose_content = carViolation.act;
        //全角转半角
        dispose_content = TextUtils.ToDBC(dispose_content);
        // Width conversion runs first, then StringFilter is applied to the converted text before
        // display.
        dispose_content = TextUtils.StringFilter(dispose_content);
        viewHolder.tv_dispose_content.setText(dispose_content);

        return convertView;
    }

    static class ViewHolder {
        LinearLayout ll_dispose_bg;
        TextView tv_violation_time, tv_addressname, tv_fine_money, tv_pointpenalty, tv_mouthtime, tv_dispose, tv_dispose_content,tv_year_num;
    }
}
