package com.belroria.carinternet.comparator;

import com.belroria.carinternet.bean.CarBrand;

import java.util.Comparator;

/**
 * 品牌按拼音首字母（sortLetters）排序，"#"（非字母开头）排在最后
 */
public class PinyinComparator implements Comparator<CarBrand> {

	@Override
	public int compare(CarBrand o1, CarBrand o2) {
		return compareLetters(o1.getSortLetters(), o2.getSortLetters());
	}

	static int compareLetters(String l1, String l2) {
		if ("#".equals(l1) && "#".equals(l2)) {
			return 0;
		} else if ("#".equals(l1)) {
			return 1;
		} else if ("#".equals(l2)) {
			return -1;
		}
		return l1.compareTo(l2);
	}
}
