/*
 * Supplies the rows of a list of insurance claims, choosing one of two layouts per entry from the
 * entity's isLocal flag. getItemViewType and getViewTypeCount tell the list there are exactly two
 * row kinds, so getView only receives a recycled view built for the same kind it is about to fill.
 * Each inflated row keeps a ViewHolder in its tag, so later binds skip the view lookups. For
 * non-local rows, the claim status picks how far a five-step progress strip (report, survey,
 * publish, loss, settlement) is coloured and which texts, icon and amount appear.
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
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.insuranceclaims.entity.ClaimsEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class HistoryClaimsAdapter extends BaseAdapter {

    /**
     * Held by reference as given by the caller or by setClaimsEntityList, so changes the caller
     * makes to that list show up on the next redraw.
     */
    private List<ClaimsEntity> claimsEntityList;
    private Context mContext;

    public HistoryClaimsAdapter(Context mContext, List<ClaimsEntity> claimsEntityList) {
        this.mContext = mContext;
        this.claimsEntityList = claimsEntityList;
    }

    /**
     * Only swaps the reference; BaseAdapter does not refresh on its own, so the caller has to call
     * notifyDataSetChanged for the list to redraw with the new data.
     */
    public void setClaimsEntityList(List<ClaimsEntity> claimsEntityList) {
        this.claimsEntityList = claimsEntityList;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list rather than failing.
        return claimsEntityList == null ? 0 : claimsEntityList.size();
    }

    @Override
    public Object getItem(int i) {
        return claimsEntityList == null ? null : claimsEntityList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids follow positions and change when entries are
        // inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type is read before inflating so a new row gets the right layout, and a recycled
        // convertView is cast to the holder that matches this type.
        int type = getItemViewType(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Only the holder fields for the chosen layout are looked up; the other kind's fields
            // stay null and are never touched for this row.
            if (type == TYPE_LOCAL) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_claims_head, null);
                viewHolder.tv_local_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_local_site = (TextView) convertView.findViewById(R.id.tv_site);
                viewHolder.tv_publish_time = (TextView) convertView.findViewById(R.id.tv_publish_time);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_add_clamis, null);
                viewHolder.tv_plate = (TextView) convertView.findViewById(R.id.tv_plate);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_out_time = (TextView) convertView.findViewById(R.id.tv_out_time);
                viewHolder.tv_site = (TextView) convertView.findViewById(R.id.tv_site);
                viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                viewHolder.tv_report = (TextView) convertView.findViewById(R.id.tv_report);
                viewHolder.tv_survey = (TextView) convertView.findViewById(R.id.tv_survey);
                viewHolder.tv_publish = (TextView) convertView.findViewById(R.id.tv_publish);
                viewHolder.tv_loss = (TextView) convertView.findViewById(R.id.tv_loss);
                viewHolder.tv_settlement = (TextView) convertView.findViewById(R.id.tv_settlement);
                viewHolder.iv_arrow_survey = (ImageView) convertView.findViewById(R.id.iv_arrow_survey);
                viewHolder.iv_arrow_publish = (ImageView) convertView.findViewById(R.id.iv_arrow_publish);
                viewHolder.iv_arrow_loss = (ImageView) convertView.findViewById(R.id.iv_arrow_loss);
                viewHolder.iv_arrow_settlement = (ImageView) convertView.findViewById(R.id.iv_arrow_settlement);
                viewHolder.ll_money = (LinearLayout) convertView.findViewById(R.id.ll_money);
                viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                viewHolder.iv_over = (ImageView) convertView.findViewById(R.id.iv_over);

                viewHolder.tv_case_pic = (TextView) convertView.findViewById(R.id.tv_case_pic);
                viewHolder.tv_certificate_pic = (TextView) convertView.findViewById(R.id.tv_certificate_pic);
                viewHolder.tv_loss_progress = (TextView) convertView.findViewById(R.id.tv_loss_progress);
                viewHolder.tv_fee_progress = (TextView) convertView.findViewById(R.id.tv_fee_progress);
                viewHolder.tv_over_progress = (TextView) convertView.findViewById(R.id.tv_over_progress);
            }
            // Storing the holder in the tag is what lets the else branch below reuse the looked-up
            // views instead of calling findViewById on every bind.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ClaimsEntity item = claimsEntityList.get(position);
        if (type == TYPE_LOCAL) {
            viewHolder.tv_local_site.setText(item.getAddr());
            try {
                // If the time string does not parse with this pattern, the catch shows the raw
                // string instead, so a malformed time still displays something.
                viewHolder.tv_local_time.setText(DateUtil.getTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), item.getTime(), 6));
            } catch (ParseException e) {
                viewHolder.tv_local_time.setText(item.getTime());
            }
            // The same time value is shown a second time through DateUtil.getYMDHM, without the
            // parse fallback used just above.
            viewHolder.tv_publish_time.setText(DateUtil.getYMDHM(item.getTime()));
        } else {
            // The money row is hidden first because only status 5 shows it; without this, a
            // recycled row that last showed a status 5 claim would keep its amount.
            viewHolder.ll_money.setVisibility(View.GONE);
            viewHolder.tv_plate.setText(item.getPlate());
            // When rtime is not valid, tv_time is cleared so it does not keep whatever it held
            // before.
            if (StringUtils.isValid(item.getRtime()))
                viewHolder.tv_time.setText(mContext.getString(R.string.insurance_claims_report_time) + " " + item.getRtime());
            else
                viewHolder.tv_time.setText("");
            viewHolder.tv_out_time.setText(item.getTime());
            viewHolder.tv_site.setText(item.getAddr());
            // Any st value other than SINGLE or MUL falls through to the generic claims_case_other
            // text.
            if (item.getSt() == ClaimsEntity.SINGLE) {
                viewHolder.tv_type.setText(mContext.getString(R.string.insurance_claims_single));
            } else if (item.getSt() == ClaimsEntity.MUL) {
                viewHolder.tv_type.setText(mContext.getString(R.string.insurance_claims_multitude));
            } else {
                viewHolder.tv_type.setText(mContext.getString(R.string.claims_case_other));
            }

            int status = item.getStatus();
            // These four texts are blanked before the switch because each case fills only the ones
            // for the steps it has reached, and a recycled row could otherwise keep text from a
            // more advanced claim.
            viewHolder.tv_certificate_pic.setText("");
            viewHolder.tv_loss_progress.setText("");
            viewHolder.tv_fee_progress.setText("");
            viewHolder.tv_over_progress.setText("");
            // Steps already passed get claims_is_progress and the ic_arrow_b arrow, the current
            // step gets claims_progressing, and later steps get claims_progress with
            // ic_arrow_gray. For example, status 4 colours report, survey and publish as passed,
            // loss as current and settlement as pending. Case order does not matter, since 3 and 6
            // share a block placed after 5.
            switch (status) {
                // Report is the current step. The claim's desc goes into tv_case_pic, and the
                // other progress texts stay blank from the reset above.
                case 1:
                    viewHolder.tv_report.setTextColor(mContext.getResources().getColor(R.color.claims_progressing));
                    viewHolder.iv_arrow_survey.setImageResource(R.drawable.ic_arrow_gray);
                    viewHolder.tv_survey.setTextColor(mContext.getResources().getColor(R.color.claims_progress));
                    viewHolder.iv_arrow_publish.setImageResource(R.drawable.ic_arrow_gray);
                    viewHolder.tv_publish.setTextColor(mContext.getResources().getColor(R.color.claims_progress));
                    viewHolder.iv_arrow_loss.setImageResource(R.drawable.ic_arrow_gray);
                    viewHolder.tv_loss.setTextColor(mContext.getResources().getColor(R.color.claims_progress));
                    viewHolder.iv_arrow_settlement.setImageResource(R.drawable.ic_arrow_gray);
                    viewHolder.tv_settlement.setTextColor(mContext.getResources().getColor(R.color.claims_progress));
                    viewHolder.iv_over.setImageResource(R.drawable.ic_pic_publish);
                    viewHolder.tv_case_pic.setText(item.getDesc());
                    break;
                // Survey is current. tv_case_pic now shows claims_case_over, and desc moves one
                // slot along into tv_certificate_pic.
                case 2:
                    viewHolder.tv_report.setTextColor(mContext.getResources().getColor(R.color.claims_is_progress));
                    viewHolder.iv_arrow_survey.setImageResource(R.drawable.ic_arrow_b);
                    viewHolder.tv_survey.setTextColor(mContext.getResources().getColor(R.color.claims_progressing));
                    viewHolder.iv_arrow_publish.setImageResource(R.drawable.ic_arrow_gray);
                    viewHolder.tv_publish.setTextColor(mContext.getResources().getColor(R.color.claims_progress));
                    viewHolder.iv_arrow_loss.setImageResource(R.drawable.ic_arrow_gray);
                    viewHolder.tv_loss.setTextColor(mContext.getResources().getColor(R.color.claims_progress));
                    viewHolder.iv_arrow_settlement.setImageResource(R.drawable.ic_arrow_gray);
                    viewHolder.tv_settlement.setTextColor(mContext.getResources().getColor(R.color.claims_progress));
                    viewHolder.iv_over.setImageResource(R.drawable.ic_pic_publish);
                    viewHolder.tv_case_pic.setText(mContext.getString(R.string.claims_case_over));
                    viewHolder.tv_certificate_pic.setText(item.getDesc());
                    break;
                // Loss is current. The first three progress texts show claims_case_over and desc
                // appears in tv_fee_progress.
                case 4:
                    viewHolder.tv_report.setTextColor(mContext.getResources().getColor(R.color.claims_is_progress));
                    viewHolder.iv_arrow_survey.setImageResource(R.drawable.ic_arrow_b);
                    viewHolder.tv_survey.setTextColor(mContext.getResources().getColor(R.color.claims_is_progress));
                    viewHolder.iv_arrow_publish.setImageResource(R.drawable.ic_arrow_b);
                    viewHolder.tv_publish.setTextColor(mContext.getResources().getColor(R.color.claims_is_progress));
                    viewHolder.iv_arrow_loss.setImageResource(R.drawable.ic_arrow_b);
                    viewHolder.tv_loss.setTextColor(mContext.getResources().getColor(R.color.claims_progressing));
                    viewHolder.iv_arrow_settlement.setImageResource(R.drawable.ic_arrow_gray);
                    viewHolder.tv_settlement.setTextColor(mContext.getResources().getColor(R.color.claims_progress));
                    viewHolder.iv_over.setImageResource(R.drawable.ic_assessing);
                    viewHolder.tv_case_pic.setText(mContext.getString(R.string.claims_case_over));
                    viewHolder.tv_certificate_pic.setText(mContext.getString(R.string.claims_case_over));
                    viewHolder.tv_loss_progress.setText(mContext.getString(R.string.claims_case_over));
                    viewHolder.tv_fee_progress.setText(item.getDesc());
                    break;
                // Every step is marked passed, the money row is made visible, and all five
                // progress texts show claims_case_over, so desc is not shown at all for this
                // status.
                case 5:
                    viewHolder.tv_report.setTextColor(mContext.getResources().getColor(R.color.claims_is_progress));
                    viewHolder.iv_arrow_survey.setImageResource(R.drawable.ic_arrow_b);
                    viewHolder.tv_survey.setTextColor(mContext.getResources().getColor(R.color.claims_is_progress));
                    viewHolder.iv_arrow_publish.setImageResource(R.drawable.ic_arrow_b);
                    viewHolder.tv_publish.setTextColor(mContext.getResources().getColor(R.color.claims_is_progress));
                    viewHolder.iv_arrow_loss.setImageResource(R.drawable.ic_arrow_b);
                    viewHolder.tv_loss.setTextColor(mContext.getResources().getColor(R.color.claims_is_progress));
                    viewHolder.iv_arrow_settlement.setImageResource(R.drawable.ic_arrow_b);
                    viewHolder.tv_settlement.setTextColor(mContext.getResources().getColor(R.color.claims_is_progress));
                    viewHolder.iv_over.setImageResource(R.drawable.ic_over);
                    viewHolder.ll_money.setVisibility(View.VISIBLE);
                    // The amount from getMoney is turned into text by string concatenation, with a
                    // fixed suffix appended.
                    viewHolder.tv_money.setText(item.getMoney() + "元");
                    viewHolder.tv_case_pic.setText(mContext.getString(R.string.claims_case_over));
                    viewHolder.tv_certificate_pic.setText(mContext.getString(R.string.claims_case_over));
                    viewHolder.tv_loss_progress.setText(mContext.getString(R.string.claims_case_over));
                    viewHolder.tv_fee_progress.setText(mContext.getString(R.string.claims_case_over));
                    viewHolder.tv_over_progress.setText(mContext.getString(R.string.claims_case_over));
                    break;
                // Publish is current for both statuses, with desc shown in tv_loss_progress. Only
                // the iv_over icon differs between 3 and 6.
                case 3:
                case 6:
                    viewHolder.tv_report.setTextColor(mContext.getResources().getColor(R.color.claims_is_progress));
                    viewHolder.iv_arrow_survey.setImageResource(R.drawable.ic_arrow_b);
                    viewHolder.tv_survey.setTextColor(mContext.getResources().getColor(R.color.claims_is_progress));
                    viewHolder.iv_arrow_publish.setImageResource(R.drawable.ic_arrow_b);
                    viewHolder.tv_publish.setTextColor(mContext.getResources().getColor(R.color.claims_progressing));
                    viewHolder.iv_arrow_loss.setImageResource(R.drawable.ic_arrow_gray);
                    viewHolder.tv_loss.setTextColor(mContext.getResources().getColor(R.color.claims_progress));
                    viewHolder.iv_arrow_settlement.setImageResource(R.drawable.ic_arrow_gray);
                    viewHolder.tv_settlement.setTextColor(mContext.getResources().getColor(R.color.claims_progress));
                    viewHolder.tv_case_pic.setText(mContext.getString(R.string.claims_case_over));
                    viewHolder.tv_certificate_pic.setText(mContext.getString(R.string.claims_case_over));
                    viewHolder.tv_loss_progress.setText(item.getDesc());
                    if (status == 6)
                        viewHolder.iv_over.setImageResource(R.drawable.line_down);
                    else
                        viewHolder.iv_over.setImageResource(R.drawable.ic_pic_verify);
                    break;
            }
        }

        return convertView;
    }

    /**
     * These values must stay within 0 to getViewTypeCount() - 1, which the adapter contract
     * requires of getItemViewType.
     */
    private static final int TYPE_LOCAL = 0;
    private static final int TYPE_NO_LOCAL = 1;

    @Override
    public int getItemViewType(int position) {
        // Unlike getCount, this does not check for a null list. It reads the public isLocal field
        // directly.
        ClaimsEntity claimsEntity = claimsEntityList.get(position);
        if (claimsEntity.isLocal) {
            return TYPE_LOCAL;
        } else {
            return TYPE_NO_LOCAL;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Plain field cache for both row layouts. For any one row, only the fields of its layout are
     * filled.
     */
    class ViewHolder {
        TextView tv_local_time;
        TextView tv_local_site;

        TextView tv_plate;
        TextView tv_time;
        TextView tv_out_time;
        TextView tv_site;
        TextView tv_type;
        TextView tv_report;
        TextView tv_survey;
        TextView tv_publish;
        TextView tv_loss;
        TextView tv_settlement;
        ImageView iv_arrow_survey;
        ImageView iv_arrow_publish;
        ImageView iv_arrow_loss;
        ImageView iv_arrow_settlement;
        LinearLayout ll_money;
        TextView tv_money;
        TextView tv_publish_time;
        ImageView iv_over;


        TextView tv_case_pic;
        TextView tv_certificate_pic;
        TextView tv_loss_progress;
        TextView tv_fee_progress;
        TextView tv_over_progress;
    }
}
