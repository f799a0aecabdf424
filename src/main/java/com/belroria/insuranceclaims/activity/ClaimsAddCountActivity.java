/*
 * Collects the payout bank account for a claim: the holder's name, the card number, the bank, the
 * province and city, the branch and the ID card. It then hands a GetCashEntity to
 * CashTransferDetailActivity. The bank list comes from InsuranceDao or, when that returns null,
 * from GetBankListProtocol. Tapping the bank row runs a checksum on the card number and then
 * QuerBankCardProtocol, whose reply arrives on mHandler and either fills the bank row or opens the
 * picker dialogs. The bank picker always leads into the city picker, and both set position,
 * bankName, province and city, which checkData later copies into the entity.
 */
package com.belroria.insuranceclaims.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DialogUtil;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.activity.CashTransferDetailActivity;
import com.belroria.insurance.dao.InsuranceDao;
import com.belroria.insurance.entity.BankCardEntity;
import com.belroria.insurance.entity.BankEntity;
import com.belroria.insurance.entity.GetCashEntity;
import com.belroria.insurance.protocol.GetBankListProtocol;
import com.belroria.insurance.protocol.QuerBankCardProtocol;
import com.belroria.newui.view.CityPick;
import com.belroria.zijiayou.view.ScrollerNumberPicker;

import java.util.ArrayList;
import java.util.List;

public class ClaimsAddCountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * ADD and CHANGE are the values of the "action" extra; they only decide what onActivityResult
     * does once the detail screen returns data.
     */
    public static final int ADD = 0;
    public static final int CHANGE = 1;
    private TextView tv_bank;
    private EditText et_name, et_account, et_bank, edit_card;
    private CheckBox check;
    private TextView tv_next;
    private ImageView iv_back;
    private Context mContext;
    private String userid;
    private int type;
    /**
     * Set only when a bank is chosen, either by a lookup match or by the picker's save button;
     * checkData refuses to continue while it is null.
     */
    private BankEntity bankEntity;
    private CityPick cityPicker;
    private ArrayList<String> cityname;
    private String bankName;
    private String province;
    private String city;
    /**
     * banklist and bankNameList are parallel: bankNameList holds the name of each banklist entry
     * in the same order, so one index, position, addresses both.
     */
    private List<BankEntity> banklist;
    private ArrayList<String> bankNameList;
    /**
     * Index into banklist and bankNameList of the currently chosen bank; it also ends up as
     * GetCashEntity.bank_icon.
     */
    private int position = 0;
    private GetCashEntity getCashEntity;

    /**
     * Identifies the CashTransferDetailActivity result in onActivityResult.
     */
    private final int REQUEST_CODE = 103;

    /**
     * Receives the replies of both network protocols by message code; it is created with the
     * activity, so handleMessage runs on the thread that builds the activity and may touch views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // bank list loaded
                case GetBankListProtocol.SUCCESS:
                    // Replaces any earlier list, and rebuilding the names keeps the two lists in
                    // step.
                    banklist = (List<BankEntity>) msg.obj;
                    getBankNameList();
                    break;
                // bank card lookup result
                case QuerBankCardProtocol.SUCCESS:
                    BankCardEntity bankCardEntity = (BankCardEntity) msg.obj;
                    bankName = bankCardEntity.bank;
                    province = bankCardEntity.province;
                    city = bankCardEntity.city;
                    // A reply without a bank name gives nothing to match, so the user picks by
                    // hand.
                    if (StringUtils.isEmpty(bankName)) {
                        selectBankInfo();
                    } else if (bankNameList == null) {
                        getData();
                    } else {
                        // Names are matched against bankNameList, whose indexes follow banklist,
                        // so the index found here also picks the BankEntity below. If no name
                        // matches, the user picks the bank by hand.
                        boolean found = false;
                        for (int i = 0; i < bankNameList.size(); i++) {
                            if (bankName.equals(bankNameList.get(i))) {
                                position = i;
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            position = 0;
                            bankName = bankNameList.get(0);
                            selectBankInfo();
                            break;
                        }
                        // position is also stored on the entity, since checkData reads the icon
                        // index from bankEntity rather than from this field.
                        bankEntity = banklist.get(position);
                        bankEntity.position = position;
                        tv_bank.setTextColor(getResources().getColor(R.color.claims_progress));
                        // The label is complete only when the reply has both a province and a
                        // city, e.g. bank "X", province "P" and city "C" show "XPC"; otherwise the
                        // city picker opens to fill them.
                        if (StringUtils.isValid(province) && StringUtils.isValid(city)) {
                            String city_name = province + city;
                            tv_bank.setText(bankName + city_name);
                        } else {
                            tv_bank.setText(bankName);
                            selectProvincesCity();
                        }

                    }

                    break;
                // bank card lookup failed
                case QuerBankCardProtocol.FAIL:
                    selectBankInfo();
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_add_account);
        mContext = this;
        // Prefixing "" turns the user id into the string that both protocols take.
        userid = "" + UserDao.getUser().userid;
        type = getIntent().getIntExtra("action", ADD);
        initView();
        // A null list from the DAO means none is cached, so it is fetched; the reply lands in the
        // handler's GetBankListProtocol.SUCCESS case.
        banklist = InsuranceDao.getbanklist();
        if (banklist == null) {
            getData();
        } else {
            getBankNameList();
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_next = (TextView) findViewById(R.id.tv_next);
        tv_bank = (TextView) findViewById(R.id.tv_bank);
        et_name = (EditText) findViewById(R.id.et_name);
        et_account = (EditText) findViewById(R.id.et_account);
        et_bank = (EditText) findViewById(R.id.et_bank);
        edit_card = (EditText) findViewById(R.id.edit_card);
        check = (CheckBox) findViewById(R.id.check);
        iv_back.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        tv_bank.setOnClickListener(this);
    }

    private void getData() {
        // Without a network only a toast is shown and banklist stays as it was.
        if (CommonUtils.hasNetWork(this)) {
            new GetBankListProtocol(userid, mHandler).execute();

        } else {
            ToastUtils.showStringToast(this, getResources().getString(R.string.square_list_no_network));

        }

    }

    /**
     * 获取银行数据
     */
    private void getBankNameList() {
        bankNameList = new ArrayList<String>();
        for (BankEntity bank : banklist) {
            bankNameList.add(bank.name);
        }
        // Defaults the name to the first bank, matching the picker's default index 0.
        bankName = bankNameList.get(0);
    }

    /**
     * Luhn checksum of the entered card number.
     */
    private boolean checkBankCard() {
        boolean result = false;
        String account = et_account.getText().toString();
        if (!StringUtils.isEmpty(account)) {
            int sumOdd = 0;
            int sumEven = 0;
            int length = account.length();
            // The last digit is the check digit; it is split off and added back at the end, while
            // the loop walks the remaining digits from right to left.
            int lastNum = Integer.parseInt(account.substring(length - 1, length));
            account = account.substring(0, length - 1);
            for (int i = length - 1; i >= 1; i--) {
                int tmpVal = Integer.parseInt(account.substring(i - 1, i));
                // Which loop index gets doubled depends on the parity of the full length, so in
                // both cases the digit next to the check digit is doubled, then every second one;
                // a doubled value of 10 or more loses 9, e.g. 7 becomes 14 and then 5.
                if (length % 2 == 1) {
                    if (i % 2 == 0) {
                        tmpVal *= 2;
                        if (tmpVal >= 10)
                            tmpVal -= 9;
                        sumEven += tmpVal;
                    } else {
                        sumOdd += tmpVal;
                    }
                } else {
                    if (i % 2 == 1) {
                        tmpVal *= 2;
                        if (tmpVal >= 10)
                            tmpVal -= 9;
                        sumEven += tmpVal;
                    } else {
                        sumOdd += tmpVal;
                    }
                }
            }
            // Example "59": length 2 is even and i = 1 is odd, so 5 is doubled to 10 and reduced
            // to 1, and 1 + 9 = 10 passes; "58" gives 9 and fails.
            if ((sumOdd + sumEven + lastNum) % 10 == 0) {
                result = true;
            }
        }
        return result;
    }

    private void selectBankInfo() {
        // With no names there is nothing to show, so the bank list is fetched and the user must
        // tap again.
        if (bankNameList == null) {
            getData();
            return;
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.bankpick_dialog, null);
        final Dialog dialog = DialogUtil.getDialog(mContext, view);
        ScrollerNumberPicker bankPicker = (ScrollerNumberPicker) view.findViewById(R.id.bank_picker);
        bankPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

            @Override
            public void endSelect(int id, String text) {
                // The picker reports the index and text of the finished selection; both stay in
                // the fields until saved or overwritten by a later lookup.
                position = id;
                bankName = text;
            }

            @Override
            public void selecting(int id, String text) {
            }
        });
        bankPicker.setData(bankNameList);
        // The picker opens on the first bank, while position keeps its earlier value until
        // endSelect fires; saving uses whatever position holds at that moment.
        bankPicker.setDefault(0);
        TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saving commits the picked index to bankEntity and goes straight on to the city
                // picker, so a bank choice is always followed by a location choice.
                bankEntity = banklist.get(position);
                bankEntity.position = position;
                dialog.dismiss();
                selectProvincesCity();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; position and bankName keep any value the picker
                // set.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void selectProvincesCity() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.citypick_dialog, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_save);
        final Dialog dialog = DialogUtil.getDialog(mContext, view);
        cityPicker = (CityPick) view.findViewById(R.id.citypicker);
        cityPicker.setOnSelectingListener(new CityPick.OnSelectingListener() {

            @Override
            public void selected(boolean selected) {
                // cityname is refreshed on each selection with the picker's complete choice, read
                // as the province at index 0 and the city at index 1.
                cityname = cityPicker.getCity_complete();
            }
        });
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If nothing was ever selected, a fixed default province and city are used, so
                // neither the label nor bank_address is left without them.
                if (cityname == null || cityname.size() == 0) {
                    province = "直辖市";
                    city = "北京市";
                } else {
                    province = cityname.get(0);
                    city = cityname.get(1);
                }
                String city_name = province + city;
                tv_bank.setTextColor(getResources().getColor(R.color.claims_progress));
                // The label joins the bank name with the province and city, as in the lookup path.
                tv_bank.setText(bankName + city_name);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private boolean checkData() {
        boolean result = false;
        // A fresh entity is made on every call, even when validation fails; only a passing call
        // fills it and returns true.
        getCashEntity = new GetCashEntity();
        String ic_card = edit_card.getText().toString();
        String name = et_name.getText().toString();
        String account = et_account.getText().toString();
        String bank_branch = et_bank.getText().toString();
        // Checks run in order and only the first failure is toasted: name, card number, bank,
        // branch, ID card, then the confirmation checkbox.
        if (!StringUtils.isValid(name)) {
            ToastUtils.showStringToast(this, getResources().getString(R.string.insurance_cash_transfer_name_check));
        } else if (!StringUtils.isValid(account)) {
            ToastUtils.showStringToast(this, getResources().getString(R.string.insurance_cash_transfer_bank_check));
        } else if (bankEntity == null) {
            ToastUtils.showStringToast(this, getResources().getString(R.string.insurance_cash_transfer_bank_selected));
        } else if (StringUtils.isEmpty(bank_branch)) {
            ToastUtils.showStringToast(this, getResources().getString(R.string.insurance_cash_bank_branch_input));
        } else if (StringUtils.isEmpty(ic_card)) {
            ToastUtils.showStringToast(this, getResources().getString(R.string.insurance_order_number_hint));
        } else if (!check.isChecked()) {
            ToastUtils.showStringToast(this, getResources().getString(R.string.claims_confirm_account_info));
        } else {
            // channel is fixed at 1 for this screen.
            getCashEntity.channel = 1;
            getCashEntity.bank = bankEntity.name;
            // Province and city are joined with an underscore, e.g. "P" and "C" give "P_C".
            getCashEntity.bank_address = province + "_" + city;
            getCashEntity.bank_icon = bankEntity.position;
            // The bank code is parsed to an int, with 0 passed as the fallback value.
            getCashEntity.bank_id = NumberUtil.parseInt(bankEntity.code, 0);
            getCashEntity.account = account;
            getCashEntity.bank_branch = bank_branch;
            getCashEntity.name = name;
            getCashEntity.iccard = ic_card;
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_next:
                if (checkData()) {
                    intent = new Intent(mContext, CashTransferDetailActivity.class);
                    // The whole entity travels as the "data" extra; onActivityResult only acts
                    // when the detail screen returns a "data" extra.
                    intent.putExtra("data", getCashEntity);
                    startActivityForResult(intent, REQUEST_CODE);
                }
                break;
            case R.id.tv_bank:
                // The checksum gates the lookup, so a number that fails it never reaches the
                // network; offline, the picker opens directly and a toast explains why.
                if (checkBankCard()) {
                    if (CommonUtils.hasNetWork(this)) {
                        new QuerBankCardProtocol(userid, et_account.getText().toString(), mHandler).execute();
                    } else {
                        selectBankInfo();
                        ToastUtils.showStringToast(this, getResources().getString(R.string.square_list_no_network));
                    }
                } else {
                    ToastUtils.showStringToast(this, getResources().getString(R.string.insurance_request_correct_bank_card));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; any returned intent with a "data" extra counts as done.
        if (data != null) {
            if (requestCode == REQUEST_CODE) {
                if (data.getSerializableExtra("data") != null) {
                    // ADD opens the account summary afresh. CHANGE hands the returned intent back
                    // with result code 100, and ClaimsCountActivity reads it in its own
                    // onActivityResult.
                    if (type == ADD) {
                        startActivity(new Intent(mContext, ClaimsCountActivity.class));
                    } else {
                        setResult(100, data);
                    }
                    finish();
                }
            }
        }
    }
}
