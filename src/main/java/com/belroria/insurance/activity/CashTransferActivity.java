/*
 * Collects where a cash withdrawal should be paid, either an Alipay account (type 0) or a bank
 * card (any other type, default 1), checks the input and passes it to CashTransferDetailActivity.
 * For bank cards, tapping the bank row first runs a checksum over the card number. It then either
 * asks the server which bank issued the card or falls back to a bank picker followed by a
 * province/city picker. The chosen bank, index, province and city stay in fields that checkData
 * later copies into the GetCashEntity. The bank list comes from InsuranceDao, or from
 * GetBankListProtocol through mHandler when that is null, and a detail-screen result carrying data
 * is passed back to this screen's caller.
 */
package com.belroria.insurance.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DensityUtil;
import com.belroria.carinternet.utils.DialogUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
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

/**
 * 支付宝提现 传参数type 0为支付宝，1为银行卡
 */
public class CashTransferActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = CashTransferActivity.class.getSimpleName();
    private TextView tv_title, tv_bank, tv_name, tv_num, tv_submit;
    private EditText edit_name, edit_card, edit_bank_branch, edit_bank;
    private RelativeLayout ll_bank;
    private ImageView iv_back;

    private CityPick cityPicker;
    private View view;
    /**
     * Bank chosen in the picker or matched by the card lookup; checkData refuses a bank-card
     * withdrawal while it is null.
     */
    private BankEntity bankEntity;
    /**
     * Cached or fetched bank list; its order matches bankNameList, so one picker index selects the
     * same bank in both.
     */
    private List<BankEntity> banklist;
    private GetCashEntity getCashEntity;
    /**
     * Names from banklist in the same order, fed to the picker and searched by the card lookup;
     * stays null until a list arrives, and while null selectBankInfo fetches instead of opening.
     */
    private ArrayList<String> bankNameList;
    /**
     * Bank name shown in the bank row; reset to the first name whenever the list is rebuilt or the
     * picker opens.
     */
    private String bankName;
    private String userid;
    /**
     * Request code for the detail screen; onActivityResult relays only results carrying it.
     */
    private final int REQUEST_CODE = 103;
    /**
     * Index of the chosen bank in banklist and bankNameList, also written to BankEntity.position
     * and sent as bank_icon.
     */
    private int position = 0;//银行卡position

    /**
     * Province of the issuing bank, from the card lookup or the city picker; joined with city into
     * bank_address.
     */
    private String province;
    private String city;
    private int type;//0为支付宝，1为银行卡
    /**
     * Last selection reported by CityPick; as a field it survives between city dialogs, so saving
     * without touching the picker reuses the earlier choice, or the fixed default when there was
     * none.
     */
    private ArrayList<String> cityname;// 地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_transfer);
        // A missing extra gives 1, and checkData treats every value other than 0 as a bank card.
        type = getIntent().getIntExtra("type", 1);
        userid = UserDao.getUser().userid + "";
        initView();
        // The cached list is used when present; only a null cache starts a fetch, whose answer
        // reaches mHandler later, so bankNameList can still be null after onCreate.
        banklist = InsuranceDao.getbanklist();
        if (banklist == null) {
            getData();
        } else {
            getBankNameList();
        }
        initData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_bank = (TextView) findViewById(R.id.tv_bank);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        edit_name = (EditText) findViewById(R.id.edit_name);
        edit_card = (EditText) findViewById(R.id.edit_card);
        edit_bank_branch = (EditText) findViewById(R.id.edit_bank_branch);
        edit_bank = (EditText) findViewById(R.id.edit_bank);
        ll_bank = (RelativeLayout) findViewById(R.id.ll_bank);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        view = findViewById(R.id.view);
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        ll_bank.setOnClickListener(this);
    }

    /**
     * Prefills the form from an earlier withdrawal passed as cashEntity; checkData then reuses and
     * overwrites that same object.
     */
    private void initData() {
        getCashEntity = (GetCashEntity) getIntent().getSerializableExtra("cashEntity");
        if (getCashEntity != null) {
            edit_bank.setText(getCashEntity.account);
            edit_name.setText(getCashEntity.name);
            edit_bank_branch.setText(getCashEntity.bank_branch);
            edit_card.setText(getCashEntity.iccard);
        }
    }

    /**
     * Gives tv_bank a full-width, vertically centred layout indented 100dp from the left before
     * showing the text.
     */
    private void setBankInfo(String bankInfo) {
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rp.setMargins(DensityUtil.dip2px(this, 100), 0, 0, 0);
        rp.addRule(RelativeLayout.CENTER_VERTICAL);
        tv_bank.setLayoutParams(rp);
        tv_bank.setText(bankInfo);
    }

    /**
     * Builds the names in banklist order and takes the first as the default; it expects at least
     * one bank, since get(0) is read.
     */
    private void getBankNameList() {
        bankNameList = new ArrayList<>();
        for (BankEntity bank : banklist) {
            bankNameList.add(bank.name);
        }
        bankName = bankNameList.get(0);
    }

    /*
        验证数据 检验用户信息的合法有效性
    */
    private boolean checkData() {
        boolean result = false;
        // Creates an entity when the screen was not prefilled, so the checks below always have one
        // to fill.
        if (getCashEntity == null)
            getCashEntity = new GetCashEntity();
        String ic_card = edit_card.getText().toString();
        String name = edit_name.getText().toString();
        String account = edit_bank.getText().toString();
        String bank_branch = edit_bank_branch.getText().toString();
        // Checks run in the order name, branch, card-id field, account; the first failure shows
        // its toast and returns false before any field of the entity is written.
        if (!StringUtils.isValid(name)) {
            ToastUtils.showStringToast(this, getResources().getString(R.string.insurance_cash_transfer_name_check));
            return result;
        }
        if (StringUtils.isEmpty(bank_branch)) {
            ToastUtils.showStringToast(this, getResources().getString(R.string.insurance_cash_bank_branch_input));
            return result;
        }
        if (StringUtils.isEmpty(ic_card)) {
            ToastUtils.showStringToast(this, getResources().getString(R.string.insurance_order_number_hint));
            return result;
        }

        // The Alipay path needs only a valid account; any other type also needs a bank chosen
        // through the picker or the card lookup.
        if (type == 0) {
            if (!StringUtils.isValid(account)) {
                ToastUtils.showStringToast(this, getResources().getString(R.string.insurance_cash_transfer_zfb_check));
                return result;
            } else {
                getCashEntity.channel = GetCashEntity.ZFB;
            }
        } else {
            if (!StringUtils.isValid(account)) {
                ToastUtils.showStringToast(this, getResources().getString(R.string.insurance_cash_transfer_bank_check));
                return result;
            }
            if (bankEntity == null) {
                ToastUtils.showStringToast(this, getResources().getString(R.string.insurance_cash_transfer_bank_selected));
                return result;
            }
            getCashEntity.channel = GetCashEntity.BANK;
            getCashEntity.bank = bankEntity.name;
            // Joined with an underscore, e.g. 广东省 and 广州市 give 广东省_广州市; Java string concatenation
            // writes "null" for a province or city never set.
            getCashEntity.bank_address = province + "_" + city;
            getCashEntity.bank_icon = bankEntity.position;
            getCashEntity.bank_id = NumberUtil.parseInt(bankEntity.code, 0);
        }
        // Shared fields are written only after every check has passed.
        getCashEntity.account = account;
        getCashEntity.bank_branch = bank_branch;
        getCashEntity.name = name;
        getCashEntity.iccard = ic_card;
        result = true;
        return result;
    }


    /*
        显示银行卡信息 银行卡名称 银行卡标识符
    */
    private void selectBankInfo() {
        // With no names there is nothing to pick, so the list is requested and the user must tap
        // again once it arrives.
        if (bankNameList == null) {
            getData();
            return;
        }
        // Matches the picker's setDefault(0), so saving before any endSelect callback selects the
        // first bank.
        position = 0;
        bankName = bankNameList.get(0);
        View view = LayoutInflater.from(this).inflate(R.layout.bankpick_dialog, null);
        final Dialog dialog = DialogUtil.getDialog(this, view);
        ScrollerNumberPicker bankPicker = (ScrollerNumberPicker) view.findViewById(R.id.bank_picker);
        bankPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                MyLog.d(TAG,"id:"+id+",text:"+text);
                position = id;
                bankName = text;
            }

            @Override
            public void selecting(int id, String text) {
            }
        });
        bankPicker.setData(bankNameList);
        bankPicker.setDefault(0);
        TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker index finds the entity because bankNameList was built from banklist
                // in the same order; the flow then moves straight on to the province/city choice.
                bankEntity = banklist.get(position);
                bankEntity.position = position;
                dialog.dismiss();
                selectProvincesCity();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling keeps any earlier bankEntity and skips the city step.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //选择省市
    private void selectProvincesCity() {
        View view = LayoutInflater.from(this).inflate(R.layout.citypick_dialog, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_save);
        final Dialog dialog = DialogUtil.getDialog(this, view);
        cityPicker = (CityPick) view.findViewById(R.id.citypicker);
        cityPicker.setOnSelectingListener(new CityPick.OnSelectingListener() {
            @Override
            public void selected(boolean selected) {
                cityname = cityPicker.getCity_complete();
            }
        });
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing picked, Beijing under 直辖市 is used.
                if (cityname == null || cityname.size() == 0) {
                    province = "直辖市";
                    city = "北京市";
                } else {
                    province = cityname.get(0);
                    city = cityname.get(1);
                }
                String city_name = province + city;
                // Bank, province and city are run together, e.g. bankName followed by 广东省广州市.
                setBankInfo(bankName + city_name);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit:
                // Started for a result so a completed withdrawal can be relayed back through
                // onActivityResult.
                if (checkData()) {
                    Intent intent = new Intent(CashTransferActivity.this, CashTransferDetailActivity.class);
                    intent.putExtra("data", getCashEntity);
                    startActivityForResult(intent, REQUEST_CODE);
                }
                break;
            case R.id.ll_bank:
              getBankInfo();
                break;
        }
    }

    private void getBankInfo() {
        // The card number must pass the checksum before any lookup; offline, the bank is chosen by
        // hand instead.
        if (checkBankCard()) {
            if (CommonUtils.hasNetWork(this)) {
                new QuerBankCardProtocol(userid, edit_bank.getText().toString(), mHandler).execute();
            } else {
                selectBankInfo();
                ToastUtils.showStringToast(this, getResources().getString(R.string.square_list_no_network));
            }
        } else {
            ToastUtils.showStringToast(this, getResources().getString(R.string.insurance_request_correct_bank_card));
        }
    }
    /*
    检验银行卡号
    */
    private boolean checkBankCard() {
        boolean result = false;
        String account = edit_bank.getText().toString();
        if (StringUtils.isEmpty(account)) {
            return result;
        }
        // Luhn check: the last digit is the check digit and, moving left from the digit just
        // before it, every other digit is doubled (minus 9 when 10 or more); the length parity
        // picks which 1-based positions those are. Example 79927398713 (odd length): positions
        // 2,4,6,8,10 give 9+4+6+7+2=28, the rest 7+9+7+9+7=39, and 28+39+3=70 passes.
        int sumOdd = 0;
        int sumEven = 0;
        int length = account.length();
        // Expects digits only; Integer.parseInt throws NumberFormatException for any other
        // character, spaces included.
        int lastNum = Integer.parseInt(account.substring(length-1,length));

        // After trimming, substring(i-1,i) reads 1-based position i of the remaining digits; a
        // one-digit number skips the loop and passes only when it is 0.
        account = account.substring(0, length - 1);
        int i;

        for (i = length - 1; i >= 1; i--) {
            int tmpVal= Integer.parseInt(account.substring(i-1,i));
            if (length % 2 == 1) {
                if (i % 2 == 0) {
                    tmpVal = tmpVal * 2;
                    if (tmpVal >= 10) {
                        tmpVal = tmpVal - 9;
                    }
                    sumEven += tmpVal;
                } else {
                    sumOdd += tmpVal;
                }

            } else {
                if (i % 2 == 1) {
                    tmpVal = tmpVal * 2;
                    if (tmpVal >= 10) {
                        tmpVal = tmpVal - 9;
                    }
                    sumEven += tmpVal;

                } else {
                    sumOdd += tmpVal;
                }

            }
        }
        if ((sumOdd + sumEven + lastNum) % 10 == 0) {
            result = true;
        }
        return result;
    }

    /**
     * Only requests the list; the handler fills banklist and bankNameList when the answer comes.
     */
    private void getData() {
        if (CommonUtils.hasNetWork(this)) {
            new GetBankListProtocol(userid, mHandler).execute();
        } else {
            ToastUtils.showStringToast(this, getResources().getString(R.string.square_list_no_network));
        }
    }

    /**
     * Created on the UI thread, so protocol replies are handled there; the bank-list and card
     * lookups both feed the same bank fields.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GetBankListProtocol.SUCCESS:
                    banklist = (List<BankEntity>) msg.obj;
                    getBankNameList();
                    break;
                case QuerBankCardProtocol.SUCCESS:
                    BankCardEntity bankCardEntity = (BankCardEntity) msg.obj;
                    // Bank, province and city all come from the lookup; province and city may be
                    // empty, which is handled below.
                    bankName = bankCardEntity.bank;
                    province = bankCardEntity.province;
                    city = bankCardEntity.city;
                    // Falls back to the manual picker when the server names no bank or the list
                    // has not loaded; selectBankInfo resets bankName to the first entry.
                    if(StringUtils.isEmpty(bankName) || bankNameList == null){
                        selectBankInfo();
                        break;
                    }
                    int found = -1;
                    // Exact string match against the local names; a bank the server names
                    // differently counts as not found.
                    for (int i = 0; i < bankNameList.size(); i++) {
                        if (bankName.equals(bankNameList.get(i))) {
                            found = i;
                            break;
                        }
                    }
                    if (found < 0) {
                        selectBankInfo();
                        break;
                    }
                    position = found;
                    bankEntity = banklist.get(position);
                    bankEntity.position = position;
                    // A complete address is shown at once; otherwise only the bank is shown and
                    // the city dialog asks for the rest.
                    if (StringUtils.isValid(province) && StringUtils.isValid(city)) {
                        String city_name = province + city;
                        setBankInfo(bankName + city_name);
                    } else {
                        setBankInfo(bankName);
                        selectProvincesCity();
                    }
                    break;
                //根据银行卡号获取不到银行信息
                case QuerBankCardProtocol.FAIL:
                    selectBankInfo();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a detail-screen result with a data extra is relayed, with code 100 and the same
        // intent, so backing out of the detail screen leaves this one open.
        if (data != null) {
            if (requestCode == REQUEST_CODE) {
                if (data.getSerializableExtra("data") != null) {
                    setResult(100, data);
                    finish();
                }
            }
        }
    }
}
