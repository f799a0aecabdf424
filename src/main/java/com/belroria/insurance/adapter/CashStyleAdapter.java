/*
 * Shows a user's saved withdrawal accounts in a list, each row with its account number, its
 * channel (Alipay, or a bank with its icon), a delete button and an edit button. getView fills
 * recycled rows through a ViewHolder stored as the view's tag. The delete button sends a "delete"
 * AntWithDrawProtocol request with the user id read when the adapter was built and the shared
 * Handler. The edit button opens CashTransferActivity for that account. resetData swaps the
 * backing list, and the caller then refreshes the list view.
 */
package com.belroria.insurance.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.IntArrayUtil;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.activity.CashTransferActivity;
import com.belroria.insurance.entity.GetCashEntity;
import com.belroria.insurance.protocol.AntWithDrawProtocol;

import java.util.List;

public class CashStyleAdapter extends BaseAdapter {

    private Context mContext;
    private List<GetCashEntity> getCashList;
    private ProgressDialog mProgressDialog;
    private Handler mHandler;
    /**
     * Read once in the constructor from UserDao. It stays null if no user was logged in when the
     * adapter was built, and a later login does not update it.
     */
    private String userid;

    public CashStyleAdapter(Context context, List<GetCashEntity> getCashList, ProgressDialog mProgressDialog, Handler mHandler) {

        this.mContext = context;
        this.getCashList = getCashList;
        this.mProgressDialog = mProgressDialog;
        this.mHandler = mHandler;
        if (UserDao.getUser() != null) {
            userid = UserDao.getUser().userid + "";
        }


    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0 rows, so the list view never calls getView on
        // a missing list.
        return getCashList != null && getCashList.size() > 0 ? getCashList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list. Otherwise the position must be in range, or
        // List.get throws.
        return getCashList != null && getCashList.size() > 0 ? getCashList.get(position) : null;
    }

    /**
     * Only replaces the reference. It does not call notifyDataSetChanged, so the caller must do
     * that for the list view to redraw.
     */
    public void resetData(List<GetCashEntity> getCashList) {
        this.getCashList = getCashList;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cash_style, null);
            viewHolder.iv_bank = (ImageView) convertView.findViewById(R.id.iv_bank);
            // Keeps the icon the inflated layout starts with. Alipay rows restore it, because a
            // recycled row may still show a bank icon from its previous use.
            viewHolder.defaultIcon = viewHolder.iv_bank.getDrawable();
            viewHolder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
            viewHolder.tv_style = (TextView) convertView.findViewById(R.id.tv_style);
            viewHolder.li_delete = (LinearLayout) convertView.findViewById(R.id.li_delete);
            viewHolder.li_edit = (LinearLayout) convertView.findViewById(R.id.li_edit);
            viewHolder.view = convertView.findViewById(R.id.view);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Reads the list directly, so it relies on getCount having returned a non-zero size.
        final GetCashEntity getCashEntity = getCashList.get(position);
        viewHolder.tv_id.setText(getCashEntity.account);
        //渠道 0支付宝 1网银
        if (getCashEntity.channel == GetCashEntity.ZFB) {
            viewHolder.tv_style.setText(mContext.getString(R.string.insurance_cash_zhifubao));
            viewHolder.iv_bank.setImageDrawable(viewHolder.defaultIcon);
        } else {
            viewHolder.tv_style.setText(getCashEntity.name + "(" + getCashEntity.bank + ")");
            // 按银行编号选择图标
            switch (getCashEntity.bank_id) {
                case GetCashEntity.BANK_CODE_GS:
                    viewHolder.iv_bank.setImageResource(IntArrayUtil.bankList_icon[1]);
                    break;
                case GetCashEntity.BANK_CODE_GD:
                    viewHolder.iv_bank.setImageResource(IntArrayUtil.bankList_icon[3]);

                    break;
                case GetCashEntity.BANK_CODE_ZS:
                    viewHolder.iv_bank.setImageResource(IntArrayUtil.bankList_icon[2]);

                    break;
                case GetCashEntity.BANK_CODE_ZG:
                    viewHolder.iv_bank.setImageResource(IntArrayUtil.bankList_icon[10]);
                    break;
                case GetCashEntity.BANK_CODE_XY:
                    viewHolder.iv_bank.setImageResource(IntArrayUtil.bankList_icon[12]);
                    break;
                case GetCashEntity.BANK_CODE_ZX:
                    viewHolder.iv_bank.setImageResource(IntArrayUtil.bankList_icon[4]);

                    break;
                case GetCashEntity.BANK_CODE_GF:
                    viewHolder.iv_bank.setImageResource(IntArrayUtil.bankList_icon[6]);

                    break;
                case GetCashEntity.BANK_CODE_PF:
                    viewHolder.iv_bank.setImageResource(IntArrayUtil.bankList_icon[5]);

                    break;
                case GetCashEntity.BANK_CODE_HX:
                    viewHolder.iv_bank.setImageResource(IntArrayUtil.bankList_icon[7]);

                    break;
                case GetCashEntity.BANK_CODE_MS:
                    viewHolder.iv_bank.setImageResource(IntArrayUtil.bankList_icon[11]);

                    break;
                case GetCashEntity.BANK_CODE_PA:
                    viewHolder.iv_bank.setImageResource(IntArrayUtil.bankList_icon[13]);

                    break;
                case GetCashEntity.BANK_CODE_JS:
                    viewHolder.iv_bank.setImageResource(IntArrayUtil.bankList_icon[8]);

                    break;
                case GetCashEntity.BANK_CODE_JT:
                    viewHolder.iv_bank.setImageResource(IntArrayUtil.bankList_icon[9]);

                    break;
                default://其它银行
                    viewHolder.iv_bank.setImageResource(IntArrayUtil.bankList_icon[0]);

                    break;
            }

        }


        // Hides the divider on the last row only. For a list of 3, rows 0 and 1 show it and row 2
        // does not.
        if (position == getCashList.size() - 1) {
            viewHolder.view.setVisibility(View.INVISIBLE);
        } else
            viewHolder.view.setVisibility(View.VISIBLE);

        // Both listeners are set again on every getView call, so a recycled row acts on its
        // current entity and not on the one it first showed.
        viewHolder.li_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends no request without a network connection and shows a toast instead. The
                // request is fire-and-forget here, and its outcome reaches mHandler.
                if (CommonUtils.hasNetWork(mContext)) {
                    AntWithDrawProtocol protocol = new AntWithDrawProtocol("delete", userid, getCashEntity, mHandler);
                    protocol.execute();
                } else ToastUtils.showStringToast(mContext, mContext.getResources().getString(R.string.toast_no_network));

            }
        });

        viewHolder.li_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CashTransferActivity.class);
                // Type 2 and the entity under "cashEntity" are the extras that
                // CashTransferActivity reads to open in edit mode for this account.
                intent.putExtra("type", 2);
                intent.putExtra("cashEntity", getCashEntity);
                mContext.startActivity(intent);

            }
        });

        return convertView;
    }


    class ViewHolder {


        ImageView iv_bank;
        Drawable defaultIcon;
        TextView tv_id;
        TextView tv_style;
        LinearLayout li_delete;
        LinearLayout li_edit;
        View view;


    }


}
