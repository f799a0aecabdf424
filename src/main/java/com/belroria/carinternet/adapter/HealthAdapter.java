/*
 * Builds one row per car check record for a list of health checks: the row shows the check date,
 * counts how many readings need attention, and colours the row red or green from that count.
 * getView reuses inflated rows through a ViewHolder stored in the view tag, and the threshold
 * constants at the bottom define the acceptable range for each reading.
 */
package com.belroria.carinternet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.entity.CarCheck;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.DateUtil;

import java.util.List;

public class HealthAdapter extends BaseAdapter {
	private Context mContext;

	static class ViewHolder {
		TextView tv_mouthtime;
		TextView tv_health_content;
		View viewline1;
		LinearLayout ll_bg;
	}

	private List<CarCheck> mListCarCheck;

	/**
	 * The list is kept by reference, not copied, so later changes to it show after the list view
	 * is refreshed.
	 */
	public HealthAdapter(Context context, List<CarCheck> listCarCheck) {
		this.mContext = context;
		this.mListCarCheck = listCarCheck;
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows, so getView is never asked for a position in that
		// case.
		if (mListCarCheck != null && mListCarCheck.size() > 0) {
			return mListCarCheck.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mListCarCheck != null && mListCarCheck.size() > 0) {
			return mListCarCheck.get(position);
		}
		return null;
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
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_health, null);
			holder.tv_health_content = (TextView) convertView
					.findViewById(R.id.tv_health_content);
			holder.tv_mouthtime = (TextView) convertView
					.findViewById(R.id.tv_mouthtime);
			holder.viewline1 = convertView.findViewById(R.id.viewline1);
			holder.ll_bg = (LinearLayout) convertView.findViewById(R.id.ll_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// check_time is multiplied by 1000 before it is passed to DateUtil, so a value of 1
		// becomes 1000.
		CarCheck carCheck = mListCarCheck.get(position);
		long checkTime = carCheck.check_time;
		String starttimeYMD = DateUtil.getMonthAndDate(checkTime * 1000);
		holder.tv_mouthtime.setText(starttimeYMD);

		// Each failing reading adds one to this count, so it ranges from 0 to 5.
		int errorTypeCount = 0;// 记录
		// 故障码
		if (!"".equals(carCheck.error_no) && carCheck.error_no != null) {
			errorTypeCount++;
		}
		// 电压
		double dy_sys = NumberUtil.parseDouble(carCheck.dy_sys, 0);
		if (!(dy_sys >= DY_SMALL && dy_sys <= DY_LARGE)) {
			errorTypeCount++;
		}
		double jq_sys = NumberUtil.parseDouble(carCheck.jq_sys, 0);
		if (!(jq_sys >= JQ_SMALL && jq_sys <= JQ_LARGE)) {
			errorTypeCount++;
		}
		int lqsys = NumberUtil.parseInt(carCheck.lq_sys, 0);
		// Unlike the other readings, this one has only an upper limit: 110 or more counts, 109
		// does not.
		if (lqsys >= LQ) {
			errorTypeCount++;
		}
		double pf_sys = NumberUtil.parseDouble(carCheck.pf_sys, 0);
		if (!(pf_sys >= PF_SMALL && pf_sys <= PF_LARGE)) {
			errorTypeCount++;
		}

		// Example: dy_sys 12, jq_sys 6, lq_sys 90, pf_sys 0.5 and no error code give a count of 1,
		// so the row turns red and reads "本次检查有1项需要注意".
		if (errorTypeCount != 0) {
			holder.tv_health_content.setText("本次检查有" + errorTypeCount
					+ "项需要注意");
			holder.ll_bg.setBackgroundResource(R.drawable.ll_health_red);
		} else {
			holder.ll_bg
					.setBackgroundResource(R.drawable.ll_health_green);
			holder.tv_health_content.setText("本次检查车辆状况良好");
		}

		// The first row hides its top connector line, so the timeline does not run above the first
		// entry.
		if (position == 0) {
			holder.viewline1.setBackgroundColor(Color.TRANSPARENT);// 透明色
		} else {
			holder.viewline1.setBackgroundResource(R.drawable.img_su);
		}
		return convertView;
	}

	public static final double DY_LARGE = 15.0;
	public static final double DY_SMALL = 10.0;

	public static final double JQ_LARGE = 5.0;
	public static final double JQ_SMALL = 2.0;

	public static final int LQ = 110;
	public static double PF_SMALL = 0.1;
	public static double PF_LARGE = 0.9;
}
