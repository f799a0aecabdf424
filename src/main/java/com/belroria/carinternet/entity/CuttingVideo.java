/*
 * Records one cut video clip for the t_cutting_video table: the time range as both strings and
 * longs, plate number, user id, video path and thumbnail path. The full constructor sets every
 * field except chosenType, which stays 0 until assigned.
 */
package com.belroria.carinternet.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;

/**
 * 录像剪切记录
 */
@Table("t_cutting_video")
public class CuttingVideo extends BaseEntity {
    public CuttingVideo() {
        super();
    }

    /**
     * The argument order differs from the field order: l_endtime comes first and l_starttime last,
     * so callers must match positions with care.
     */
    public CuttingVideo(long l_endtime, String startTime, String endTime, String carnum, String l_id, String userid, String video_path, String image_filepath, long l_starttime) {
        super();
        this.l_endtime = l_endtime;
        this.startTime = startTime;
        this.endTime = endTime;
        this.carnum = carnum;
        this.l_id = l_id;
        this.userid = userid;
        this.video_path = video_path;
        this.image_filepath = image_filepath;
        this.l_starttime = l_starttime;


    }

    @Column
    public int chosenType;//视频类别
    @Column
    public String startTime; //截取开始时间戳
    @Column
    public String endTime; //截取结束时间戳
    @Column
    public String carnum; //车牌号码
    @Column
    public String l_id; //Long转换为String
    @Column
    public String userid; //用户ID
    @Column
    public String video_path; //视频地址
    @Column
    public String image_filepath; //视频文件缩影图路径
    /**
     * Numeric forms of the clip start and end; startTime and endTime are set separately, and
     * nothing here keeps the two forms in step.
     */
    @Column
    public long l_starttime;
    @Column
    public long l_endtime;

    @Override
    public String toString() {
        // chosenType is left out of the text.
        return "CuttingVideo{" +
                "startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", carnum='" + carnum + '\'' +
                ", l_id='" + l_id + '\'' +
                ", userid='" + userid + '\'' +
                ", video_path='" + video_path + '\'' +
                ", image_filepath='" + image_filepath + '\'' +
                ", l_starttime=" + l_starttime +
                ", l_endtime=" + l_endtime +
                '}';
    }
}
