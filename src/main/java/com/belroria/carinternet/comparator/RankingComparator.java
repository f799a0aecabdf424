/*
 * Orders RankingInfo entries by ascending listorder through Integer.compareTo, so 1 sorts before
 * 3; both entries need a non-null listorder.
 */
package com.belroria.carinternet.comparator;

import com.belroria.carinternet.bean.RankingInfo;

import java.util.Comparator;

public class RankingComparator implements Comparator<RankingInfo> {
    public RankingComparator() {
        super();
    }

    @Override
    public int compare(RankingInfo c1, RankingInfo c2) {
        return c1.getListorder().compareTo(c2.getListorder());

    }
}
