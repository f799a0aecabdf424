/*
 * Carries one activity's zjyid together with its vn and pn counts.
 */
package com.belroria.zijiayou.entity;

import com.belroria.carinternet.annotation.Column;

public class LiveActionDynamicInfo {
    @Column
    public String zjyid;
    @Column
    public int vn;
    @Column
    public int pn;
}
