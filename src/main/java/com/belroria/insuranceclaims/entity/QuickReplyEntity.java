/*
 * Persistent quick-reply row in table t_quick_reply, holding the reply text and an integer
 * position.
 */
package com.belroria.insuranceclaims.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;
import com.belroria.carinternet.entity.BaseEntity;

/**
 * 快捷回复
 */
@Table("t_quick_reply")
public class QuickReplyEntity extends BaseEntity {

    @Column
    public int position;
    @Column
    public String content;
}
