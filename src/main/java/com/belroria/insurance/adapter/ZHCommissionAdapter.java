/*
 * Lists commission records, each with an avatar loaded by Universal Image Loader, and shows a
 * month banner with a total above the first row of each month group. The banner choice keeps state
 * across binds: curHeaderId is the next header id waiting for a banner, and titleList remembers
 * which positions already got one. A row gets a banner when its header id equals the counter the
 * first time it is bound, and it keeps that banner when rebound, so header ids are expected to run
 * 0, 1, 2 and so on in list order. reloadData clears this state when it is given a different list,
 * and addData appends new records after dropping any that duplicate held ones.
 */
package com.belroria.insurance.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.insurance.entity.ZHCommissionEntity;
import com.belroria.square.view.RoundDisplayer;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ZHCommissionAdapter extends BaseAdapter {
	private static final String TAG = ZHCommissionAdapter.class.getSimpleName();
	private long preHeadId;

	private List<ZHCommissionEntity> commissionEntityList;
	private Context mContext;
	/**
	 * This counter starts at 0 and goes up by one each time a new position receives a banner.
	 */
	private int curHeaderId;

	private DisplayImageOptions options;
	/**
	 * Positions that show a banner are stored as decimal strings, and lookups use the same "" +
	 * position form.
	 */
	private List<String> titleList;

	public ZHCommissionAdapter(List<ZHCommissionEntity> commissionEntities, Context mContext) {
		this.curHeaderId = 0;
		this.commissionEntityList = commissionEntities;
		this.mContext = mContext;
		titleList = new ArrayList<>();
		// The same placeholder drawable is used while loading, for an empty URI and on failure.
		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, and images are cached both in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(mContext.getResources().getDrawable(R.drawable.square_vector))
				.showImageForEmptyUri(mContext.getResources().getDrawable(R.drawable.square_vector))
				.showImageOnFail(mContext.getResources().getDrawable(R.drawable.square_vector))
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new RoundDisplayer(0))
				.build();

	}


	@Override
	public int getCount() {
		return (commissionEntityList == null || commissionEntityList.size() <= 0) ? 0 : commissionEntityList.size();
	}

	/**
	 * This swaps the list reference. A new list resets the banner state; the list already held,
	 * handed back after addData, keeps it. The caller must notify the adapter before the view
	 * refreshes.
	 */
	public void reloadData(List<ZHCommissionEntity> commissionEntityList) {
		// This is a reference comparison, so passing back the list returned by addData keeps the
		// banner state, even though its contents have grown.
		if (this.commissionEntityList != commissionEntityList) {
			this.curHeaderId = 0;
			titleList.clear();
		}
		this.commissionEntityList = commissionEntityList;
	}

	/**
	 * Mutates both lists: it removes from addList every entry whose sysOrderNo and id both match a
	 * held record, then appends the rest to the held list and returns that list. For example, if
	 * held has (A,1) and addList is [(A,1),(B,2)], only (B,2) is appended.
	 */
	public List<ZHCommissionEntity> addData(List<ZHCommissionEntity> addList) {
		if (addList != null && addList.size() > 0) {
			for (int i = 0; i < commissionEntityList.size(); i++) {
				int id = commissionEntityList.get(i).id;
				String sysOrderNo = commissionEntityList.get(i).sysOrderNo;
				for (int j = 0; j < addList.size(); j++) {
					if (addList.get(j).sysOrderNo.equals(sysOrderNo) && addList.get(j).id == id) {
						addList.remove(j);
						// After a removal the next element has moved down into slot j, so j is
						// stepped back to check that slot again.
						j--;
					}
				}
			}
			commissionEntityList.addAll(addList);
		}
		return commissionEntityList;
	}

	@Override
	public Object getItem(int position) {
		return (commissionEntityList == null || commissionEntityList.size() <= 0) ? null : commissionEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_commission_child, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_comission_mobile);
			viewHolder.tv_plaht = (TextView) convertView.findViewById(R.id.tv_comission_plate);
			viewHolder.tv_order = (TextView) convertView.findViewById(R.id.tv_comission_order);
			viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_comission_money);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_comission_time);
			viewHolder.img_head = (ImageView) convertView.findViewById(R.id.image_commission_icon);
			viewHolder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
			viewHolder.tv_total_money = (TextView) convertView.findViewById(R.id.tv_total_money);
			viewHolder.rl_month = (RelativeLayout) convertView.findViewById(R.id.rl_month);
			viewHolder.line = convertView.findViewById(R.id.line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final ZHCommissionEntity commissionEntity = commissionEntityList.get(position);

		// With header ids [0,0,1]: row 0 matches counter 0, gets a banner, and the counter becomes
		// 1; row 1 neither matches nor is listed, so it has none; row 2 matches 1 and the counter
		// becomes 2. Scrolling back to row 0, the counter no longer matches, but "0" is in
		// titleList, so the banner stays.
		if (curHeaderId == commissionEntity.getHeaderId() || titleList.contains("" + position)) {
			MyLog.d(TAG, "curHeaderId:" + curHeaderId + ",position:" + position);
			if (!titleList.contains("" + position)) {
				curHeaderId++;
				titleList.add("" + position);
			}
			viewHolder.rl_month.setVisibility(View.VISIBLE);
			viewHolder.tv_month.setText(commissionEntity.getMoth());
			// The total text comes from the entity, which receives the whole list and this row's
			// position.
			viewHolder.tv_total_money.setText(commissionEntity.getTotalMoney(commissionEntityList, position));
			viewHolder.line.setVisibility(View.VISIBLE);
		} else {
			viewHolder.rl_month.setVisibility(View.GONE);
			viewHolder.line.setVisibility(View.GONE);
		}

		String time;
		try {
			// If the time string cannot be parsed with this pattern, the fallback formats it as
			// date, hour and minute from its long value instead.
			time = DateUtil.getTime(new SimpleDateFormat("MM-dd HH:mm"), commissionEntity.time, 30);
		} catch (ParseException e) {
			time = DateUtil.getDateHourMinute(DateUtil.getLong(commissionEntity.time));
			e.printStackTrace();
		}
		viewHolder.tv_time.setText(time);

		// The ".00" pattern always prints two decimals and no leading zero below one, so 0.5 shows
		// as ".50" and 12 as "12.00", followed by the yuan sign.
		DecimalFormat decimalFormat = new DecimalFormat(".00");
		viewHolder.tv_money.setText(decimalFormat.format(NumberUtil.getFloatFromDoubletRoundHalfUp(commissionEntity.money, 2)) + "元");
		viewHolder.tv_mobile.setText(commissionEntity.mobile);
		// A number longer than 8 characters is labelled as an order number, and shorter ones as an
		// agreement number.
		if (commissionEntity.sysOrderNo.length() > 8) {
			viewHolder.tv_order.setText("订单号" + commissionEntity.sysOrderNo);
		} else {
			viewHolder.tv_order.setText("协议编号" + commissionEntity.sysOrderNo);
		}
		viewHolder.tv_plaht.setText(commissionEntity.plate);
		// The avatar loads asynchronously into the recycled ImageView, and the placeholder shows
		// until it arrives or fails.
		ImageLoader.getInstance().displayImage(commissionEntity.head, viewHolder.img_head, options);
		return convertView;
	}

	class ViewHolder {
		TextView tv_month;
		RelativeLayout rl_month;
		TextView tv_time;
		TextView tv_money;
		TextView tv_mobile;
		TextView tv_plaht;
		TextView tv_order;
		ImageView img_head;
		TextView tv_total_money;

		View line;
	}
}
