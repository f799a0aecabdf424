/*
 * Lets the user file a stop declaration covering a start date and an end date exactly ten days
 * later. onCreate fills both dates from today, and choosing a start date in the picker recomputes
 * the end date. Both values are kept as yyyy-MM-dd strings in start and end. The submit button
 * sends them with the user id through ApplyParkProtocol, and mHandler reports the result as a
 * toast. Ticking the checkbox enables submit and unticking it disables it.
 */
package com.belroria.insurance.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.protocol.ApplyParkProtocol;

import java.util.Calendar;
import java.util.Date;

/** This Activity is 停运申报
 *
 */
public class InsuranceStopStateActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_start, tv_end, tv_submit;
    private CheckBox check;
    private RelativeLayout ll_start;
    private static final String TAG = InsuranceStopStateActivity.class.getSimpleName();
    private ImageView iv_back;
    private String end, start,userid;
    /**
     * Only shows a success or failure toast. The screen stays open and its dates are left
     * unchanged.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ApplyParkProtocol.SUCCESS:
                    //apply success
                    ToastUtils.showStringToast(InsuranceStopStateActivity.this, getResources().getString(R.string.insurance_apply_success));
                    break;
                case ApplyParkProtocol.FAIL:
                    //apply fail
                    ToastUtils.showStringToast(InsuranceStopStateActivity.this, getResources().getString(R.string.insurance_apply_fail));
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_stop_statement);
        userid = UserDao.getUser().userid + "";
        tv_start = (TextView) findViewById(R.id.start_time);
        tv_end = (TextView) findViewById(R.id.end_time);
        ll_start = (RelativeLayout) findViewById(R.id.ll_start);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        check = (CheckBox) findViewById(R.id.check);
        ll_start.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        check.setOnClickListener(this);
        // The dates are built by hand with month + 1, because Calendar months start at 0. getDate
        // pads each part to two digits.
        Calendar c = Calendar.getInstance();
        tv_start.setText(c.get(Calendar.YEAR) + "-"
                + getDate(c.get(Calendar.MONTH) + 1) + "-"
                + getDate(c.get(Calendar.DAY_OF_MONTH)));
        // Calendar is lenient, so a day past the end of the month rolls over. For example, January
        // 25 + 10 gives February 4.
        int day = c.get(Calendar.DATE) + 10;
        c.set(Calendar.DATE, day);
        tv_end.setText("" + c.get(Calendar.YEAR) + "-"
                + getDate((c.get(Calendar.MONTH) + 1)) + "-"
                + getDate(c.get(Calendar.DAY_OF_MONTH)));
        // The strings are copied back from the views so that the submitted values match what is
        // displayed.
        start = tv_start.getText().toString();
        end = tv_end.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit:
                if (CommonUtils.hasNetWork(this)) {
                    // Sends whichever start and end were last set, from onCreate or from the date
                    // picker.
                    new ApplyParkProtocol(userid,start,end,mHandler).execute();
                } else {
                    ToastUtils.showStringToast(this, getResources().getString(R.string.square_list_no_network));
                }
                break;
            case R.id.check:
                // The checkbox image is swapped manually, and submit is enabled only while the box
                // is ticked.
                if (check.isChecked()) {
                    check.setButtonDrawable(R.drawable.insurance_checked);
                    tv_submit.setEnabled(true);
                } else {
                    check.setButtonDrawable(R.drawable.insurance_check);
                    tv_submit.setEnabled(false);

                }
                break;
            case R.id.ll_start:
                Time start_date = new Time();
                start_date.setToNow();
                DatePickerDialog dateDialog = new DatePickerDialog(
                        this,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // Takes the picked date's millisecond value from DateUtil away
                                // from the current time and truncates the difference to whole
                                // days. A date picked for today gives 0.
                                long days = day(System.currentTimeMillis() - DateUtil.getLongFromYMD(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth));

                                // A positive count means the date lies at least one full day in
                                // the past, so the choice is rejected and the previous dates are
                                // kept.
                                if(days > 0) {
                                    ToastUtils.showStringToast(getApplicationContext(), getString(R.string.insurance_toast));
                                } else {
                                    String str_start = "" + year + "-"
                                            + getDate(monthOfYear + 1) + "-"
                                            + getDate(dayOfMonth);
                                    tv_start.setText(str_start);
                                    // Ten days is 864,000,000 ms, which still fits in an int, so
                                    // the constant does not overflow before it is widened to long.
                                    long l_end = DateUtil.getLongFromYMD(str_start) + 10 * 24 * 60 * 60 * 1000;
                                    String str_end = DateUtil.getYearMonthDay(l_end);
                                    tv_end.setText(str_end);
                                    start = tv_start.getText().toString();
                                    end = tv_end.getText().toString();
                                }
                            }
                        }, start_date.year, start_date.month, start_date.monthDay);
                // The picker is limited to the range from now to ten days ahead, matching the
                // default dates set in onCreate.
                Calendar now = Calendar.getInstance();
                long minMillis = now.getTimeInMillis();
                now.setTime(new Date());
                now.set(Calendar.DATE, now.get(Calendar.DATE) + 10);
                long maxMillis = now.getTimeInMillis();
                // The minimum is lowered by 10,000 ms, so it falls just before the current instant
                // rather than exactly on it.
                dateDialog.getDatePicker().setMinDate(minMillis-10000);
                dateDialog.getDatePicker().setMaxDate(maxMillis);
                dateDialog.show();
                break;
            default:
                MyLog.d(TAG,"no match data");
                break;
        }
    }

    /**
     * Zero-pads values below 10, so 5 becomes "05" and 12 stays "12".
     */
    private String getDate(int date) {
        return date < 10 ? "0" + date : "" + date;
    }

    /**
     * Integer division truncates toward zero. For example, 36 hours gives 1, and any negative span
     * shorter than a day gives 0.
     */
    private long day(long s) {
        long dayMillis = 24 * 60 * 60 * 1000;
        return s / dayMillis;
    }
}
