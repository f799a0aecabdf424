/*
 * Keeps the latest message list in static fields and splits it into three category lists that
 * callers read back. setAllMsg must run first, because the category lists start empty and are only
 * refilled there. The getFirst methods then turn each category into one summary entry that carries
 * the category's count.
 */
package com.belroria.insurance.dao;

import com.belroria.insurance.entity.GreMsgEntity;

import java.util.ArrayList;
import java.util.List;

public class GreMsgEntityDao {
    private static final String TAG = GreMsgEntityDao.class.getSimpleName();
    private static List<GreMsgEntity> allMsg = new ArrayList<>();
    private static List<GreMsgEntity> systemMsg = new ArrayList<>();
    private static List<GreMsgEntity> preferMsg = new ArrayList<>();
    private static List<GreMsgEntity> dynamicMsg = new ArrayList<>();

    public static List<GreMsgEntity> getAllMsg() {
        return allMsg;
    }

    /**
     * Stores the given list by reference and rebuilds the category lists in place. References
     * returned earlier by the getters therefore stay valid and see the new contents. msg_type 1
     * goes to dynamic, 2 goes to prefer, and every other value goes to system.
     */
    public static void setAllMsg(List<GreMsgEntity> allMsg) {
        GreMsgEntityDao.allMsg = allMsg;
        dynamicMsg.clear();
        preferMsg.clear();
        systemMsg.clear();
        for (GreMsgEntity msgEntity : allMsg){
            if (msgEntity.getMsg_type() == 1){
                dynamicMsg.add(msgEntity);
            }else if (msgEntity.getMsg_type() == 2){
                preferMsg.add(msgEntity);
            }else
                systemMsg.add(msgEntity);
        }
    }
    public static List<GreMsgEntity> getSystemMsg() {
        return systemMsg;
    }

    public static List<GreMsgEntity> getPreferMsg() {
        return preferMsg;
    }

    public static List<GreMsgEntity> getDynamicMsg() {
        return dynamicMsg;
    }
    /**
     * An empty category yields a freshly built placeholder. Otherwise the stored first entry
     * itself gets msg_num set to the category size: three system messages make the first one carry
     * 3, and that change stays on the shared object.
     */
    public static GreMsgEntity getFirstSystem(){
        GreMsgEntity entity;
        if (GreMsgEntityDao.getSystemMsg().size() == 0){
            entity = new GreMsgEntity("系统消息","暂无消息",0,0);
        }else{
            entity = GreMsgEntityDao.getSystemMsg().get(0);
            entity.setMsg_num(GreMsgEntityDao.getSystemMsg().size());
        }
        return entity;
    }
    public static GreMsgEntity getFirstPrefer(){
        GreMsgEntity entity;
        if (GreMsgEntityDao.getPreferMsg().size() == 0){
            entity = new GreMsgEntity("优惠活动","暂无消息",2,0);
        }else{
            entity = GreMsgEntityDao.getPreferMsg().get(0);
            entity.setMsg_num(GreMsgEntityDao.getPreferMsg().size());
        }
        return entity;
    }
    public static GreMsgEntity getFirstDynamic(){
        GreMsgEntity entity;
        if (GreMsgEntityDao.getDynamicMsg().size() == 0){
            entity = new GreMsgEntity("动态消息","暂无消息",1,0);
        }else{
            entity = GreMsgEntityDao.getDynamicMsg().get(0);
            entity.setMsg_num(GreMsgEntityDao.getDynamicMsg().size());
        }
        return entity;
    }
}
