/*
 * Shows a list of ZHMyGiftEntity rows and styles each row by its stat value: 0, 1, 2 and 3 each
 * get their own visibility, background and status image, and only stat 1 makes the status image
 * clickable. Tapping it opens a confirmation dialog held in the shared myDialog field, and
 * confirming starts InsuranceRedReadActivity with the entity as an extra. After the per-stat
 * switch, setTextColor applies a white scheme for stat 1 and a dark one otherwise, and the value,
 * description and end date are filled for every row. The list comes from the first constructor;
 * with the second it stays null and no rows are shown.
 */
package com.belroria.insurance.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.DialogUtil;
import com.belroria.insurance.activity.InsuranceRedReadActivity;
import com.belroria.insurance.entity.ZHMyGiftEntity;

import java.util.List;

public class InsuranceMyRedAdapter extends BaseAdapter {


    /**
     * Kept as an Activity because it is used to inflate rows, build the dialog and call
     * startActivity from the click handler.
     */
    private Activity mContext;
    private List<ZHMyGiftEntity> mListGift;
    /**
     * Shared by all rows: each tap replaces it, and the confirm handler dismisses whatever dialog
     * it holds at that moment, which is the one just shown.
     */
    private Dialog myDialog;

    public InsuranceMyRedAdapter(List<ZHMyGiftEntity> listGift, Activity context) {
        this.mContext = context;
        this.mListGift = listGift;
    }

    /**
     * Leaves mListGift null, so getCount returns 0 and no rows are drawn.
     */
    public InsuranceMyRedAdapter(Activity context) {
        this.mContext = context;
    }

    public void reloadData(List<ZHMyGiftEntity> listGift) {

    }


    @Override
    public int getCount() {
        // Null and empty lists both give 0, so getView is not asked for any row in those cases.
        return mListGift != null && mListGift.size() > 0 ? mListGift.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the entity at the position, or null when the list is null or empty.
        return mListGift != null && mListGift.size() > 0 ? mListGift.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are found once per inflated row and kept in a ViewHolder stored as the tag,
        // so a recycled convertView reuses the same lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_insurance_my_red, null);
            viewHolder.car_num = (TextView) convertView.findViewById(R.id.car_num);
            viewHolder.policy_num = (TextView) convertView.findViewById(R.id.policy_num);
            viewHolder.bus_num = (TextView) convertView.findViewById(R.id.bus_num);
            viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.tv_insurance_price = (TextView) convertView.findViewById(R.id.tv_insurance_price);
            viewHolder.tv_validity_time = (TextView) convertView.findViewById(R.id.tv_validity_time);
            viewHolder.tv_insurance_plate = (TextView) convertView.findViewById(R.id.tv_insurance_plate);
            viewHolder.tv_yuan = (TextView) convertView.findViewById(R.id.tv_yuan);
            viewHolder.tv_plate = (TextView) convertView.findViewById(R.id.tv_plate);
            viewHolder.tv_order = (TextView) convertView.findViewById(R.id.tv_order);
            viewHolder.tv_bus = (TextView) convertView.findViewById(R.id.tv_bus);
            viewHolder.iv_red_use = (ImageView) convertView.findViewById(R.id.iv_red_use);
            viewHolder.iv_line = (ImageView) convertView.findViewById(R.id.iv_line);
            viewHolder.dashed_line = (View) convertView.findViewById(R.id.dashed_line);
            viewHolder.ll_bg = (LinearLayout) convertView.findViewById(R.id.ll_bg);
            viewHolder.ll_info = (LinearLayout) convertView.findViewById(R.id.ll_info);
            viewHolder.ll_inative = (LinearLayout) convertView.findViewById(R.id.ll_inactive);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // mListGift is read directly here; it is non-null whenever getCount gave a positive count.
        final ZHMyGiftEntity giftEntity = mListGift.get(position);

        int stat = giftEntity.getStat();

        // Every case sets the enabled state and image of iv_red_use because a recycled row may
        // still carry the click listener set for a stat-1 row, and disabling the view keeps that
        // listener from firing. A stat outside 0 to 3 matches no case and keeps whatever the
        // recycled view last showed for these views.
        switch (stat) {
            case 0://未激活的红包
                // Stat 0 hides the info block and shows the inactive block instead, so plate,
                // order and amount text are left unset.
                viewHolder.ll_info.setVisibility(View.GONE);
                viewHolder.ll_inative.setVisibility(View.VISIBLE);
                viewHolder.ll_bg.setBackgroundResource(R.drawable.action_round_white);
                viewHolder.iv_red_use.setImageResource(R.drawable.insurance_red_inactive);
                viewHolder.iv_red_use.setEnabled(false);
                break;
            case 1://可用状态的红包
                viewHolder.ll_info.setVisibility(View.VISIBLE);
                viewHolder.ll_inative.setVisibility(View.GONE);
                viewHolder.ll_bg.setBackgroundResource(R.drawable.action_round_red);
                viewHolder.car_num.setText(giftEntity.getPlateNo());
                viewHolder.policy_num.setText(giftEntity.getSysOrderID());
                viewHolder.bus_num.setText(giftEntity.getAmount() + "元");
                viewHolder.iv_red_use.setEnabled(true);
                viewHolder.iv_red_use.setImageResource(R.drawable.insurance_red_available);
                // A new listener is attached on each bind so that it captures this row's
                // giftEntity; the final local is what lets both inner classes use it.
                viewHolder.iv_red_use.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is stored in the field before show is called, so the confirm
                        // handler can dismiss it after starting the activity.
                        myDialog = DialogUtil.getDialogUnTitle(mContext, "确认领取这个红包吗", "确认", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(mContext, InsuranceRedReadActivity.class);
                                // Putting the entity into the Intent needs ZHMyGiftEntity to match
                                // one of the Serializable or Parcelable putExtra overloads.
                                intent.putExtra("giftEntity", giftEntity);
                                mContext.startActivity(intent);
                                myDialog.dismiss();
                            }
                        });
                        myDialog.show();
                    }
                });
                break;
            case 2://已用的红包
                viewHolder.ll_info.setVisibility(View.VISIBLE);
                viewHolder.ll_inative.setVisibility(View.GONE);
                viewHolder.ll_bg.setBackgroundResource(R.drawable.action_round_white);
                viewHolder.car_num.setText(giftEntity.getPlateNo());
                viewHolder.policy_num.setText(giftEntity.getSysOrderID());
                viewHolder.bus_num.setText(giftEntity.getAmount() + "元");
                viewHolder.iv_red_use.setImageResource(R.drawable.insurance_red_used);
                viewHolder.iv_red_use.setEnabled(false);
                break;
            case 3://已失效的红包
                viewHolder.ll_info.setVisibility(View.VISIBLE);
                viewHolder.ll_inative.setVisibility(View.GONE);
                viewHolder.ll_bg.setBackgroundResource(R.drawable.action_round_gray);
                viewHolder.car_num.setText(giftEntity.getPlateNo());
                viewHolder.policy_num.setText(giftEntity.getSysOrderID());
                viewHolder.bus_num.setText(giftEntity.getAmount() + "元");
                viewHolder.iv_red_use.setImageResource(R.drawable.insurance_red_no_effect);
                viewHolder.iv_red_use.setEnabled(false);
                break;
        }
        // Runs after the switch for every stat, so colours follow the current stat even on a
        // recycled row.
        setTextColor(viewHolder, stat);

        // Concatenating with a string literal makes the CharSequence overload of setText run, so a
        // numeric value is shown as text rather than taken as a resource ID.
        viewHolder.tv_money.setText("" + giftEntity.getValue());
        viewHolder.tv_insurance_price.setText(giftEntity.getDesc());
        // The end time is converted by DateUtil.getLong, formatted by DateUtil.getYearMonthDay,
        // and then prefixed with the validity label.
        viewHolder.tv_validity_time.setText("有效期至" + DateUtil.getYearMonthDay(DateUtil.getLong(giftEntity.getEndTime())));


        return convertView;
    }


    /**
     * Caches the child views of one row; ll_inative is bound to R.id.ll_inactive.
     */
    class ViewHolder {
        TextView tv_money, car_num, policy_num, bus_num, tv_insurance_price, tv_validity_time, tv_insurance_plate,
                tv_yuan, tv_plate, tv_order, tv_bus;
        ImageView iv_red_use, iv_line;
        View dashed_line;
        LinearLayout ll_bg, ll_inative, ll_info;

    }

    /**
     * Stat 1 gets white text, white dot icons and the light line images, while stats 0, 2, 3 and
     * any other value get fixed dark text colours, black dot icons and the black line images. Each
     * branch sets every one of these views, so no colour carries over between recycled rows.
     */
    private void setTextColor(ViewHolder viewHolder, int stat) {

        if (stat == 1) {
            viewHolder.tv_yuan.setTextColor(Color.WHITE);
            viewHolder.tv_money.setTextColor(Color.WHITE);
            viewHolder.tv_insurance_price.setTextColor(Color.WHITE);
            viewHolder.tv_validity_time.setTextColor(Color.WHITE);
            viewHolder.tv_insurance_plate.setTextColor(Color.WHITE);
            viewHolder.tv_plate.setTextColor(Color.WHITE);
            viewHolder.tv_order.setTextColor(Color.WHITE);
            viewHolder.tv_bus.setTextColor(Color.WHITE);
            viewHolder.car_num.setTextColor(Color.WHITE);
            viewHolder.policy_num.setTextColor(Color.WHITE);
            viewHolder.bus_num.setTextColor(Color.WHITE);
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.dian_white);
            // setCompoundDrawables draws a drawable at its current bounds, so the bounds are set
            // to its minimum size first; without them the icon would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // One drawable instance is shared by the three TextViews, all using the same bounds.
            viewHolder.tv_insurance_price.setCompoundDrawables(drawable, null, null, null);
            viewHolder.tv_validity_time.setCompoundDrawables(drawable, null, null, null);
            viewHolder.tv_insurance_plate.setCompoundDrawables(drawable, null, null, null);
            viewHolder.iv_line.setImageResource(R.drawable.insurance_vertical_line);
            viewHolder.dashed_line.setBackgroundResource(R.drawable.insurance_line_horizontal);
        } else {
            viewHolder.tv_yuan.setTextColor(0xffd13529);
            viewHolder.tv_money.setTextColor(0xffd13529);
            viewHolder.tv_insurance_price.setTextColor(Color.BLACK);
            viewHolder.tv_validity_time.setTextColor(Color.BLACK);
            viewHolder.tv_insurance_plate.setTextColor(Color.BLACK);
            viewHolder.tv_plate.setTextColor(0xffa7a8aa);
            viewHolder.tv_order.setTextColor(0xffa7a8aa);
            viewHolder.tv_bus.setTextColor(0xffa7a8aa);
            viewHolder.car_num.setTextColor(0xffa7a8aa);
            viewHolder.policy_num.setTextColor(0xffa7a8aa);
            viewHolder.bus_num.setTextColor(0xffa7a8aa);
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.dian_black);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.tv_insurance_price.setCompoundDrawables(drawable, null, null, null);
            viewHolder.tv_validity_time.setCompoundDrawables(drawable, null, null, null);
            viewHolder.tv_insurance_plate.setCompoundDrawables(drawable, null, null, null);
            viewHolder.iv_line.setImageResource(R.drawable.insurance_vertical_line_black);
            viewHolder.dashed_line.setBackgroundResource(R.drawable.insurance_line_horizontal_black);
        }
    }
}
