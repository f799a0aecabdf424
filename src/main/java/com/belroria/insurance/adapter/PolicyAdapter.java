/*
 * Renders insurance policies from PolicyEntity rows. Each row shows the number, cost, order
 * number, validity period, a status label, the policy kind, plate, owner, policy date and the
 * insurer logo, which Universal Image Loader loads. The display options are built once in the
 * constructor and shared by every row's image request. getView reuses rows through a ViewHolder
 * kept on the row's tag, then fills each view from the entry at that position.
 */
package com.belroria.insurance.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.carinternet.R;
import com.belroria.insurance.entity.PolicyEntity;

import java.util.List;

public class PolicyAdapter extends BaseAdapter {

    private Context mContext;

    private List<PolicyEntity> policyList;
    /**
     * One options object serves all rows: the same vector drawable stands in while loading, for an
     * empty URI and on failure. Loaded bitmaps are cached both in memory and on disk.
     */
    private DisplayImageOptions options;

    public PolicyAdapter(Context context, List<PolicyEntity> policyList) {
        this.mContext = context;
        this.policyList = policyList;

        // ARGB_8888 keeps four bytes per pixel. EXACTLY_STRETCHED scales the decoded image to the
        // target view's size, stretching it if needed.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.insurance_vector)
                .showImageForEmptyUri(R.drawable.insurance_vector)
                .showImageOnFail(R.drawable.insurance_vector)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, the same as an empty one.
        return policyList != null && policyList.size() > 0 ? policyList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list instead of indexing into it.
        return policyList != null && policyList.size() > 0 ? policyList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are reused: a new row is inflated and its eleven views are found only when
        // convertView is null. Otherwise the holder comes back from the tag.
        ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_policy, null);
            holder.tv_PolicyNo = (TextView) convertView.findViewById(R.id.insurance_policy_num);
            holder.tv_PolicyEffect = (TextView) convertView.findViewById(R.id.insurance_policy_effect);
            holder.tv_InsurerType = (TextView) convertView.findViewById(R.id.insurance_type);
            holder.tv_Plate = (TextView) convertView.findViewById(R.id.car_num);
            holder.tv_VehicleOwner = (TextView) convertView.findViewById(R.id.person_name);
            holder.tv_Cost = (TextView) convertView.findViewById(R.id.insurance_cost);
            holder.tv_orderNo = (TextView) convertView.findViewById(R.id.insurance_order_num);
            holder.tv_PolicyTime = (TextView) convertView.findViewById(R.id.insurance_time);
            holder.iv_InsurerLogo = (ImageView) convertView.findViewById(R.id.insurance_vector);
            holder.iv_PolicyOver = (ImageView) convertView.findViewById(R.id.insurance_over);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PolicyEntity policy = policyList.get(position);

        holder.tv_PolicyNo.setText(policy.policyNo);
        // The cost gets a yen sign prefix, so baofei 1200 shows as ¥1200.
        holder.tv_Cost.setText("¥" + policy.baofei);
        holder.tv_orderNo.setText(policy.sysOrder);
        // Only the text before the first space of each time is kept. Start and end values of the
        // form "yyyy-MM-dd HH:mm:ss" therefore become "yyyy-MM-dd 至 yyyy-MM-dd", and a value
        // without a space is kept whole. Both times must be non-null.
        holder.tv_time.setText(policy.beginTime.split(" ")[0] + " 至 " + policy.endTime.split(" ")[0]);

        // Status 8, or status 6 with payAction 1, shows "出单中"; status 9 shows "生效中". Any other
        // status clears the status text.
        if (policy.stat == 8 || (policy.stat == 6 && policy.payAction == 1)) {
            holder.tv_PolicyEffect.setVisibility(View.VISIBLE);
            holder.tv_PolicyEffect.setText("出单中");
            holder.iv_PolicyOver.setVisibility(View.GONE);
        } else if (policy.stat == 9) {
            holder.tv_PolicyEffect.setVisibility(View.VISIBLE);
            holder.tv_PolicyEffect.setText("生效中");
            holder.iv_PolicyOver.setVisibility(View.GONE);
        } else {
            holder.tv_PolicyEffect.setText("");
        }

        // Types other than BUSINESS and TRAFFIC set no text here.
        if (policy.type == PolicyEntity.BUSINESS) {
            holder.tv_InsurerType.setText(mContext.getString(R.string.insurance_business));
        } else if (policy.type == PolicyEntity.TRAFFIC) {
            holder.tv_InsurerType.setText(mContext.getString(R.string.insurance_traffic));
        }
        holder.tv_Plate.setText(policy.plate);
        holder.tv_VehicleOwner.setText(policy.vehicleOwner);

        // A policyTime longer than 10 characters is cut to its first 10, so "yyyy-MM-dd HH:mm:ss"
        // becomes "yyyy-MM-dd". Shorter values are shown as they are.
        if (policy.policyTime.length() > 10) {
            holder.tv_PolicyTime.setText(policy.policyTime.substring(0, 10));
        } else {
            holder.tv_PolicyTime.setText(policy.policyTime);
        }
        // ImageLoader must be initialised before the first row is drawn, or displayImage throws. A
        // null or empty logo URI shows the placeholder set in the options.
        ImageLoader.getInstance().displayImage(policy.insurerLogo, holder.iv_InsurerLogo, options);

        return convertView;
    }


    class ViewHolder {

        TextView tv_PolicyNo;
        TextView tv_PolicyEffect;
        TextView tv_InsurerType;
        TextView tv_Plate;
        TextView tv_VehicleOwner;
        TextView tv_Cost;
        TextView tv_orderNo;
        TextView tv_PolicyTime;
        TextView tv_time;

        ImageView iv_InsurerLogo;
        ImageView iv_PolicyOver;
    }
}
