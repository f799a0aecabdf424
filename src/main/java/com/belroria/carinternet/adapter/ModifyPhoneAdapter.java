/*
 * Shows one row per CarLocus trip. Each row has the start and end addresses, a month, day and
 * start time cut from a formatted date string, the trip video length, capture and clip counts, and
 * a photo sync status. Two tiles on each row open JourneyVideoActivity or TrajectoryActivity and
 * pass the trip and the shown month and day as extras. reloadData replaces the held list and
 * addData merges in new trips, skipping ids already held; neither one calls notifyDataSetChanged.
 * Rows can also get a deleted label, which depends on the static ObdService.times and the row
 * position as well as the trip's own counts.
 */
package com.belroria.carinternet.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.JourneyVideoActivity;
import com.belroria.carinternet.activity.TrajectoryActivity;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.service.ObdService;
import com.belroria.carinternet.utils.DateUtil;

import java.util.List;

public class ModifyPhoneAdapter extends BaseAdapter {
    private static final String TAG = "ModifyPhoneAdapter";
    private List<CarLocus> listCarLocus;
    private Context mContext;
    public static final String CAMERA = "camera";
    public static final String PHONE_PHOTO = "phone_photo";
    public static final String CARLOCUS = "carLocus";
    private DisplayImageOptions options;

    public void reloadData(List<CarLocus> listCarLocus) {
        // Empties the old list object before keeping a reference to the new one, so any other
        // holder of the old list sees it emptied.
        this.listCarLocus.clear();
        this.listCarLocus = listCarLocus;
    }

    public void addData(List<CarLocus> listCarLocus) {
        // Removes from the incoming list, which is changed in place, every trip whose l_id matches
        // one already held, then appends what is left. For example, held ids a and b with incoming
        // b, c, b leave only c to append. A null or empty argument changes nothing.
        if (null != listCarLocus && listCarLocus.size() > 0) {

            for (int i = 0; i < this.listCarLocus.size(); i++) {
                String id = this.listCarLocus.get(i).l_id;
                for (int j = 0; j < listCarLocus.size(); j++) {
                    if (listCarLocus.get(j).l_id.equals(id)) {
                        listCarLocus.remove(j);
                        // Steps back after a removal so the element that shifted into index j is
                        // checked too; without this, the second of two adjacent duplicates would
                        // get through.
                        j--;
                    }
                }
            }
            this.listCarLocus.addAll(listCarLocus);
        }
    }

    public ModifyPhoneAdapter(Context context, List<CarLocus> listCarLocus) {
        mContext = context;
        this.listCarLocus = listCarLocus;
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.rl_photo_bg_nor)
                .showImageOnFail(R.drawable.rl_photo_bg_nor).cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return listCarLocus != null && listCarLocus.size() > 0 ? listCarLocus.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return listCarLocus != null && listCarLocus.size() > 0 ? listCarLocus.get(position) : null;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_photo_fragment, null);
            holder.tv_monthday = (TextView) convertView.findViewById(R.id.tv_monthday);
            holder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
            holder.tv_starttime = (TextView) convertView.findViewById(R.id.tv_starttime);
            holder.tv_startaddress = (TextView) convertView.findViewById(R.id.tv_startaddress);
            holder.tv_endaddress = (TextView) convertView.findViewById(R.id.tv_endaddress);
            holder.iv_camera_bg = (ImageView) convertView.findViewById(R.id.iv_camera_bg);
            holder.iv_photo_bg = (ImageView) convertView.findViewById(R.id.iv_photo_bg);
            holder.tv_photo_count = (TextView) convertView.findViewById(R.id.tv_photo_count);
            holder.tv_camera_time = (TextView) convertView.findViewById(R.id.tv_camera_time);
            holder.rl_camera = (RelativeLayout) convertView.findViewById(R.id.rl_camera);
            holder.rl_photo = (RelativeLayout) convertView.findViewById(R.id.rl_phonephoto);
            holder.iv_player_icon = (ImageView) convertView.findViewById(R.id.iv_player_icon);
            holder.tv_synchronized = (TextView) convertView.findViewById(R.id.tv_synchronized);
            holder.tv_capture = (TextView) convertView.findViewById(R.id.tv_capture);
            holder.tv_cutting = (TextView) convertView.findViewById(R.id.tv_cutting);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reapplied on every bind, so both tiles stretch their image to fill their bounds.
        holder.iv_camera_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.iv_photo_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        final CarLocus carLocus = listCarLocus.get(position);
        holder.tv_startaddress.setText(carLocus.l_start_addr);
        holder.tv_endaddress.setText(carLocus.l_end_addr);
        // l_use_time is a string parsed with a fallback of 0 and then multiplied by 1000 before
        // formatting, so "90" is passed on as 90000.
        long use_time = NumberUtil.parseLong(carLocus.l_use_time, 0L);
        holder.tv_camera_time.setText("行程录像: " + DateUtil.formatPhotoCamera(use_time * 1000));

        String imageUrl = carLocus.iImage;
        // A non-empty local image path shows the same picture on both tiles; otherwise each tile
        // gets its own placeholder drawable.
        if (imageUrl != null && !"".equals(imageUrl)) {
            ImageLoader.getInstance().displayImage("file://" + imageUrl,
                    holder.iv_camera_bg, options);
            ImageLoader.getInstance().displayImage("file://" + imageUrl,
                    holder.iv_photo_bg, options);

        } else {
            holder.iv_camera_bg.setImageResource(R.drawable.rl_camera_bg);
            holder.iv_photo_bg.setImageResource(R.drawable.rl_photo_bg);

        }
        // 1000l is a long literal, so the multiplication is done in long arithmetic even if
        // l_start_time is an int.
        String start_strTime = DateUtil.getYMDTime(carLocus.l_start_time * 1000l);
        // The month piece runs from just after the year marker through the month marker, which is
        // included because of the +1 on the end index. The day piece lies between the month and
        // day markers, and the start time is everything after the day marker.
        String month = start_strTime.substring(start_strTime.indexOf("年") + 1,
                start_strTime.indexOf("月") + 1);
        String month_day = start_strTime.substring(start_strTime.indexOf("月") + 1,
                start_strTime.indexOf("日"));
        String start_time = start_strTime.substring(start_strTime.indexOf("日") + 1,
                start_strTime.length());

        String end_strTime = DateUtil.getYMDTime(carLocus.l_end_time * 1000l);
        String end_time = end_strTime.substring(end_strTime.indexOf("日") + 1, end_strTime.length());

        holder.tv_month.setText(month);
        holder.tv_monthday.setText(month_day);
        holder.tv_starttime.setText(start_time);
        // The extras are read back, trimmed, from the labels just set, so the opened screen
        // receives the same month and day text that the row shows.
        final String intentMonth = holder.tv_month.getText().toString().trim();
        final String intentMonthDay = holder.tv_monthday.getText().toString().trim();
        // Both listeners capture the final carLocus of this bind, so a recycled row never opens an
        // earlier trip.
        holder.rl_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, JourneyVideoActivity.class);
                intent.putExtra(CARLOCUS, carLocus);
                intent.putExtra("month", intentMonth);
                intent.putExtra("day", intentMonthDay);
                mContext.startActivity(intent);
            }
        });
        holder.rl_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TrajectoryActivity.class);
                intent.putExtra(CARLOCUS, carLocus);
                intent.putExtra("month", intentMonth);
                intent.putExtra("day", intentMonthDay);
                intent.putExtra("type", "photo");
                mContext.startActivity(intent);
            }
        });

        int cdnum = carLocus.cdnum;
        int cdDoneNum = carLocus.cdDoneNum;
        int vnum = carLocus.vnum;
        int inum = carLocus.inum;
        int totalnum = carLocus.totalNum;
        // When all captures are done, the label shows the total alone, e.g. 5 of 5 gives 5. When
        // some are not done, it shows done/total, e.g. 3/5, or 0/5 when none are done. A total of
        // 0 shows 0.
        if (cdnum > 0 && cdDoneNum > 0 && cdnum == cdDoneNum) {
            holder.tv_capture.setText("抓拍:" + cdnum);
        } else if (cdnum > 0 && cdDoneNum != cdnum) {
            holder.tv_capture.setText("抓拍:" + cdDoneNum + "/" + cdnum);
        } else if (cdnum == 0) {
            holder.tv_capture.setText("抓拍:" + cdnum);
        }
        holder.tv_cutting.setText("剪辑:" + vnum);
        // Compares inum with totalNum. None done shows the pending label with no count, and some
        // done shows the in-progress label with a count such as 4/10. All done hides the label and
        // shows the total. A totalNum of 0 or less falls back to the pending label.
        if (totalnum > 0 && inum == 0) {
            holder.tv_synchronized.setText("待同步");
            holder.tv_synchronized.setVisibility(View.VISIBLE);
            holder.tv_photo_count.setText("");
        } else if (totalnum > 0 && inum > 0 && totalnum != inum) {
            holder.tv_synchronized.setText("同步中");
            holder.tv_synchronized.setVisibility(View.VISIBLE);
            holder.tv_photo_count.setText(inum + "/" + totalnum);
        } else if (totalnum > 0 && inum == totalnum) {
            holder.tv_synchronized.setVisibility(View.GONE);
            holder.tv_photo_count.setText("共" + totalnum + "张");
        } else {
            holder.tv_synchronized.setText("待同步");
            holder.tv_synchronized.setVisibility(View.VISIBLE);
            holder.tv_photo_count.setText("");
        }
        // Runs after the sync status, so it overrides that status: rows with inum 0 get the
        // deleted label from position 16 on when ObdService.times is positive, and from position
        // 15 on otherwise.
        if (ObdService.times > 0) {
            if (position > 15 && inum == 0) {
                setTextDelete(holder);
            }
        } else {
            if (position > 14 && inum == 0) {
                setTextDelete(holder);
            }
        }

        return convertView;
    }

    /**
     * @Title: setTextDelete
     * @Description:设置已删除
     * @param holder 列表项的ViewHolder
     * 
     */
    private void setTextDelete(ViewHolder holder) {
        holder.tv_synchronized.setText("已删除");
        holder.tv_synchronized.setVisibility(View.VISIBLE);
        // Clears the count so no stale count sits beside the deleted label.
        holder.tv_photo_count.setText("");
    }

    static class ViewHolder {// listview优化
        TextView tv_monthday, tv_month, tv_starttime, tv_startaddress,
                tv_endaddress, tv_photo_count, tv_camera_time, tv_synchronized, tv_capture,
                tv_cutting;
        RelativeLayout rl_camera, rl_photo;
        ImageView iv_camera_bg, iv_photo_bg, iv_player_icon;
    }

}
