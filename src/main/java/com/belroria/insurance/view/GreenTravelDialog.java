package com.belroria.insurance.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;

/**
 * 绿色出行奖励说明：真实投保用户显示达人收益，其他用户显示模型收益
 */
public class GreenTravelDialog extends Dialog {

    private LinearLayout ll_model;
    private LinearLayout ll_expert;
    private TextView tv_model_progress;
    private TextView tv_out_days;
    private TextView tv_income_out;
    private TextView tv_expert_progress;
    private TextView tv_award;
    private TextView tv_income_in;

    public GreenTravelDialog(Context context) {
        super(context, R.style.Translucent_NoTitle);
        View view = LayoutInflater.from(context).inflate(R.layout.insurance_dialog_green_travel, null);
        setContentView(view);
        setCanceledOnTouchOutside(true);
        ll_model = (LinearLayout) view.findViewById(R.id.ll_model);
        ll_expert = (LinearLayout) view.findViewById(R.id.ll_expert);
        tv_model_progress = (TextView) view.findViewById(R.id.tv_model_progress);
        tv_out_days = (TextView) view.findViewById(R.id.tv_out_days);
        tv_income_out = (TextView) view.findViewById(R.id.tv_income_out);
        tv_expert_progress = (TextView) view.findViewById(R.id.tv_expert_progress);
        tv_award = (TextView) view.findViewById(R.id.tv_award);
        tv_income_in = (TextView) view.findViewById(R.id.tv_income_in);
        view.findViewById(R.id.iv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * @param isExpert      是否真实投保用户(reality == 1)
     * @param modelProgress 模型收益进度
     * @param outDays       收益天数
     * @param incomeOut     每日收益
     * @param expertProgress 达人收益
     * @param award         奖励天数
     * @param incomeIn      累计收益
     */
    public void initExpertData(boolean isExpert, String modelProgress, String outDays, String incomeOut,
                               String expertProgress, String award, String incomeIn) {
        ll_expert.setVisibility(isExpert ? View.VISIBLE : View.GONE);
        ll_model.setVisibility(isExpert ? View.GONE : View.VISIBLE);
        tv_model_progress.setText(modelProgress + "元");
        tv_out_days.setText(outDays + "天");
        tv_income_out.setText(incomeOut + "元/天");
        tv_expert_progress.setText(expertProgress + "元");
        tv_award.setText(award + "天");
        tv_income_in.setText(incomeIn + "元");
    }
}
