/*
 * Stores one share record for the t_history_share table: user, time, type, title, plate number,
 * note, image path and number, and share link.
 */
package com.belroria.carinternet.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;

/**
 * 历史分享记录
 */
@Table("t_history_share")
public class HistoryShare extends BaseEntity {

    @Column public String userid;//	用户ID

    /**
     * The time is kept twice, as text in date and as a number in l_date; nothing here derives one
     * from the other.
     */
    @Column public String date;// 时间
    @Column public long l_date;// 时间
    @Column public int type;//	分享类型
    @Column public String title;//	分享标题
    @Column public String carnumber;//	车牌号
    @Column public String remark; //备注
    @Column public String image_path;//	分享图片的路径
    @Column public String share_url;//	分享的地址链接
    @Column public int image_num;//	分享图片的序号

    public HistoryShare() {
        super();
    }

    @Override
    public String toString() {
        // Only the two time fields appear in the text.
        return "HistoryShare{" +
                "date='" + date + '\'' +
                ", l_date=" + l_date +
                '}';
    }
}
