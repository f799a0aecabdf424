/*
 * Stores one vehicle fault code with its diagnostic text in t_trouble_code; toString prints only
 * these two fields.
 */
package com.belroria.carinternet.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;

/**
 * 车辆故障码
 */

@Table("t_trouble_code")
public class TroubleCode extends BaseEntity {

    @Column public String code;// 故障码
    @Column public String text;// 诊断语言

    @Override
    public String toString() {
        return "TroubleCode{" +
                "code='" + code + '\'' +
                ", text='" + text + '\'' +
                '}';
    }
}
