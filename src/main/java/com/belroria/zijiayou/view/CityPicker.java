package com.belroria.zijiayou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belroria.newui.view.CityPick;

/**
 * 自驾游的城市选择：用newui的CityPick(省、市两列)，getCity_string返回选中城市的全称，如"北京市"
 */
public class CityPicker extends LinearLayout {

    private CityPick cityPick;

    public CityPicker(Context context) {
        this(context, null);
    }

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        cityPick = new CityPick(context);
        addView(cityPick, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
        cityPick.setOnSelectingListener(onSelectingListener);
    }

    /**
     * 选中城市的全称
     */
    public String getCity_string() {
        return cityPick.getCity_complete().get(1);
    }

    public interface OnSelectingListener extends CityPick.OnSelectingListener {
    }
}
