/*
 * Stored record of one upgrade for a device, identified in practice by obdId, version and type,
 * since UpGradeDataDao.save looks up that triple. Each column field is public and also has a
 * getter and setter. SycReportProtocol sets isreport, reportTime and updateTime after the server
 * accepts a version sync, then saves the record again.
 */
package com.belroria.deviceupgrade.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;
import com.belroria.carinternet.entity.BaseEntity;

@Table("t_upgradedata")
public class UpGradeData extends BaseEntity {

    /**
     * Set through the full constructor or its setter; nothing shown in the DAO queries it.
     */
    @Column
    public int userId;

    /**
     * Device id that every UpGradeDataDao finder requires; an empty value makes them return null.
     */
    @Column
    public String obdId;

    /**
     * Part of the lookup key in UpGradeDataDao.save, and the column that getMaxVerUpGradeData
     * sorts on in descending order.
     */
    @Column
    public int version;
    @Column
    public int type;   //升级类型1-wifi 升级;2-СMTK 升级;3-GPS 升级
    @Column
    public int tover;  //以前的版本

    @Column
    public int status;  //升级状态 目前 0升级服务返回 1 开始更新 2 需要手动更新 3 更新失败 4 更新成功
    @Column
    public int needUpgrade;  //需要提示用户更新

    @Column
    public long addTime; //增加时间
    @Column
    public long updateTime;  //更新时间
    /**
     * SycReportProtocol sets this to 1 once the server answers a sync with result 0, and
     * getUpGradeDataByOIT filters on it.
     */
    @Column
    public int isreport; // 是否上报
    @Column
    public long reportTime; // 上报时间
    @Column
    public String remark;
    /**
     * Not covered by the full constructor; set only through setSysver.
     */
    @Column
    public  int sysver;
    /**
     * Like sysver, left null by both constructors until setObdmd5 is called.
     */
    @Column
    public String obdmd5;

    /**
     * Takes version before obdId, unlike the field order, so callers must pass arguments in this
     * order. sysver stays 0 and obdmd5 stays null.
     */
    public UpGradeData(int userId, int version, String obdId, int type, int tover, int status, int needUpgrade, long addTime, long updateTime, int isreport, long reportTime, String remark) {
        this.userId = userId;
        this.version = version;
        this.obdId = obdId;
        this.type = type;
        this.tover = tover;
        this.status = status;
        this.needUpgrade = needUpgrade;
        this.addTime = addTime;
        this.updateTime = updateTime;
        this.isreport = isreport;
        this.reportTime = reportTime;
        this.remark = remark;
    }

    /**
     * Every field keeps its Java default (0, 0L or null) until set.
     */
    public UpGradeData() {

    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getObdId() {
        return obdId;
    }

    public void setObdId(String obdId) {
        this.obdId = obdId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTover() {
        return tover;
    }

    public void setTover(int tover) {
        this.tover = tover;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNeedUpgrade() {
        return needUpgrade;
    }

    public void setNeedUpgrade(int needUpgrade) {
        this.needUpgrade = needUpgrade;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getIsreport() {
        return isreport;
    }

    public void setIsreport(int isreport) {
        this.isreport = isreport;
    }

    public long getReportTime() {
        return reportTime;
    }

    public void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getObdmd5() {
        return obdmd5;
    }

    public void setObdmd5(String obdmd5) {
        this.obdmd5 = obdmd5;
    }

    public int getSysver() {
        return sysver;
    }

    public void setSysver(int sysver) {
        this.sysver = sysver;
    }
}
