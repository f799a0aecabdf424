/*
 * Shows feedback income figures from an IncomeAllEntity passed in the "data" extra: yesterday's
 * income, the number of feedback days, the total and the stop days. Money values are rounded to
 * two places and split at the decimal point into a large integer label and a small label holding
 * the fraction plus unit. The large labels get a vertical two-color text gradient once they are
 * laid out. Without the extra, only the views are set up and no figures appear.
 */
package com.belroria.insurance.activity;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.insurance.entity.IncomeAllEntity;

public class InsuranceReturnMoneyActivity extends BaseActivity implements View.OnClickListener {

    private IncomeAllEntity incomeAllEntity;
    private String TAG = InsuranceReturnMoneyActivity.class.getSimpleName();

    private TextView tv_day_money,tv_day_money_little,tv_days,tv_days_tian,tv_total_money,tv_total_money_little,tv_stop,tv_stop_tian;
    private ImageView iv_back;//返回按钮
    private TextView tv_stop_pre,tv_stop_aft,tv_stop_info;//停运日
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_insurance_return);
        incomeAllEntity = (IncomeAllEntity) getIntent().getSerializableExtra("data");
        initView();
        if(incomeAllEntity!=null){
            setData();
        }
    }

    private void initView() {
        tv_day_money = (TextView) findViewById(R.id.tv_day_money);//昨日收益整数
        tv_day_money_little = (TextView) findViewById(R.id.tv_day_money_little);//昨日收益小数
        tv_days = (TextView) findViewById(R.id.tv_days);//回馈天数整数
        tv_days_tian = (TextView) findViewById(R.id.tv_days_tian);//回馈天数 天
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);//累计回馈整数
        tv_total_money_little = (TextView) findViewById(R.id.tv_total_money_little);//累计回馈小数
        tv_stop = (TextView) findViewById(R.id.tv_stop);//停运日整数
        tv_stop_tian = (TextView) findViewById(R.id.tv_stop_tian);//停运日 天
        tv_stop_pre = (TextView) findViewById(R.id.tv_day_pre);
        tv_stop_aft = (TextView) findViewById(R.id.tv_day_aft);
        tv_stop_info = (TextView) findViewById(R.id.tv_info);


        iv_back = (ImageView) findViewById(R.id.iv_back);

        setTextColor(tv_day_money);
        setTextColor(tv_day_money_little);
        setTextColor(tv_days);
        setTextColor(tv_days_tian);
        setTextColor(tv_total_money);
        setTextColor(tv_total_money_little);
        setTextColor(tv_stop);
        setTextColor(tv_stop_tian);

        iv_back.setOnClickListener(this);
    }

    //添加渐变效果
    private void setTextColor(final TextView text) {
        // The gradient spans the text's height, which is known only after layout, so the shader is
        // built in a global layout listener; the listener is never removed and rebuilds the shader
        // on every layout pass.
        ViewTreeObserver vto2 = text.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Shader shader = new LinearGradient(0, 0, 0, text.getHeight(),
                        Color
                                .parseColor("#70fc9c"), Color
                        .parseColor("#1db3fd"), Shader.TileMode.CLAMP);
                text.getPaint().setShader(shader);
                text.getPaint().setStrokeWidth(1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void setData() {
        //设置停运日还是车辆休修
        int stopSumDay = incomeAllEntity.sumStopDays;
        // Above 150 stop days the alternate prefix and the two extra explanatory views are shown;
        // at 150 or fewer only the plain prefix appears, and those views are gone.
        if(stopSumDay>150){
            tv_stop_pre.setText(getString(R.string.insurance_return_stop_pre));
            tv_stop_aft.setVisibility(View.VISIBLE);
            tv_stop_info.setVisibility(View.VISIBLE);
        }else{
            tv_stop_pre.setText(getString(R.string.insurance_return_stop));
            tv_stop_aft.setVisibility(View.GONE);
            tv_stop_info.setVisibility(View.GONE);
        }

        float day_money =  NumberUtil.getFloatFromDoubletRoundHalfUp(incomeAllEntity.dayIncome,2);//昨日收益
        String money_day = "" + (day_money);
        // Float.toString always contains a dot, e.g. 12.5 gives "12.5", split into "12." and "5",
        // which is padded to "50元"; 12.0 gives "12." and "00元".
        int point_day = money_day.lastIndexOf(".");//最后一个小数点的坐标
        tv_day_money.setText(money_day.substring(0,point_day + 1));
        String little_day = money_day.substring(point_day + 1);
        // A one-digit fraction gets a trailing zero, so cents display as two digits.
        if(little_day.length()<2){
            little_day += "0元";
        }else{
            little_day += "元";
        }
        tv_day_money_little.setText(little_day);

        String total_money = "" + NumberUtil.getFloatFromDoubletRoundHalfUp(incomeAllEntity.income,2);//累计收益


        // Days are total income divided by yesterday's income, e.g. 30.0 / 1.5 = 20; a zero or
        // negative daily income shows 0 instead of dividing.
        if(day_money>0){
            tv_days.setText("" + NumberUtil.convertFloatToInt(incomeAllEntity.income / day_money));
        }else{
            tv_days.setText("0");
        }
        // Same split as the daily figure: the integer part keeps the dot and the fraction is
        // padded and given the currency unit.
        int point = total_money.lastIndexOf(".");//最后一个小数点的坐标
        tv_total_money.setText(total_money.substring(0,point + 1));
        String little = total_money.substring(point + 1);
        if(little.length()<2){
            little += "0元";
        }else{
            little += "元";
        }
        tv_total_money_little.setText(little);
        // The raw stop-day count, not rounded or split.
        tv_stop.setText(stopSumDay + "");//停运日
    }
}
