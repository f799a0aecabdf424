/*
 * Describes one captured video clip and its thumbnail. It holds the fields marked with @Column for
 * storage, plus in-memory state: a selection flag, a camera time and a header id. Equality and
 * hashing both go through toString, so they depend on the same three fields.
 */
package com.belroria.carinternet.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;

import java.io.File;

@Table("t_capture_video")
public class CaptureVideo extends BaseEntity {

    @Column
    public int video_download_type;
    @Column
    public String video_download_url;
    @Column
    public int l_id;
    @Column
    public String startTime;
    @Column
    public String endTime;
    @Column
    public long l_starttime;
    @Column
    public long l_endtime;
    @Column
    public String userid;
    @Column
    public long date;
    @Column
    public int isdone;
    @Column
    public String video_filepath;
    @Column
    public String image_filepath;
    private boolean isSelect;
    @Column
    public int chosenType;
    /** 蓝牙按键抓拍的摄像头id和设备事件id */
    @Column
    public String cameraId;
    @Column
    public String eventId;
    private long cameraTime = 0;
    private long headerId;

    public CaptureVideo() {
    }

    public CaptureVideo(int l_id, String startTime, String endTime, long l_starttime, long l_endtime, String userid, long date, int isdone, String video_filepath, String image_filepath) {
        this.l_id = l_id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.l_starttime = l_starttime;
        this.l_endtime = l_endtime;
        this.userid = userid;
        this.date = date;
        this.isdone = isdone;
        this.video_filepath = video_filepath;
        this.image_filepath = image_filepath;
    }


    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isselect) {
        this.isSelect = isselect;
    }

    @Override
    public String toString() {
        return "CaptureVideo{" +
                "identity=" + identity +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object another) {

        if (this == another) {
            return true;
        }

        if (another == null || !(another instanceof CaptureVideo)) {
            return false;
        }
        CaptureVideo other = (CaptureVideo) another;
        return this.toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        // Hashes the same string that equals compares, so equal objects always get equal hashes.
        return toString().hashCode();
    }

    /**
     * 视频文件名（含扩展名）
     */
    public String getVideoFileName() {
        // Example: "/sdcard/v/a.mp4" gives "a.mp4". A null path gives "" instead of throwing.
        return video_filepath == null ? "" : new File(video_filepath).getName();
    }

    public long getHeaderId() {
        return headerId;
    }

    public void setHeaderId(long headerId) {
        this.headerId = headerId;
    }

    public long getCameraTime() {
        return cameraTime;
    }

    public void setCameraTime(long cameraTime) {
        this.cameraTime = cameraTime;
    }
}
