/*
 * Shows a fixed list of claim phone rows built from three parallel arrays, so each row's icon,
 * name and number come from the same index. The type given to the constructor stays the same for
 * the adapter's whole life. It decides, for every row, whether the number and phone icon appear or
 * a maintenance layout replaces them.
 */
package com.belroria.insuranceclaims.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;

public class ClaimsPhoneAdapter extends BaseAdapter
{
    private Context mContext;
    private  int type;
    /**
     * The three arrays are read by the same index, so they must keep the same length and order.
     * getCount takes its size from img_text alone.
     */
    public String[] img_text = {"中华保险", "人保车险", "安心保险", "大地车险", "国寿财险", "平安车险", "建信财险"};
    public String[] phoneList = {"95585", "95518", "95303", "95590","95519","95511","95331"};
    public int[] imgs = {R.drawable.icon_zhonghua, R.drawable.icon_renbao, R.drawable.icon_anxin, R.drawable.icon_dadi, R.drawable.icon_renshou, R.drawable.icon_pingan, R.drawable.icon_jianxin};
    public ClaimsPhoneAdapter(Context mContext, int type) {
        super();
        this.mContext = mContext;
        this.type = type;
    }

    public int getCount() {
        return img_text.length;
    }

    /**
     * Returns the position itself, not row data. Callers read a row's data through getPhoneNum and
     * getInsuranceName.
     */
    public Object getItem(int position) {
        return position;
    }

    /**
     * An index at or past the end falls back to the first entry. For example, position 7 with
     * seven numbers returns phoneList[0], while a negative index is used as it stands.
     */
    public String getPhoneNum(int position)
    {
        return position < phoneList.length ? phoneList[position] : phoneList[0];
    }

    public String getInsuranceName(int position)
    {
        return position < img_text.length ? img_text[position] : img_text[0];
    }
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates only when no recycled row is passed in. A reused row is fully rebound by the
        // lines below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_claims_phone, parent, false);
        }

        TextView tv_insurance_name = (TextView) convertView.findViewById(R.id.tv_insurance_name);
        TextView tv_insurance_phone = (TextView) convertView.findViewById(R.id.tv_insurance_phone);
        ImageView iv_insurance = (ImageView) convertView.findViewById(R.id.iv_insurance);
        ImageView iv_phone = (ImageView) convertView.findViewById(R.id.iv_phone);
        LinearLayout li_type_maintena = (LinearLayout) convertView.findViewById(R.id.li_type_maintena);
        iv_insurance.setImageResource(imgs[position]);
        tv_insurance_name.setText(img_text[position]);
        tv_insurance_phone.setText(phoneList[position]);

        // type 2: hide the phone number and show the maintenance layout instead
        if (type == 2)
        {
            tv_insurance_phone.setVisibility(View.GONE);
            iv_phone.setVisibility(View.GONE);
            li_type_maintena.setVisibility(View.VISIBLE);
        } else
        {
            tv_insurance_phone.setVisibility(View.VISIBLE);
            iv_phone.setVisibility(View.VISIBLE);
            li_type_maintena.setVisibility(View.GONE);
        }
        return convertView;
    }

}
