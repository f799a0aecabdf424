/*
 * Shows commission statistics for a date range, which by default runs from the first of the
 * current month to today. getData formats the displayed start and end strings into startDate and
 * endDate and passes them to GetChlorderlistProtocol. mHandler splits the response: the first
 * channel entry fills the user's own commission row and is removed, and the rest feed the list.
 * Tapping that row or a list item opens a detail screen with the last requested startDate and
 * endDate. Picking a new date reloads only when the start falls strictly before the end.
 */
package com.belroria.insurance.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.adapter.InsuranceTrenchStatAdapter;
import com.belroria.insurance.entity.ChannelEntity;
import com.belroria.insurance.entity.TrenchEntity;
import com.belroria.insurance.protocol.GetChlorderlistProtocol;
import com.belroria.square.view.FixHeightListView;

import java.util.Calendar;
import java.util.List;

public class TrenchStatActivity extends BaseActivity implements View.OnClickListener{
    private Context mContext;
    /**
     * Numeric user id, read once at creation; it is sent with every list request.
     */
    private int userid;
    //返回
    private ImageView iv_back;
    //已结算金额
    private TextView tv_money;
    private ScrollView scrollView;
    //人民币的“元”，动态变色
    private TextView tv_yuan;
    private TextView tv_yuan_insurance;
    private TextView tv_yuan_tax;
    private TextView tv_money_insurance;
    private TextView tv_money_tax;
    //列表
    private FixHeightListView fixListView;
    //我的佣金
    private LinearLayout ll_my_commission;
    private TextView tv_name;
    private TextView tv_order_num;
    private TextView tv_traffic;
    private TextView tv_business;
    private TextView tv_my_commission;
    //默认开始时间
    private TextView tv_stime;
    //默认结束时间
    private TextView tv_etime;
    //选择日期
    private LinearLayout ll_start;
    private LinearLayout ll_end;
    //我的佣金账单详情
    private ChannelEntity channelEntity;
    //开始时间
    private String sdate;
    //结束时间
    private String edate;
    //开始时间
    private String startDate;
    //结束时间
    private String endDate;
    //返回的全部数据
    private TrenchEntity trenchEntity;
    //返回的网点数据列表
    private List<ChannelEntity> channelEntityList;
    private InsuranceTrenchStatAdapter insuranceTrenchStatAdapter;
    /**
     * A private message code sharing mHandler with the protocol codes, so it must differ from
     * GetChlorderlistProtocol.SUCCESS and FAIL.
     */
    private final int SCROLL_UP = 100;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trench_stat);
        userid = UserDao.getUser().userid;
        mContext = this;
        initView();
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_money = (TextView) findViewById(R.id.tv_money);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        tv_yuan = (TextView) findViewById(R.id.tv_yuan);
        tv_yuan_insurance = (TextView) findViewById(R.id.tv_yuan_insurance);
        tv_yuan_tax = (TextView) findViewById(R.id.tv_yuan_tax);
        tv_money_insurance = (TextView) findViewById(R.id.tv_money_insurance);
        tv_money_tax = (TextView) findViewById(R.id.tv_money_tax);
        fixListView = (FixHeightListView) findViewById(R.id.fixListView_stat);
        ll_my_commission = (LinearLayout) findViewById(R.id.ll_my_commission);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        tv_traffic =(TextView) findViewById(R.id.tv_traffic);
        tv_business = (TextView) findViewById(R.id.tv_business);
        tv_my_commission = (TextView) findViewById(R.id.tv_my_commission);
        tv_stime = (TextView) findViewById(R.id.tv_stime);
        tv_etime = (TextView) findViewById(R.id.tv_etime);
        ll_start = (LinearLayout) findViewById(R.id.ll_start);
        ll_end = (LinearLayout) findViewById(R.id.ll_end);
        //默认开始时间
        sdate = DateUtil.getYEARAndMONTH(System.currentTimeMillis())+"01日";
        edate = DateUtil.getYEARMONTHDATE(System.currentTimeMillis());
        tv_stime.setText(sdate);
        tv_etime.setText(edate);
        // Only registers layout listeners; the gradients are drawn once the views have been
        // measured.
        intTextColor();
        iv_back.setOnClickListener(this);
        ll_my_commission.setOnClickListener(this);
        ll_start.setOnClickListener(this);
        ll_end.setOnClickListener(this);
        //网点点击
        fixListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext,OutLineChannelActivity.class);
                // Position indexes channelEntityList after its first entry was removed, so it
                // lines up with the adapter built from that same list.
                intent.putExtra("userid",channelEntityList.get(position).getUserid());
                // The dates passed are those of the last request, which can differ from the picker
                // text if a newer choice did not trigger a reload.
                intent.putExtra("startDate",startDate);
                intent.putExtra("endDate",endDate);
                startActivity(intent);
            }
        });

    }

    /**
     * 加载数据
     */
    private void getData() {
        if(CommonUtils.hasNetWork(this)){
            // The dialog is stored in progressDialog, so whichever branch of mHandler handles the
            // result can dismiss it.
            progressDialog = ProgressDialog.show(mContext,null, "正在加载...");
            // Both dates are converted only here, right before the request, so startDate and
            // endDate always match the data on screen.
            startDate = DateUtil.getFormatorDate(sdate);
            endDate = DateUtil.getFormatorDate(edate);
            new GetChlorderlistProtocol(userid,startDate,endDate,mHandler).execute();
        }else{
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            // When offline, the commission row is hidden only if no earlier load succeeded;
            // existing figures stay on screen.
            if(channelEntity == null){
                ll_my_commission.setVisibility(View.GONE);
            }
            ToastUtils.showStringToast(this,"请检查您的网络接连状态");
        }
    }
    //动态设置布局中文字的颜色
    public void intTextColor() {
        ViewTreeObserver vto = tv_money.getViewTreeObserver();
        // The listener is never removed, so the shader is rebuilt on every layout pass and keeps
        // following the view's current height.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The gradient's end y is the measured height, which is why this runs in a layout
                // callback: before layout the height is 0 and the gradient would be empty.
                Shader mShader = new LinearGradient(0, 0, 0, tv_money.getHeight(),
                        Color.parseColor("#70fc9c"),
                        Color.parseColor("#1db3fd"), Shader.TileMode.CLAMP);
                tv_money.getPaint().setShader(mShader);
                tv_money.getPaint().setStrokeWidth(1);
            }
        });
        ViewTreeObserver vto2 = tv_yuan.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Shader mShader = new LinearGradient(0, 0, 0, tv_yuan.getHeight(),
                        Color.parseColor("#70fc9c"),
                        Color.parseColor("#1db3fd"), Shader.TileMode.CLAMP);
                tv_yuan.getPaint().setShader(mShader);
                tv_yuan.getPaint().setStrokeWidth(1);
            }
        });
        ViewTreeObserver vto3 = tv_yuan_insurance.getViewTreeObserver();
        vto3.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Shader mShader = new LinearGradient(0, 0, 0, tv_yuan_insurance.getHeight(),
                        Color.parseColor("#70fc9c"),
                        Color.parseColor("#1db3fd"), Shader.TileMode.CLAMP);
                tv_yuan_insurance.getPaint().setShader(mShader);
                tv_yuan_insurance.getPaint().setStrokeWidth(1);
            }
        });
        ViewTreeObserver vto4 = tv_yuan_tax.getViewTreeObserver();
        vto4.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Shader mShader = new LinearGradient(0, 0, 0, tv_yuan_tax.getHeight(),
                        Color.parseColor("#70fc9c"),
                        Color.parseColor("#1db3fd"), Shader.TileMode.CLAMP);
                tv_yuan_tax.getPaint().setShader(mShader);
                tv_yuan_tax.getPaint().setStrokeWidth(1);
            }
        });
        ViewTreeObserver vto5 = tv_money_insurance.getViewTreeObserver();
        vto5.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Shader mShader = new LinearGradient(0, 0, 0, tv_money_insurance.getHeight(),
                        Color.parseColor("#70fc9c"),
                        Color.parseColor("#1db3fd"), Shader.TileMode.CLAMP);
                tv_money_insurance.getPaint().setShader(mShader);
                tv_money_insurance.getPaint().setStrokeWidth(1);
            }
        });
        ViewTreeObserver vto6 = tv_money_tax.getViewTreeObserver();
        vto6.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Shader mShader = new LinearGradient(0, 0, 0, tv_money_tax.getHeight(),
                        Color.parseColor("#70fc9c"),
                        Color.parseColor("#1db3fd"), Shader.TileMode.CLAMP);
                tv_money_tax.getPaint().setShader(mShader);
                tv_money_tax.getPaint().setStrokeWidth(1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_my_commission:
                // Opens the user's own bill detail for the same range the displayed figures were
                // loaded with.
                Intent intent = new Intent(this, MyChannelBillActivity.class);
                intent.putExtra("userid",channelEntity.getUserid());
                intent.putExtra("startDate",startDate);
                intent.putExtra("endDate",endDate);
                startActivity(intent);
                break;
            case R.id.ll_start://开始时间
                timeDialog(tv_stime);
                break;
            case R.id.ll_end://结束时间
                timeDialog(tv_etime);
                break;
        }
    }

    /**
     * 弹出时间选择框
     * */
    private void timeDialog(final TextView tv) {
        // The picker opens on today's date, whichever field is being edited.
        Time date = new Time();
        date.setToNow();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are zero-based, so monthOfYear 0 becomes month 1; the text is
                // built in the same style as the default sdate and edate.
                String time = year + "年" + DateUtil.getDate(monthOfYear + 1) + "月" + DateUtil.getDate(dayOfMonth) + "日";
                // The field shows the picked date even when the checks below stop a reload.
                tv.setText(time);
                if(tv.getId() == (R.id.tv_stime)){//开始
                    // Picking the same start again changes nothing and sends no request.
                    if(sdate.equals(time)){
                        return;
                    }
                    sdate = time;

                }else{//结束
                    if(edate.equals(time)){
                        return;
                    }
                    edate = time;
                }
                // Reloads only when the start is strictly earlier; equal dates, or a start after
                // the end, leave the previous results and startDate/endDate in place.
                if (DateUtil.getYMDLong(sdate) < DateUtil.getYMDLong(edate)) {
                    getData();
                }

            }
        }, date.year, date.month, date.monthDay).show();
    }
    /**
     * 数据加载回调
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case GetChlorderlistProtocol.SUCCESS:
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    trenchEntity = (TrenchEntity)msg.obj;
                    // The list comes from the response entity, and the code below changes this
                    // same list in place.
                    channelEntityList = trenchEntity.getChannelEntityList();
                    //有数据
                    if(channelEntityList != null && channelEntityList.size() > 0){
                        ll_my_commission.setVisibility(View.VISIBLE);
                        // The first entry is taken as the user's own commission and removed, so
                        // the list adapter receives only the remaining channels.
                        channelEntity = channelEntityList.get(0);
                        channelEntityList.remove(0);
                        tv_name.setText(channelEntity.getName());
                        tv_order_num.setText(channelEntity.getOrderNum()+"");
                        tv_business.setText(channelEntity.getBusiPrem());
                        tv_traffic.setText(channelEntity.getTraPrem());
                        tv_my_commission.setText(channelEntity.gettComm());

                        tv_money.setText(trenchEntity.getCommTotal());
                        tv_money_insurance.setText(trenchEntity.getBusiTotal());
                        tv_money_tax.setText(trenchEntity.getTraTotal());
                        insuranceTrenchStatAdapter = new InsuranceTrenchStatAdapter(mContext,channelEntityList);
                        fixListView.setAdapter(insuranceTrenchStatAdapter);
                        // The scroll to the top is posted 200 ms later instead of right away, so
                        // it runs after this handler returns and the new list has had a chance to
                        // lay out.
                        mHandler.sendEmptyMessageDelayed(SCROLL_UP,200);
                    }else {
                        // An empty or missing list hides the user's row and clears the list, but
                        // the header totals keep their earlier text.
                        ll_my_commission.setVisibility(View.GONE);
                        fixListView.setAdapter(null);
                    }

                    break;
                case GetChlorderlistProtocol.FAIL:
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    // As in the offline case, a previously loaded commission row stays visible
                    // after a failed reload.
                    if(channelEntity == null){
                        ll_my_commission.setVisibility(View.GONE);
                    }
                    ToastUtils.showStringToast(mContext, getString(R.string.square_list_fail));
                    break;
                case SCROLL_UP:
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                    break;

            }
        }
    };
}
