/*
 * Renders each insurance kind as a row. A row shows the kind name with an inline main or other
 * icon, a description, a recommendation, an optional switch toggle (tb) and a coverage-amount
 * picker. Binding itself writes to InsuranceDao: a default amount other than "-1" is stored under
 * the kind code, and a selected toggle also stores an Amt with value "0" under the switch's kind
 * code. Toggle clicks and sheet picks update both InsuranceDao and the KindItem fields coverFlag
 * and defaultAmt, so a later rebind of the same position rebuilds the same choice. Every call
 * inflates a fresh row and ignores convertView.
 */
package com.belroria.insurance.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.view.ActionSheetDialog;
import com.belroria.insurance.dao.InsuranceDao;
import com.belroria.insurance.entity.QueryVehicleEntity;

import java.util.List;

public class InsuranceQueryCostAdapter extends BaseAdapter {
    private String TAG = InsuranceQueryCostAdapter.class.getSimpleName();

    private Context context;

    private List<QueryVehicleEntity.KindItem> kindList;

    public InsuranceQueryCostAdapter(Context context, List<QueryVehicleEntity.KindItem> kindList) {
        this.context = context;
        // Held by reference; the click handlers change coverFlag and defaultAmt on these items in
        // place.
        this.kindList = kindList;
    }

    @Override
    public int getCount() {
        return kindList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the KindItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Passing a null root means the row's root layout params are not resolved against the
        // parent.
        View view = LayoutInflater.from(context).inflate(R.layout.item_insurance_query, null);
        LinearLayout ll_toggle = (LinearLayout) view.findViewById(R.id.ll_toggle);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_kindName);
        TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        TextView tv_recommend = (TextView) view.findViewById(R.id.tv_recommend);
        TextView tv_item = (TextView) view.findViewById(R.id.tv_item);
        TextView tv_prompt = (TextView) view.findViewById(R.id.tv_prompt);
        ImageView tb = (ImageView) view.findViewById(R.id.tb);

        final QueryVehicleEntity.KindItem kindItem = kindList.get(position);
        final List<QueryVehicleEntity.Amt> amtList = kindItem.amtList;

        tv_desc.setText(kindItem.desc);
        tv_recommend.setText(kindItem.recommend);
        String str;
        final Drawable drawable;
        // main == 1 selects the main icon; any other value selects the other icon.
        if (kindItem.main == 1) {
            str = kindItem.kindName + "&nbsp;&nbsp;" + "<img src=\"2130838347\">";
            drawable = context.getResources().getDrawable(R.drawable.insurance_main_icon);
        }else {
            str = kindItem.kindName + "&nbsp;&nbsp;" + "<img src=\"2130838352\">";
            drawable = context.getResources().getDrawable(R.drawable.insurance_other_icon);
        }
        // The ImageGetter ignores the img source string and returns the drawable chosen above.
        // Bounds are set to the intrinsic size because a drawable with empty bounds draws nothing.
        tv_name.setText(Html.fromHtml(str, new Html.ImageGetter() {
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public Drawable getDrawable(String source) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            }
        },null));

        // One-element arrays let the anonymous listeners read and write these across clicks. value
        // holds the last picked Amt value, and optionLen stays -1 when the kind has no switch.
        final String value[] = new String[1];
        final int[] optionLen = {-1};
        final QueryVehicleEntity.kidItemSwitch kidItemSwitch = kindItem.kidItemSwitch;
        // coverFlag 1 selects tb and 0 deselects it; any other value leaves tb in its inflated
        // state.
        if (kidItemSwitch != null) {
            tv_prompt.setText("不计免赔");
            optionLen[0] = kidItemSwitch.optionLen;
            if (value[0] != null && value[0].equals("0")) {
                tb.setSelected(false);
            }else if (kidItemSwitch.coverFlag == 1) {
                tb.setSelected(true);
            }else if (kidItemSwitch.coverFlag == 0) {
                tb.setSelected(false);
            }
        } else {
            // Only the toggle row is hidden; the tb listener below still guards against a null
            // switch.
            ll_toggle.setVisibility(View.GONE);
        }
        tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (kidItemSwitch != null) {
                    String code = kidItemSwitch.kindCode;
                    String codeValue = kindItem.kindCode;
                    // Selection is flipped by hand because ImageView has no checked state of its
                    // own.
                    if (v.isSelected()) {
                        v.setSelected(false);
                    }else {
                        v.setSelected(true);
                    }
                    if (v.isSelected()) {
                        // Turning the switch on needs a stored amount for the main kind. If none
                        // is stored, tb looks selected but nothing is written and coverFlag is
                        // unchanged.
                        QueryVehicleEntity.Amt value = InsuranceDao.getKindValue(codeValue);
                        if (value != null) {
                            // The switch entry reuses the main amount's label, carries value "0",
                            // and points back to the main kind code.
                            QueryVehicleEntity.Amt switchAmt = new QueryVehicleEntity.Amt(value.label, "0", kindItem.kindCode);
                            InsuranceDao.setKindItem(code,switchAmt);
                            kindList.get(position).kidItemSwitch.coverFlag = 1;
                        }
                    }else {
                        InsuranceDao.removeKindItem(code);
                        kindList.get(position).kidItemSwitch.coverFlag = 0;
                    }
                }
            }
        });

        // Without amounts, the amount label is hidden and no picker listener is attached.
        if (amtList == null) {
            tv_item.setVisibility(View.GONE);
        }else {
            tv_item.setVisibility(View.VISIBLE);
            // Starts from the first entry and keeps the last entry whose value equals defaultAmt.
            // Example: values ["-1","50000","100000"] with defaultAmt "100000" picks the third
            // entry. amtList must not be empty.
            QueryVehicleEntity.Amt thisAmt = amtList.get(0);
            for (int i = 0; i< amtList.size(); i++) {
                if (amtList.get(i).value.equals(kindItem.defaultAmt)) {
                    thisAmt = amtList.get(i);
                }
            }
            tv_item.setText(thisAmt.label);
            // A value of "-1" disables and deselects the toggle and stores nothing for this kind.
            if (thisAmt.value.equals("-1")) {
                tb.setEnabled(false);
                tb.setSelected(false);
            }else {
                InsuranceDao.setKindItem(kindItem.kindCode,thisAmt);
            }
                // For a "-1" amount, tb was just deselected, so this block writes nothing.
                if (tb.isSelected()) {
                    QueryVehicleEntity.Amt switchAmt = new QueryVehicleEntity.Amt(thisAmt.label, "0", kindItem.kindCode);
                    InsuranceDao.setKindItem(kidItemSwitch.kindCode,switchAmt);
                }
            tv_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new sheet is built on each click, with one item per Amt in list order.
                    ActionSheetDialog actionSheetDialog = new ActionSheetDialog(context).builder();
                    for (final QueryVehicleEntity.Amt amt : amtList) {
                        actionSheetDialog.addSheetItem(amt.label, ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        value[0] = amt.value;
                                        String itemCode = kindItem.kindCode;
                                        // Picking "-1" removes the kind entry and, if the toggle
                                        // was on, its switch entry too. It then disables the
                                        // toggle and records "-1" so that a rebind shows the same
                                        // state.
                                        if (value[0].equals("-1")) {
                                            InsuranceDao.removeKindItem(itemCode);
                                            if (kidItemSwitch != null) {
                                                if (tb.isSelected()) {
                                                    String switchCode = kidItemSwitch.kindCode;
                                                    InsuranceDao.removeKindItem(switchCode);
                                                }
                                            }
                                            tb.setEnabled(false);
                                            tb.setSelected(false);
                                            kindList.get(position).defaultAmt = "-1";
                                        } else {
                                            InsuranceDao.setKindItem(itemCode, amt);
                                            // Only when optionLen > 1 is the toggle re-enabled and
                                            // turned on. With no switch, optionLen stays -1 and tb
                                            // keeps its current state.
                                            if (optionLen[0] > 1) {
                                                tb.setEnabled(true);
                                                tb.setSelected(true);
                                            }
                                            if (kidItemSwitch != null) {
                                                if (tb.isSelected()) {
                                                    String switchCode = kidItemSwitch.kindCode;
                                                    QueryVehicleEntity.Amt switchAmt = new QueryVehicleEntity.Amt(amt.label, "0", kindItem.kindCode);
                                                    InsuranceDao.setKindItem(switchCode, switchAmt);
                                                    kindList.get(position).kidItemSwitch.coverFlag = 1;
                                                }
                                            }
                                            // Storing the picked value lets the default-amount
                                            // loop select it again on rebind.
                                            kindList.get(position).defaultAmt = amt.value;
                                        }
                                        // Runs for both branches, so the label always matches the
                                        // last pick.
                                        tv_item.setText(amt.label);
                                    }
                                });
                    }
                    actionSheetDialog.show();
                }
            });

        }
        return view;
    }
}
