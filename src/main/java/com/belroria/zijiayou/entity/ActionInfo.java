/*
 * Plain in-memory record of a listed drive activity, ordered for display by its top flag, then its
 * order value, then its start time.
 */
package com.belroria.zijiayou.entity;

public class ActionInfo implements Comparable<ActionInfo> {
    public String userid;
    public String zjyid;
    public String name;
    public String stime;
    public String etime;
    public String intro;
    public String thumb;
    public String pic;
    public String url;
    public String detail;
    /**
     * 是否是精华
     */
    public int top;
    /**
     * 活动排序
     */
    public int order;
    /**
     * 参与人数
     */
    public int pn;
    /**
     * 点赞人数
     */
    public int vn;
    /**
     * 观看人数
     */
    public int vt;
    /**
     * 横幅图片
     */
    public String banner;
    /**
     * 是否收藏报名
     */
    public transient boolean isCollect;

    /**
     * Sorts ascending by top, then ascending by order. Only when both tie does it compare stime as
     * text, in descending order. For example, two items with top 0 and order 2 and stimes "b" and
     * "a" put "b" first. stime must be non-null for that last step.
     */
    @Override
    public int compareTo(ActionInfo another) {
        if (this.top == another.top) {
            if (this.order == another.order) {
                return another.stime.compareTo(this.stime);
            }
            return this.order - another.order;
        }
        return this.top - another.top;
    }

    @Override
    public String toString() {
        return "ActionInfo{"
                + "userid=" + userid + ", zjyid=" + zjyid
                + ", name=" + name + ", stime=" + stime + ", etime=" + etime
                + ", intro=" + intro + ", thumb=" + thumb + ", top=" + top + ", order="
                + order + "}";
    }

}
