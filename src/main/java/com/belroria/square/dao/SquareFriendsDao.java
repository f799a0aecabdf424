package com.belroria.square.dao;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.dao.AbstractDao;
import com.belroria.carinternet.db.PersistenceHelper;
import com.belroria.square.entity.SquareFriends;

import java.util.List;

/**
 * 当前用户关注的人(本地表 t_square_friends)，以对方的用户ID(userid)区分
 */
public class SquareFriendsDao extends AbstractDao {

    /**
     * 是否已关注 uid
     */
    public static boolean isFocus(String uid) {
        if (uid == null) {
            return false;
        }
        return getObject(SquareFriends.class, "userid=?", new String[]{uid}) != null;
    }

    /**
     * 记下关注的人；已有时更新关系和资料
     */
    public static void addSquareFriends(SquareFriends squareFriends) {
        if (squareFriends == null || squareFriends.userid == null) {
            return;
        }
        SquareFriends old = getObject(SquareFriends.class, "userid=?", new String[]{squareFriends.userid});
        if (old == null) {
            insert(squareFriends);
        } else {
            squareFriends.identity = old.identity;
            update(squareFriends);
        }
    }

    /**
     * 取消关注 uid
     */
    public static int delete(String uid) {
        checkTable(SquareFriends.class);
        return Deeper.database.delete(PersistenceHelper.getTableName(SquareFriends.class), "userid=?", new String[]{uid});
    }

    public static int deleteAll() {
        checkTable(SquareFriends.class);
        return Deeper.database.delete(PersistenceHelper.getTableName(SquareFriends.class), null, null);
    }

    /**
     * 所有关注的人，先关注的在前
     */
    public static List<SquareFriends> getAllFocus() {
        return getAll(SquareFriends.class, false, null, null, null, null, "identity ASC", null);
    }
}
