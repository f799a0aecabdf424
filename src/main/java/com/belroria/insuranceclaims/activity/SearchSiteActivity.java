package com.belroria.insuranceclaims.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.insuranceclaims.adapter.SelectSiteAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索地址：在 city（可为空，即全国）内按输入的关键字搜索地点，
 * 点选一项后返回 resultCode 1，带 site（省 市 区 详细地址）和 gps（"lat,lng"）
 */
public class SearchSiteActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {

    private Context mContext;
    private EditText et_search;
    private ListView listView;
    private SelectSiteAdapter adapter;
    private List<PoiItem> list = new ArrayList<>();
    private PoiSearch.Query query;
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_site);
        mContext = this;
        city = getIntent().getStringExtra("city");
        if (city == null) {
            city = "";
        }
        et_search = (EditText) findViewById(R.id.et_search);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new SelectSiteAdapter(list, mContext);
        listView.setAdapter(adapter);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                doSearchQuery(s.toString().trim());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiItem poi = list.get(position);
                String site;
                // 城市与省份相同(直辖市)时不重复省份
                if (poi.getCityName().equals(poi.getProvinceName())) {
                    site = poi.getCityName() + " " + poi.getAdName() + " " + poi.getTitle();
                } else {
                    site = poi.getProvinceName() + " " + poi.getCityName() + " " + poi.getAdName() + " " + poi.getTitle();
                }
                Intent intent = new Intent();
                intent.putExtra("site", site);
                intent.putExtra("gps", poi.getLatLonPoint().getLatitude() + "," + poi.getLatLonPoint().getLongitude());
                setResult(1, intent);
                finish();
            }
        });
    }

    /**
     * 按关键字搜索第一页(20条)；关键字为空时清空列表
     */
    private void doSearchQuery(String keyWord) {
        if (!StringUtils.isValid(keyWord)) {
            query = null;
            list.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        query = new PoiSearch.Query(keyWord, "", city);
        query.setPageSize(20);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // 只用最近一次搜索的结果
        if (result != null && result.getQuery() != null && result.getQuery().equals(query)) {
            list.clear();
            if (result.getPois() != null) {
                list.addAll(result.getPois());
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }
}
