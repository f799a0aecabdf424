package com.belroria.deviceupgrade.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;
import com.belroria.carinternet.entity.BaseEntity;

/**
 * 下载到手机上的设备升级包（固件/GPS 数据），按 version + type 唯一
 */
@Table("t_softwaredata")
public class SoftWareData extends BaseEntity {

    @Column
    public String url;      //下载地址
    @Column
    public String md5;      //升级包md5
    @Column
    public int version;     //升级包版本
    @Column
    public int type;        //升级类型1-wifi 升级;2-MTK 升级;3-GPS 升级
    @Column
    public int status;      //下载状态 0下载完成 1下载中 2下载失败
    @Column
    public int isdelete;    //0本地文件可用 1已删除(或未下载完)
    @Column
    public String filePath; //本地保存位置
    @Column
    public int downLength;  //已下载长度
    @Column
    public long addTime;    //增加时间
    @Column
    public long updateTime; //更新时间

    public SoftWareData() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setIsdelete(int isdelete) {
        this.isdelete = isdelete;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setDownLength(int downLength) {
        this.downLength = downLength;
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

    @Override
    public String toString() {
        return "SoftWareData{" +
                "identity=" + identity +
                ", url='" + url + '\'' +
                ", version=" + version +
                ", type=" + type +
                ", status=" + status +
                ", isdelete=" + isdelete +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}
