/*
 * Lists the user's claim cases, combining those stored locally in ClamisDao with those returned by
 * SocGenorderProtocol, and routes a tapped case to the screen that matches its state. onResume
 * reloads the local list, rebuilds the adapter and then requests remote cases. mHandler appends
 * the sorted reply to claimsEntityList, which the adapter and the item click listener share. The
 * header shows the plate plus in-progress and finished counts drawn with a vertical gradient. When
 * any case is present, the take-picture block switches to a highlighted background with white
 * icons and text.
 */
package com.belroria.insuranceclaims.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.mrocker.util.NetWorkUtil;
import com.belroria.carinternet.utils.DialogUtil;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insuranceclaims.adapter.HistoryClaimsAdapter;
import com.belroria.insuranceclaims.dao.ClamisDao;
import com.belroria.insuranceclaims.entity.ClaimsEntity;
import com.belroria.insuranceclaims.protocol.SocGenorderProtocol;
import com.belroria.navigation.LocationTask;

import java.util.Collections;
import java.util.List;

/**
 * 历史案件（已经申请车险理赔的案件都显示在这）
 */
public class HistoryClaimsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = HistoryClaimsActivity.class.getSimpleName();
    private Context mContext;
    private ImageView iv_back;
    private LinearLayout ll_no_data;
    private ListView listView;
    private HistoryClaimsAdapter historyClaimsAdapter;
    private List<ClaimsEntity> claimsList;
    private RelativeLayout rl_head;
    private LinearLayout ll_phone;
    private LinearLayout ll_take_pic;
    private TextView tv_plate;
    private TextView tv_hand;
    private TextView tv_over;
    /**
     * Backing list for both the adapter and item clicks. initData replaces it with the DAO result
     * on every call, and successful replies append to it.
     */
    private List<ClaimsEntity> claimsEntityList;
    private int socid;
    private User user;
    private boolean isLineDown = true;
    ImageView iv_phone;
    ImageView iv_hurry;
    private TextView tv_take_pic;
    private TextView tv_take_pic_tip;
    private static final String NUMER = "95585";
    private static final int HAND = 0;
    private static final int OVER = 1;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SocGenorderProtocol.MSG_REQUEST_SUCCESS:
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    Bundle bundle = (Bundle) msg.obj;
                    // The reply is a Bundle: "data" holds the case list, and "progress" and
                    // "finish" hold the counts as strings. Each count shows "0" when its key is
                    // absent.
                    claimsList = (List<ClaimsEntity>) bundle.getSerializable("data");
                    String progress = bundle.getString("progress", "0");
                    String finish = bundle.getString("finish", "0");
                    tv_hand.setText(progress);
                    tv_over.setText(finish);
                    if (claimsList != null && claimsList.size() > 0) {
                        // Sorting uses ClaimsEntity's natural ordering. Only the reply is sorted
                        // before it is appended, so remote cases follow the already sorted local
                        // ones rather than being merged into a single order.
                        Collections.sort(claimsList);
                        claimsEntityList.addAll(claimsList);
                        listView.setVisibility(View.VISIBLE);
                        ll_no_data.setVisibility(View.GONE);
                        // The list is handed to the adapter again before notifying, so it draws
                        // the combined entries.
                        historyClaimsAdapter.setClaimsEntityList(claimsEntityList);
                        historyClaimsAdapter.notifyDataSetChanged();
                        // Same highlight as in initData. It is repeated here because the local
                        // list may have been empty, which leaves the block in its default look.
                        ll_take_pic.setBackgroundColor(mContext.getResources().getColor(R.color.claims_case_bg));
                        iv_phone.setImageResource(R.drawable.ic_take_pic_write);
                        iv_hurry.setImageResource(R.drawable.ic_hurry_write);
                        tv_take_pic.setTextColor(mContext.getResources().getColor(R.color.white));
                        tv_take_pic_tip.setTextColor(mContext.getResources().getColor(R.color.white));
                    }
                    break;
                case SocGenorderProtocol.MSG_REQUEST_FAIL:
                    ToastUtils.showLongToast(mContext,mContext.getString(R.string.insurance_getdata_fail));
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_history_claims);
        mContext = this;
        user = UserDao.getUser();
        // Starts a one-off location fix as the screen opens. The inline note says that reporting a
        // case uses this current position.
        LocationTask.getInstance(this).startSingleLocate();// 报案时用当前位置(Deeper.latLngLocation)
        initView();
        initData();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        listView = (ListView) findViewById(R.id.listview);
        tv_plate = (TextView) findViewById(R.id.tv_plate);
        tv_hand = (TextView) findViewById(R.id.tv_hand);
        tv_over = (TextView) findViewById(R.id.tv_over);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        ll_take_pic = (LinearLayout) findViewById(R.id.ll_take_pic);
        // The user record must be loaded before initView, since its plate fills the header.
        tv_plate.setText(user.carnumber);
        iv_phone = (ImageView) findViewById(R.id.iv_phone);
        iv_hurry = (ImageView) findViewById(R.id.iv_hurry);
        tv_take_pic = (TextView) findViewById(R.id.tv_take_pic);
        tv_take_pic_tip = (TextView) findViewById(R.id.tv_take_pic_tip);

        setTextColor(tv_plate);
        setTextColor(tv_hand);
        setTextColor(tv_over);

        ll_phone.setOnClickListener(this);
        ll_take_pic.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes claimsEntityList directly. This matches the rows because the
                // adapter is given this same list.
                ClaimsEntity claimsEntity = claimsEntityList.get(position);
                // The tapped case is stored in ClamisDao so the next screen can read it with
                // getClaimsEntity, as ClamisOverActivity and ElectronicConfirmationActivity do.
                ClamisDao.setClaimsEntity(claimsEntity);
                // Local cases reopen AddClaimsActivity with the entity in "data" and "from" set to
                // 1. Remote cases are routed by status: 6 opens ClaimsLineDownActivity, 5 opens
                // LossAssessmentActivity with the status passed along, and any other value opens
                // the chat screen.
                if (claimsEntity.isLocal) {
                    Intent intent = new Intent(mContext, AddClaimsActivity.class);
                    intent.putExtra("data", claimsEntity);
                    intent.putExtra("from", 1);
                    startActivity(intent);
                } else {
                    Intent intent;
                    if (claimsEntity.getStatus() == 6) {
                        intent = new Intent(mContext, ClaimsLineDownActivity.class);
                    } else if (claimsEntity.getStatus() == 5) {
                        intent = new Intent(mContext, LossAssessmentActivity.class);
                        intent.putExtra("status", claimsEntity.getStatus());
                    } else {
                        intent = new Intent(mContext, InsuranceClaimsChatActivity.class);
                    }
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Applies a top-to-bottom gradient shader to the text paint. It waits for a global layout
     * because getHeight() is 0 before layout. The listener stays registered, so each layout pass
     * rebuilds the shader for the current height. For example, a 48px-tall view gets a gradient
     * from y=0 to y=48, with colors clamped beyond it.
     */
    private void setTextColor(final TextView text) {
        ViewTreeObserver vto = text.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Shader shader = new LinearGradient(0, 0, 0, text.getHeight(), Color.parseColor("#70fc9c"), Color.parseColor("#1db3fd"), Shader.TileMode.CLAMP);
                text.getPaint().setShader(shader);
                text.getPaint().setStrokeWidth(1);
            }
        });
    }

    private void initData() {
        // The user id becomes a String key for the DAO lookup. With an empty or null result, the
        // list stays hidden and the no-data view and default take-picture look remain.
        claimsEntityList = ClamisDao.getCliaimsList(user.userid + "");
        if (claimsEntityList != null && claimsEntityList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            ll_no_data.setVisibility(View.GONE);
            Collections.sort(claimsEntityList);
            ll_take_pic.setBackgroundColor(mContext.getResources().getColor(R.color.claims_case_bg));
            iv_phone.setImageResource(R.drawable.ic_take_pic_write);
            iv_hurry.setImageResource(R.drawable.ic_hurry_write);
            tv_take_pic.setTextColor(mContext.getResources().getColor(R.color.white));
            tv_take_pic_tip.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        // A new adapter is built on each call, so every resume starts from the local list alone
        // before the remote reply is appended.
        historyClaimsAdapter = new HistoryClaimsAdapter(mContext, claimsEntityList);
        listView.setAdapter(historyClaimsAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_take_pic:
                startActivityForResult(new Intent(mContext, TakePicBfClaimsActivity.class), 1);
                break;
            case R.id.ll_phone:
                DialogUtil.showCallDialog(this);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
        getHttpData();
    }

    private void getHttpData() {
        if (NetWorkUtil.checkNetworkConnection(Deeper.context)) {
            progressDialog.setMessage(getString(R.string.claims_get_data));
            progressDialog.show();//显示正在获取数据对话框
            // The query is keyed by the user's id and the plate from the user record.
            new SocGenorderProtocol(user.userid, SocGenorderProtocol.GET, user.carnumber, mHandler).execute();//调用协议发送请求到服务器
        } else {  //否则提示没有连接网络
            ToastUtils.showLongToast(mContext, getString(R.string.toast_no_network));
        }
    }
}
