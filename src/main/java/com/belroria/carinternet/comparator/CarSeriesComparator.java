package com.belroria.carinternet.comparator;

import com.belroria.carinternet.bean.CarSeries;

import java.util.Comparator;

/**
 * 车系按拼音首字母（sortLetters）排序，"#"（非字母开头）排在最后
 */
public class CarSeriesComparator implements Comparator<CarSeries> {

	@Override
	public int compare(CarSeries o1, CarSeries o2) {
		return PinyinComparator.compareLetters(o1.getSortLetters(), o2.getSortLetters());
	}
}
