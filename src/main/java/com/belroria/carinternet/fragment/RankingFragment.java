/*
 * Shows a car's fuel-economy ranking on two circular progress gauges and a four-row leaderboard
 * that can be switched between all-time and this-month data. onCreateView reads a stored CarRank
 * and CarInfo through their DAOs, fills the gauges and summary texts, and draws the all-time
 * board. Each tab click clears the rows and rebuilds the board. resolveCarRank parses the JSON
 * leaderboard strings of the shared carRank into fresh lists, setTotalData or setMonthData append
 * the user's own entry and sort, and getTotalData or getMonthData write the first four entries
 * into the fixed rows. The board is drawn only when both carRank and carInfo are non-null.
 */
package com.belroria.carinternet.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.carinternet.R;
import com.belroria.carinternet.bean.RankingInfo;
import com.belroria.carinternet.comparator.RankingComparator;
import com.belroria.carinternet.dao.CarInfoDao;
import com.belroria.carinternet.dao.CarRankDao;
import com.belroria.carinternet.entity.CarInfo;
import com.belroria.carinternet.entity.CarRank;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberFormatUtils;
import com.belroria.carinternet.view.MyCircleProgress;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener of both tab layouts; onClick tells them apart by view id.
 */
public class RankingFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "RankingFragment";
    // 百分比
    private MyCircleProgress progress_left; // 进度条
    private MyCircleProgress progress_right; // 进度条

    // 全部排行
    private double total_ranking_circle;
    // 本月排行
    private double month_ranking_circle;

    //当前页面view所对应的context
    private Context mContext;

    /**
     * Filled from the default display in onCreateView; only widthPixels is read, to pick gauge
     * sizes.
     */
    private DisplayMetrics dm;
    private int screenWidth;

    /**
     * Shared by both sort calls; its order decides which four entries reach the visible rows and
     * in which slot.
     */
    private RankingComparator rankingComparator;

    /**
     * Rebuilt from total_ph_list on every resolveCarRank call and left null when that JSON is
     * empty or fails to parse, until setTotalData replaces it with a one-entry list.
     */
    private List<RankingInfo> totalRankList;
    /**
     * Same life cycle as totalRankList, but built from month_ph_list and drawn only by the month
     * tab.
     */
    private List<RankingInfo> monthRankList;

    private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

    public RankingFragment() {
    }

    public RankingFragment(Context context) {
        mContext = context;
    }

    private TextView tv_allrankingNum;
    private TextView tv_mouthrankingNum;

    private LinearLayout ll_bottombg;
    private LinearLayout ll_rankAll;
    private TextView tv_rankAll;
    private LinearLayout ll_rankMonth;
    private TextView tv_rankMonth;

    private TextView tv_ranknum1;
    private TextView tv_ranknum2;
    private TextView tv_ranknum3;
    private TextView tv_ranknum4;

    private TextView tv_oilwearKM1;
    private TextView tv_oilwearKM2;
    private TextView tv_oilwearKM3;
    private TextView tv_oilwearKM4;

    private ImageView iv_caricon1;
    private ImageView iv_caricon2;
    private ImageView iv_caricon3;
    private ImageView iv_caricon4;
    private TextView tv_carname1;
    private TextView tv_carname2;
    private TextView tv_carname3;
    private TextView tv_carname4;

    private TextView tv_lineRank1;
    private TextView tv_lineRank2;

    private static final String TEXT = "百公里油耗";

    /**
     * Copied from carRank in onCreateView; when the parsed list has rows, setTotalData substitutes
     * "0" for a null or empty value before building the user's entry.
     */
    private String total_b_avg_oli; // 全部车辆平均油耗
    private String month_b_avg_oil; // 本月平均油耗

    /**
     * Read once at view creation and reused by every tab click, so tab switches show the data
     * loaded when the view was built.
     */
    private CarRank carRank;
    private CarInfo carInfo;

    // 获取本地车辆排行数据
    public CarRank getDBCarRankData() {
        // Whatever the DAO holds is returned as is; onCreateView checks for null before reading
        // any field.
        return CarRankDao.getCarRank();
    }

    // 获取本地车辆信息
    public CarInfo getDBCarInfoData() {
        return CarInfoDao.getCarInfo();
    }

    /**
     * The rank text is compared as a string with each leaderboard listorder to tag the user's row;
     * it is set to "0" when the stored value is null or empty.
     */
    private String total_ranking;
    /**
     * Percentage text, shown after the first-place label and parsed as a double for the left
     * gauge.
     */
    private String total_ranking_bj;

    private String month_ranking;
    private String month_ranking_bj;


    /**
     * Builds the view, loads the stored data and draws the all-time tab; the month tab is drawn
     * only after a click on ll_rankMonth.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root, so layout params on the root element of fragment_ranking are
        // not resolved against container.
        View view = inflater.inflate(R.layout.fragment_ranking,
                null);

        options = new DisplayImageOptions.Builder()
                // 设置图片Uri为空的时候显示的图片
                .showImageForEmptyUri(R.drawable.icon_titlelog)
                        // 设置图片加载失败的时候显示的图片
                .showImageOnFail(R.drawable.icon_titlelog)
                        // 设置下载的图片缓存在内存和磁盘中
                .cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
                .build(); // 创建配置过的DisplayImageOption对象

        dm = new DisplayMetrics();
        // 默认本Activity只有一个窗口，获取该窗口
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 得到宽度
        screenWidth = dm.widthPixels;

        // 百分比
        progress_left = (MyCircleProgress) view.findViewById(R.id.progress_left);
        progress_right = (MyCircleProgress) view.findViewById(R.id.progress_right);

        // Only these three exact pixel widths resize the gauges; any other width keeps the sizes
        // from the layout.
        if(screenWidth == 1080){
            progress_left.changeSize(170, 150);
            progress_right.changeSize(150, 130);
        }else if(screenWidth == 540){
            progress_left.changeSize(100, 85);
            progress_right.changeSize(80, 65);
        }else if(1440 == screenWidth){
            progress_left.changeSize(160, 145);
            progress_right.changeSize(120, 105);
        }

        rankingComparator = new RankingComparator();

        tv_allrankingNum = (TextView) view.findViewById(R.id.tv_allrankingNum);
        tv_mouthrankingNum = (TextView) view.findViewById(R.id.tv_mouthrankingNum);

        ll_bottombg = (LinearLayout) view.findViewById(R.id.ll_bottombg);

        ll_rankAll = (LinearLayout) view.findViewById(R.id.ll_rankAll);
        tv_rankAll = (TextView) view.findViewById(R.id.tv_rankAll);
        ll_rankMonth = (LinearLayout) view.findViewById(R.id.ll_rankMonth);
        tv_rankMonth = (TextView) view.findViewById(R.id.tv_rankMonth);

        tv_ranknum1 = (TextView) view.findViewById(R.id.tv_ranknum1);
        tv_ranknum2 = (TextView) view.findViewById(R.id.tv_ranknum2);
        tv_ranknum3 = (TextView) view.findViewById(R.id.tv_ranknum3);
        tv_ranknum4 = (TextView) view.findViewById(R.id.tv_ranknum4);

        tv_oilwearKM1 = (TextView) view.findViewById(R.id.tv_oilwearKM1);
        tv_oilwearKM2 = (TextView) view.findViewById(R.id.tv_oilwearKM2);
        tv_oilwearKM3 = (TextView) view.findViewById(R.id.tv_oilwearKM3);
        tv_oilwearKM4 = (TextView) view.findViewById(R.id.tv_oilwearKM4);

        iv_caricon1 = (ImageView) view.findViewById(R.id.iv_caricon1);
        iv_caricon2 = (ImageView) view.findViewById(R.id.iv_caricon2);
        iv_caricon3 = (ImageView) view.findViewById(R.id.iv_caricon3);
        iv_caricon4 = (ImageView) view.findViewById(R.id.iv_caricon4);

        tv_carname1 = (TextView) view.findViewById(R.id.tv_carname1);
        tv_carname2 = (TextView) view.findViewById(R.id.tv_carname2);
        tv_carname3 = (TextView) view.findViewById(R.id.tv_carname3);
        tv_carname4 = (TextView) view.findViewById(R.id.tv_carname4);

        tv_lineRank1 = (TextView) view.findViewById(R.id.tv_lineRank1);
        tv_lineRank2 = (TextView) view.findViewById(R.id.tv_lineRank2);

        // Both tabs share this fragment as listener; no tab is redrawn until one of them is
        // clicked.
        ll_rankAll.setOnClickListener(this);
        ll_rankMonth.setOnClickListener(this);

        // 获取车辆排行信息
        carRank = getDBCarRankData();
        // With no stored rank every ranking string stays null, both gauges start from 100 and the
        // leaderboard rows stay as inflated.
        if(carRank != null) {
            // 获取全部排行
            total_ranking = carRank.total_ranking;
            // An empty rank becomes "0" for the summary text; setTotalData still parses the raw
            // carRank.total_ranking for the user's entry.
            if(total_ranking == null || "".equals(total_ranking)){
                total_ranking = "0";
            }
            total_ranking_bj = carRank.total_ranking_bj;
            // 获取本月排行
            month_ranking = carRank.month_ranking;
            if(month_ranking == null || "".equals(month_ranking)){
                month_ranking = "0";
            }
            month_ranking_bj = carRank.month_ranking_bj;

            // 获取全部车辆平均油耗
            total_b_avg_oli = carRank.total_b_avg_oil;
            // 获取本月平均油耗
            month_b_avg_oil = carRank.month_b_avg_oil;
        }

        // 获取车辆基本信息
        carInfo = getDBCarInfoData();

        // The label and the gauge read the same field; an empty value shows as 0% here and as 0 in
        // the gauge computation below.
        if(total_ranking_bj != null && !"".equals(total_ranking_bj)){
            tv_lineRank1.setText("比第一名多出了" + total_ranking_bj + "%");
        }else {
            tv_lineRank1.setText("比第一名多出了0%");
        }

        if(month_ranking_bj != null && !"".equals(month_ranking_bj)){
            tv_lineRank2.setText("比第一名多出了" + month_ranking_bj + "%");
        }else {
            tv_lineRank2.setText("比第一名多出了0%");
        }

        // parseDouble throws NumberFormatException for any non-numeric text, which propagates out
        // of onCreateView.
        if(total_ranking_bj != null && !"".equals(total_ranking_bj)) {
            total_ranking_circle = Double.parseDouble(total_ranking_bj);
        }else{
            total_ranking_circle = 0;
        }

        if(month_ranking_bj != null && !"".equals(month_ranking_bj)) {
            month_ranking_circle = Double.parseDouble(month_ranking_bj);
        }else{
            month_ranking_circle = 0;
        }

        tv_allrankingNum.setText(total_ranking);
        tv_mouthrankingNum.setText(month_ranking);
        // The gauge value is the complement of the percentage: a bj of "12.5" gives 100 - 12.5 =
        // 87.5 out of a maximum of 100. The listener fields are instance initialisers, so they are
        // already set when passed here.
        progress_left.initView(100 - total_ranking_circle, 100, 25, true, big_listener1);
        progress_right.initView(100 - month_ranking_circle, 100, 25, true, big_listener2);
        // setTotalData dereferences both objects to build the user's entry, so the board is
        // skipped when either is missing.
        if (carRank != null && carInfo != null) {
            setTotalData();
        }
        return view;
    }

    /**
     * Clears all four rows so a tab whose list has fewer than four entries does not leave the
     * other tab's rows on screen; onClick calls it before every redraw.
     */
    private void resetView(){
        tv_ranknum1.setText("");
        tv_ranknum2.setText("");
        tv_ranknum3.setText("");
        tv_ranknum4.setText("");

        tv_oilwearKM1.setText("");
        tv_oilwearKM2.setText("");
        tv_oilwearKM3.setText("");
        tv_oilwearKM4.setText("");

        iv_caricon1.setImageBitmap(null);
        iv_caricon2.setImageBitmap(null);
        iv_caricon3.setImageBitmap(null);
        iv_caricon4.setImageBitmap(null);

        tv_carname1.setText("");
        tv_carname2.setText("");
        tv_carname3.setText("");
        tv_carname4.setText("");
    }

    // 设置全部排行数据
    private void setTotalData() {
        // Parsing again on each call yields fresh lists, so the user's entry added below is never
        // appended twice across repeated clicks.
        resolveCarRank(carRank);
        // With a non-empty parsed list the user's entry joins the others and the whole list is
        // sorted, so it may land in any slot or fall outside the four shown rows.
        if (totalRankList != null && totalRankList.size() > 0) {

            if (total_b_avg_oli == null || "".equals(total_b_avg_oli)) {
                total_b_avg_oli = "0";
            }
            // The user's entry takes the brand logo and series from carInfo, the integer form of
            // the raw total rank with 0 passed as fallback, and the all-cars average oil text.
            RankingInfo info = new RankingInfo(carInfo.brandlogo, NumberUtil.parseInt(
                    carRank.total_ranking, 0), total_b_avg_oli, carInfo.series);
            totalRankList.add(info);
            // The appended entry sits at the end, so without this sort it would show only when
            // fewer than four entries came before it.
            Collections.sort(totalRankList, rankingComparator);

            getTotalData(totalRankList);
        } else {
            // For an empty or unparsable leaderboard the board holds just the user's own entry, in
            // the first row.
            totalRankList = new ArrayList<RankingInfo>();
            RankingInfo info = new RankingInfo(carInfo.brandlogo, NumberUtil.parseInt(
                    carRank.total_ranking, 0), total_b_avg_oli, carInfo.series);
            totalRankList.add(info);

            getTotalData(totalRankList);
        }
    }

    /**
     * Writes list entries 0 to 3 into rows 1 to 4; entries past index 3 are looped over but not
     * shown. Example: a sorted list of six entries fills all four rows and drops the last two.
     */
    private void getTotalData(List<RankingInfo> totalRankList) {
        String listtor;
        if (totalRankList != null && totalRankList.size() > 0) {
            for (int i = 0; i < totalRankList.size(); i++) {
                // listorder is an int, so this yields its decimal text, e.g. 7 becomes "7", which
                // is what gets compared with total_ranking.
                listtor = totalRankList.get(i).getListorder() + "";
                if(listtor == null || "".equals(listtor)){
                    listtor = "0";
                }
                if (i == 0) {
                    // A row is tagged as the user's when its rank text equals total_ranking, so
                    // any other entry with the same rank number is tagged too. Example:
                    // total_ranking "5" and an entry with listorder 5 shows "第5名(我)".
                    if(!listtor.equals(total_ranking)){
                        tv_ranknum1.setText("第" + listtor + "名");
                    }else {
                        tv_ranknum1.setText("第" + listtor + "名(我)");
                    }
                    tv_oilwearKM1.setText("百公里油耗" + NumberFormatUtils.reservationOne(totalRankList.get(i).getB_avg_use_oil()) + "L");
                    // displayImage loads the logo URI under the shared options, so an empty logo
                    // string from optString shows icon_titlelog instead.
                    ImageLoader.getInstance().displayImage(totalRankList.get(i).getLogo(), iv_caricon1, options); // 加载图片
                    tv_carname1.setText(totalRankList.get(i).getSeries());
                }
                if (i == 1) {
                    if(!listtor.equals(total_ranking)) {
                        tv_ranknum2.setText("第" + listtor + "名");
                    }else {
                        tv_ranknum2.setText("第" + listtor + "名(我)");
                    }
                    tv_oilwearKM2.setText("百公里油耗" + NumberFormatUtils.reservationOne(totalRankList.get(i).getB_avg_use_oil()) + "L");
                    ImageLoader.getInstance().displayImage(totalRankList.get(i).getLogo(), iv_caricon2, options); // 加载图片
                    tv_carname2.setText(totalRankList.get(i).getSeries());
                }
                if (i == 2) {
                    if(!listtor.equals(total_ranking)) {
                        tv_ranknum3.setText("第" + listtor + "名");
                    }else {
                        tv_ranknum3.setText("第" + listtor + "名(我)");
                    }
                    tv_oilwearKM3.setText("百公里油耗" + NumberFormatUtils.reservationOne(totalRankList.get(i).getB_avg_use_oil()) + "L");
                    ImageLoader.getInstance().displayImage(totalRankList.get(i).getLogo(), iv_caricon3, options); // 加载图片
                    tv_carname3.setText(totalRankList.get(i).getSeries());
                }
                if (i == 3) {
                    if(!listtor.equals(total_ranking)) {
                        tv_ranknum4.setText("第" + listtor + "名");
                    }else {
                        tv_ranknum4.setText("第" + listtor + "名(我)");
                    }
                    tv_oilwearKM4.setText("百公里油耗" + NumberFormatUtils.reservationOne(totalRankList.get(i).getB_avg_use_oil()) + "L");
                    ImageLoader.getInstance().displayImage(totalRankList.get(i).getLogo(), iv_caricon4, options); // 加载图片
                    tv_carname4.setText(totalRankList.get(i).getSeries());
                }
            }
        }
    }

    // 设置本月排行数据
    private void setMonthData() {
        // Mirrors setTotalData for the month tab: both lists are rebuilt, only monthRankList is
        // drawn.
        resolveCarRank(carRank);
        if (monthRankList != null && monthRankList.size() > 0) {

            if (month_b_avg_oil == null || "".equals(month_b_avg_oil)) {
                month_b_avg_oil = "0";
            }
            // The user's month entry uses the raw month rank, parsed with 0 as fallback, and the
            // month average oil text.
            RankingInfo info = new RankingInfo(carInfo.brandlogo, NumberUtil.parseInt(
                    carRank.month_ranking, 0), month_b_avg_oil, carInfo.series);

            monthRankList.add(info);
            Collections.sort(monthRankList, rankingComparator);

            // Logs the sorted month list, including the user's entry, through
            // RankingInfo.toString.
            MyLog.d(TAG, "setMonthData------monthRankList----" + monthRankList.toString());

            getMonthData(monthRankList);
        } else {
            // As in the all-time case, an empty month leaderboard shows only the user's entry;
            // here month_b_avg_oil is passed as stored, without the "0" substitution of the branch
            // above.
            monthRankList = new ArrayList<RankingInfo>();
            RankingInfo info = new RankingInfo(carInfo.brandlogo, NumberUtil.parseInt(
                    carRank.month_ranking, 0), month_b_avg_oil, carInfo.series);
            monthRankList.add(info);


            getMonthData(monthRankList);
        }
    }

    /**
     * Same slot mapping as getTotalData, but the "(我)" tag compares against month_ranking instead
     * of total_ranking.
     */
    private void getMonthData(List<RankingInfo> monthRankList) {
        String listor;
        if (monthRankList != null && monthRankList.size() > 0) {
            for (int i = 0; i < monthRankList.size(); i++) {
                listor = monthRankList.get(i).getListorder() + "";
                if(listor == null || "".equals(listor)){
                    listor = "0";
                }
                if (i == 0) {
                    if(!listor.equals(month_ranking)) {
                        tv_ranknum1.setText("第" + listor + "名");
                    }else {
                        tv_ranknum1.setText("第" + listor + "名(我)");
                    }
                    tv_oilwearKM1.setText("百公里油耗" + NumberFormatUtils.reservationOne(monthRankList.get(i).getB_avg_use_oil()) + "L");
                    ImageLoader.getInstance().displayImage(monthRankList.get(i).getLogo(), iv_caricon1, options); // 加载图片
                    tv_carname1.setText(monthRankList.get(i).getSeries());
                }
                if (i == 1) {
                    if(!listor.equals(month_ranking)) {
                        tv_ranknum2.setText("第" + listor + "名");
                    }else {
                        tv_ranknum2.setText("第" + listor + "名(我)");
                    }
                    tv_oilwearKM2.setText("百公里油耗" + NumberFormatUtils.reservationOne(monthRankList.get(i).getB_avg_use_oil()) + "L");
                    ImageLoader.getInstance().displayImage(monthRankList.get(i).getLogo(), iv_caricon2, options); // 加载图片
                    tv_carname2.setText(monthRankList.get(i).getSeries());
                }
                if (i == 2) {
                    if(!listor.equals(month_ranking)) {
                        tv_ranknum3.setText("第" + listor + "名");
                    }else {
                        tv_ranknum3.setText("第" + listor + "名(我)");
                    }
                    tv_oilwearKM3.setText("百公里油耗" + NumberFormatUtils.reservationOne(monthRankList.get(i).getB_avg_use_oil()) + "L");
                    ImageLoader.getInstance().displayImage(monthRankList.get(i).getLogo(), iv_caricon3, options); // 加载图片
                    tv_carname3.setText(monthRankList.get(i).getSeries());
                }
                if (i == 3) {
                    if(!listor.equals(month_ranking)) {
                        tv_ranknum4.setText("第" + listor + "名");
                    }else {
                        tv_ranknum4.setText("第" + listor + "名(我)");
                    }
                    tv_oilwearKM4.setText("百公里油耗" + NumberFormatUtils.reservationOne(monthRankList.get(i).getB_avg_use_oil()) + "L");
                    ImageLoader.getInstance().displayImage(monthRankList.get(i).getLogo(), iv_caricon4, options); // 加载图片
                    tv_carname4.setText(monthRankList.get(i).getSeries());
                }
            }
        }
    }

    // 解析车辆排行数据
    private void resolveCarRank(CarRank carRank) {
        // Clearing first means a failed or empty parse leaves the list null rather than holding
        // the previous call's rows, which sends the callers into their else branch.
        monthRankList = null;
        totalRankList = null;
        // Each array is parsed in its own try block, so malformed month JSON still lets the total
        // list be built, and the reverse.
        try {
            JSONArray jsonArray = new JSONArray(carRank.month_ph_list);
            if (jsonArray != null && jsonArray.length() > 0) {
                monthRankList = new ArrayList<RankingInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    RankingInfo rankingInfo = new RankingInfo();
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    // A missing or non-numeric listorder is parsed with 0 passed as fallback;
                    // missing string fields come back from optString as "".
                    int listorder = NumberUtil.parseInt(jsonObject.optString("listorder"), 0);
                    rankingInfo.setListorder(listorder);
                    String b_avg_use_oil = jsonObject.optString("b_avg_use_oil");
                    rankingInfo.setB_avg_use_oil(b_avg_use_oil);
                    String logo = jsonObject.optString("logo");
                    rankingInfo.setLogo(logo);
                    String series = jsonObject.optString("series");
                    rankingInfo.setSeries(series);

                    monthRankList.add(rankingInfo);
                }
            }
        } catch (JSONException e) {
            MyLog.printStackTrace(e);
        }
        try {
            // Entries are read exactly as the month ones; only the source string and the target
            // list differ.
            JSONArray jsonArrayTotal = new JSONArray(carRank.total_ph_list);
            if (jsonArrayTotal != null && jsonArrayTotal.length() > 0) {
                totalRankList = new ArrayList<RankingInfo>();
                for (int i = 0; i < jsonArrayTotal.length(); i++) {
                    RankingInfo rankingInfo = new RankingInfo();
                    JSONObject jsonObject = jsonArrayTotal.optJSONObject(i);
                    int listorder = NumberUtil.parseInt(jsonObject.optString("listorder"), 0);
                    rankingInfo.setListorder(listorder);
                    rankingInfo.setB_avg_use_oil(jsonObject.optString("b_avg_use_oil"));
                    rankingInfo.setLogo(jsonObject.optString("logo"));
                    rankingInfo.setSeries(jsonObject.optString("series"));
                    totalRankList.add(rankingInfo);
                }
            }
        } catch (JSONException e) {
            MyLog.printStackTrace(e);
        }
    }

    /**
     * Callback handed to the left gauge through initView; it receives a double from the gauge and,
     * for positive values only, floors it to two decimals and takes the integer part.
     */
    MyCircleProgress.OnChangeListening big_listener1 = new MyCircleProgress.OnChangeListening() {
        @Override
        public void changeListening(double number) {
            if (number > 0) {
                // 保留两位小数
                BigDecimal b = new BigDecimal(number);
                int t = b.setScale(2, BigDecimal.ROUND_FLOOR).intValue();
            }
        }
    };

    /**
     * The same callback for the right, monthly gauge.
     */
    MyCircleProgress.OnChangeListening big_listener2 = new MyCircleProgress.OnChangeListening() {
        @Override
        public void changeListening(double number) {
            if (number > 0) {
                // 保留两位小数
                BigDecimal b = new BigDecimal(number);
                int t = b.setScale(2, BigDecimal.ROUND_FLOOR).intValue();
            }
        }
    };

    /**
     * Each tab click swaps the selected background and text colours, clears the rows and redraws
     * from the cached carRank; clicking the already selected tab redraws the same data.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_rankAll:
                ll_rankAll.setBackgroundResource(R.drawable.chart_bottom_bg_selected);
                ll_rankMonth.setBackgroundResource(R.drawable.chart_bottom_bg_normal);
                tv_rankAll.setTextColor(getResources().getColor(R.color.textview_sel));
                tv_rankMonth.setTextColor(getResources().getColor(R.color.textview_nor));
                resetView();
                // Same guard as in onCreateView, since setTotalData needs both objects.
                if (carRank != null && carInfo != null) {
                    setTotalData();
                }
                break;
            case R.id.ll_rankMonth:
                ll_rankAll.setBackgroundResource(R.drawable.chart_bottom_bg_normal);
                ll_rankMonth.setBackgroundResource(R.drawable.chart_bottom_bg_selected);
                tv_rankAll.setTextColor(getResources().getColor(R.color.textview_nor));
                tv_rankMonth.setTextColor(getResources().getColor(R.color.textview_sel));
                // After this reset the month list is rebuilt from carRank, so switching back and
                // forth never carries rows between tabs.
                resetView();
                if (carRank != null && carInfo != null) {
                    setMonthData();
                }
                break;
            default:
                break;
        }
    }
}
