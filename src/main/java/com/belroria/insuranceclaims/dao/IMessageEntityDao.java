/*
 * Stores chat messages per room. The readers return a room's messages sorted by timestamp or by
 * message id. insertIM adds one message only when its id is not stored yet, insertIMList adds a
 * batch in one transaction, and updateStatus purges messages still at the initial status. The max
 * and min id helpers depend on the sort order of getListDesc and getListASC, taking the head of
 * each list and falling back to 0 for an empty room.
 */
package com.belroria.insuranceclaims.dao;

import com.belroria.carinternet.dao.AbstractDao;
import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.insuranceclaims.entity.IMessageEntity;

import java.util.ArrayList;
import java.util.List;

public class IMessageEntityDao extends AbstractDao {
    private static final String TAG = IMessageEntityDao.class.getSimpleName();

    public static List<IMessageEntity> getList(String roomId) {
        return getAll(IMessageEntity.class, false, "room_id=?", new String[]{roomId},
                null, null, "timestamp desc", null);
    }
    public static List<IMessageEntity> getListDesc(String roomId) {
        return getAll(IMessageEntity.class, false, "room_id=?", new String[]{roomId},
                null, null, "message_id desc", null);
    }
    public static List<IMessageEntity> getListASC(String roomId) {
        return getAll(IMessageEntity.class, false, "room_id=?", new String[]{roomId},
                null, null, "message_id asc", null);
    }

    /**
     * Deletes rather than updates: every message whose status is STATUS_INIT is removed, one row
     * at a time.
     */
    public static void updateStatus() {
        List<IMessageEntity> iMessageEntities = getAllByStatus(IMessageEntity.STATUS_INIT);
        for (IMessageEntity iMessageEntity : iMessageEntities) {
            delete(iMessageEntity);
        }
    }

    public static void insertIMList(List<IMessageEntity> iMessageEntities){
        // Copies into a List<BaseEntity> because Java generics are invariant, so a
        // List<IMessageEntity> cannot be passed where a List<BaseEntity> is expected.
        List<BaseEntity> baseEntities = new ArrayList<>();
        for (IMessageEntity iMessageEntity : iMessageEntities) {
            baseEntities.add(iMessageEntity);
        }
        batchInsertByTransaction(baseEntities);
        MyLog.d(TAG , "insertIMList over");

    }

    public static int getFirstMaxMsgId(String roomId) { //按messageid降序排序，所以第一个messageid就是最大
        // The query runs twice, once for the size check and once for the read. For example, ids 7,
        // 5 and 3 in the room give 7, and an empty room gives 0.
        return getListDesc(roomId).size() > 0 ? getListDesc(roomId).get(0).getMessageId() : 0;
    }
    public static int getFirstMinMsgId(String roomId) { //按messageid升序排序，所以第一个messageid就是最小
        return  getListASC(roomId).size() > 0 ? getListASC(roomId).get(0).getMessageId() : 0;
    }

    /**********
     * 消息不存在时才插入
     * @param iMessageEntity
     */
    public static void insertIM(IMessageEntity iMessageEntity) {
        // Skips null messages, failed ones and those with an empty message id, so this path stores
        // no failed sends.
        if (iMessageEntity != null && iMessageEntity.status != IMessageEntity.STATUS_FAIL && !StringUtils.isEmpty(iMessageEntity.messageId)) {
            List<IMessageEntity> entityList = getAllMsgId(iMessageEntity.messageId);
            // Duplicate check by message id: a second call with the same id leaves the table
            // unchanged.
            if(entityList == null || entityList.size() == 0){
                insert(iMessageEntity);
            }
        }
    }

    /**
     * 根据状态获取消息
     */
    public static List<IMessageEntity> getAllByStatus(int status){
        // The int status goes in as text, for example 2 becomes "2", because the selection
        // arguments are strings.
        return getAll(IMessageEntity.class, false, "status=?" , new String[]{status + ""}, null, null, null, null);
    }

    /**
     * 根据messageId获取消息
     */
    public static List<IMessageEntity> getAllMsgId(String messageId){
        return getAll(IMessageEntity.class, false, "message_id=?" , new String[]{messageId}, null, null, null, null);
    }
}
