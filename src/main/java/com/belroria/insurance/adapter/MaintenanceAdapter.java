/*
 * Lists repair shops from MaintenanceEntity records, numbering each name, tinting the selected row
 * and wiring each row's phone and navigation views to actions. The adapter itself is the click
 * listener for every row. getView stores the row position in each clickable view's tag, and
 * onClick reads it back to find the entry. It then either opens the dialer with the entry's number
 * or, through toNavigation, starts NavMapActivity with coordinates parsed from the entry's gps
 * string and the city saved in shared preferences.
 */
package com.belroria.insurance.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.SharedPreferencesUtils;
import com.belroria.insurance.entity.MaintenanceEntity;
import com.belroria.navigation.entity.NavAddressEntity;
import com.belroria.navigation.ui.NavMapActivity;

import java.util.List;

public class MaintenanceAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * This is the row drawn with the gray background. It starts at 0, so the first row is
     * highlighted until setSelectPosition is called.
     */
    private int selectPosition = 0;

    private Context context;

    /**
     * Must be non-null: getCount, getView and the click handlers index it without a check.
     */
    List<MaintenanceEntity> list;

    public MaintenanceAdapter(Context context, List<MaintenanceEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only stores the index. The highlight moves when rows are drawn again, so the caller
     * refreshes the list after calling this.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_maintenance, null);
            ViewHodler viewHodler = new ViewHodler();

            viewHodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHodler.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            viewHodler.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            viewHodler.tv_modelList = (TextView) convertView.findViewById(R.id.tv_modelList);
            viewHodler.tv_navigation = (TextView) convertView.findViewById(R.id.tv_navigation);
            viewHodler.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            viewHodler.tv_p = (TextView) convertView.findViewById(R.id.p);
            viewHodler.tv_level = (TextView) convertView.findViewById(R.id.level);
            viewHodler.item = (LinearLayout) convertView.findViewById(R.id.item);
            convertView.setTag(viewHodler);
        }
        // The holder is read from the tag in both cases, including right after inflation, which is
        // why setTag must run before this line.
        ViewHodler viewHodler = (ViewHodler) convertView.getTag();

        // Both branches set a color because a recycled row keeps the background of the position it
        // showed last.
        if (position == selectPosition) {
            viewHodler.item.setBackgroundColor(context.getResources().getColor(R.color.gray_f7));
        } else {
            viewHodler.item.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        viewHodler.tv_address.setText(list.get(position).addr);
        // Names are numbered from 1: position 0 with name "A" shows "1.A".
        viewHodler.tv_name.setText((position + 1) + "." + list.get(position).name);
        viewHodler.tv_modelList.setText("主修车型：" + list.get(position).modelList);
        viewHodler.tv_distance.setText(list.get(position).distance + "km");
        viewHodler.tv_p.setText(list.get(position).p);
        viewHodler.tv_level.setText(list.get(position).level);

        viewHodler.tv_phone.setText(list.get(position).tel);

        // Tags are set again on every bind because a recycled row's views still carry the position
        // they showed before. onClick unboxes this Integer to find the entry.
        viewHodler.tv_navigation.setTag(position);
        viewHodler.tv_phone.setTag(position);
        viewHodler.tv_navigation.setOnClickListener(this);
        viewHodler.tv_phone.setOnClickListener(this);
        return convertView;
    }


    class ViewHodler {
        TextView tv_name;
        TextView tv_distance;
        TextView tv_address;
        TextView tv_modelList;
        TextView tv_navigation;
        TextView tv_phone;
        TextView tv_p;
        TextView tv_level;
        LinearLayout item;
    }

    @Override
    public void onClick(View v) {
        // Only the two view ids registered in getView are handled; any other id does nothing.
        switch (v.getId()) {
            case R.id.tv_phone: {
                String phone = list.get((int) v.getTag()).tel;
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                context.startActivity(intent);
                break;
            }
            case R.id.tv_navigation:
                toNavigation(v);
                break;
        }
    }


    /**
     * 启动导航
     */
    public void toNavigation(View v) {
        //跳转至地图页面

        Intent intent = new Intent(context, NavMapActivity.class);
        String gps = list.get((int) v.getTag()).gps;
        String address = list.get((int) v.getTag()).addr;
        // gps is split on commas: "30.5,114.3" gives two parts, the first becoming latitude and
        // the second longitude. With fewer than two parts no activity is started.
        String[] data = gps.split(",");
        if (data.length >= 2) {
            NavAddressEntity navAddressEntity = new NavAddressEntity();
            navAddressEntity.latitude = data[0];
            navAddressEntity.longitude = data[1];
            // One timestamp is taken and used for both the creation and the update time, so the
            // two fields match.
            long time = System.currentTimeMillis();
            navAddressEntity.createDate = time;
            navAddressEntity.updateDate = time;

            // City name and city code come from saved preferences and default to empty strings
            // when they are absent.
            String addr = (String) SharedPreferencesUtils.getParam(context, "current_city", "");
            String cityCode = (String) SharedPreferencesUtils.getParam(context, "current_citycode", "");
            navAddressEntity.city = addr;
            navAddressEntity.cityCode = cityCode;
            navAddressEntity.address = address;
            // The entity goes as an extra under "bean", which compiles only because
            // NavAddressEntity is Serializable or Parcelable. The address is also sent on its own
            // under "end_address".
            intent.putExtra("bean", navAddressEntity);
            intent.putExtra("end_address", address);
            context.startActivity(intent);
        }
    }


}
