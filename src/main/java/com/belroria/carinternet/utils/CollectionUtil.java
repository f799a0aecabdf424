/*
 * Collection helpers. delete removes every list element that a DeleteCondition accepts and reports
 * how many went. getSharedElement intersects two string sets; when one of them is null it returns
 * the other set itself.
 */
package com.belroria.carinternet.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 集合工具类
 *
 */
public class CollectionUtil {

    /**
     * 删除指定集合中满足条件的元素
     * @param list
     * @param dc
     * @return 返回删除元素个数
     */
    public static int delete(List list, DeleteCondition dc) {

        // A null condition is rejected before the empty-list check, so this throws even for an
        // empty or null list.
        if (dc == null) {
            throw new IllegalArgumentException("删除条件不能为空");
        }

        if (list == null || list.size() == 0) {
            return 0;
        }

        List<Integer> delList = new ArrayList<Integer>();
        // 记录满足条件的元素下标
        for (int i = 0; i < list.size(); i++) {
            if (dc.isSatisfy(list.get(i))) {
                delList.add(i);
            }
        }

        if (delList.size() != 0) {
            // 倒序给要删除的元素排序
            Collections.reverse(delList);

            // Indices are collected in ascending order and then reversed, so removal runs from the
            // back and the lower indices stay valid. Example: deleting b and d from [a,b,c,d]
            // gives [3,1] and leaves [a,c]. Because the loop variable is an int, remove resolves
            // to the by-index overload and not remove(Object).
            for (int i : delList) {
                list.remove(i);
            }
            return delList.size();
        } else {
            return 0;
        }
    }

    public static interface DeleteCondition {
        public boolean isSatisfy(Object e);
    }

    /***
     * 求二个集合的交集
     *
     * @param firSet
     * @param secSet
     * @return
     */
    public static Set<String> getSharedElement(Set<String> firSet, Set<String> secSet) {
        Set<String> retVal = null;
        // Both sets null gives null. With one null, the other is returned as the same instance and
        // not a copy. Only when both are present is a new HashSet built, holding each element of
        // firSet that secSet also contains.
        if (firSet == null && secSet == null) {
            retVal = null;
        } else if (firSet == null) {
            retVal = secSet;
        } else if (secSet == null) {
            retVal = firSet;
        } else {
            retVal = new HashSet<String>(10);
            Iterator<String> it = firSet.iterator();
            while (it.hasNext()) {
                String p = it.next();
                if (secSet.contains(p)) {
                    retVal.add(p);
                }
            }
        }
        return retVal;
    }

}
