/*
 * Keeps the ordered quick reply entries. loadAll reads them sorted by the position column, append
 * gives a new entry the current row count as its position so that it sorts last, and the other two
 * methods pass straight to update and delete.
 */
package com.belroria.insuranceclaims.dao;

import com.belroria.carinternet.dao.AbstractDao;
import com.belroria.insuranceclaims.entity.QuickReplyEntity;

import java.util.ArrayList;
import java.util.List;

public class QuickReplyDao extends AbstractDao {
    public static List<QuickReplyEntity> loadAll() {
        List<QuickReplyEntity> quickReplyEntities = getAll(QuickReplyEntity.class, false, null, null, null, null, "position", null);
        // A null query result becomes an empty list, so callers always get a list.
        if (quickReplyEntities == null) {
            quickReplyEntities = new ArrayList<>();
        }
        return quickReplyEntities;
    }

    public static void append(QuickReplyEntity entity) {
        // For example, three stored entries give the new one position 3.
        int size = getCount(QuickReplyEntity.class);
        entity.position = size;
        insert(entity);
    }

    public static void changeEntity(QuickReplyEntity entity) {
        update(entity);
    }

    public static void remove(QuickReplyEntity entity) {
        delete(entity);
    }
}
