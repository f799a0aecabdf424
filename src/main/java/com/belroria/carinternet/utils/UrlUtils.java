package com.belroria.carinternet.utils;

import android.net.Uri;

import com.belroria.carinternet.Deeper;

public class UrlUtils {
    /**
     * 保险相关网页：{标题, 相对 Deeper.atb_host 的地址}，下标即 getInsuranceUrl 的 index。
     * 以 "=" 结尾的地址由调用方接上参数（userid、TOrderNo、sysOrderNo）。
     */
    private static final String[][] INSURANCE_PAGES = {
            {"投保人声明", "h5/applicant_statement.html"},
            {"保险条款", "h5/insure_clause.html"},
            {"服务条款", "h5/atb_clause.html"},
            {"拍单保险", "h5/photo_insure.html"},
            {"报价说明", "h5/quote_help.html"},
            {"消息", "h5/message.html"},
            {"保费说明", "h5/cost_help.html"},
            {"商业险投保确认", "h5/insure_confirm.html?TOrderNo="},
            {"交强险投保确认", "h5/insure_confirm.html?TOrderNo="},
            {"奖励规则", "h5/reward_rule.html"},
            {"全民推广", "h5/promotion.html?userid="},
            {"自驾宝服务条款", "h5/zjb_clause.html"},
            {"绿色出行", "h5/green.html?userid="},
            {"奖励清单", "h5/reward_list.html?userid="},
            {"继续投保", "h5/continue_order.html?sysOrderNo="},
            {"提现", "h5/withdraw.html?userid="},
            {"朋车购", "h5/pcg.html?userid="}};

    public static boolean isLocalVideo(String url) {
        // Any valid URL counts as local unless it is on the device network (192.168.43 by
        // default, the carinternet.device.ip setting's network). A null url gives false.
        if (url != null && StringUtils.isValid(url) && !url.contains("http://" + System.getProperty("carinternet.device.ip", "192.168.43.1").replaceAll("\\.\\d+$", "")))
            return true;
        return false;
    }

    /**
     * 网页地址转为Uri；空地址返回null，没有协议头时按 http 处理
     */
    public static Uri getByUrl(String url) {
        if (!StringUtils.isValid(url)) {
            return null;
        }
        Uri uri = Uri.parse(url.trim());
        if (uri.getScheme() == null) {
            uri = Uri.parse("http://" + url.trim());
        }
        return uri.getHost() == null ? null : uri;
    }

    /**
     * 保险相关网页
     * @param index 0 投保人声明，1 保险条款，2 服务条款，3 拍单保险，4 报价说明，5 消息，6 保费说明，
     *              7 商业险确认，8 交强险确认，9 奖励规则，10 全民推广，11 自驾宝服务条款，12 绿色出行，
     *              13 奖励清单，14 继续投保，15 提现，16 朋车购
     * @return {标题, 地址}；下标无效或未配置 atb_host 时返回null
     */
    public static String[] getInsuranceUrl(int index) {
        if (index < 0 || index >= INSURANCE_PAGES.length || !StringUtils.isValid(Deeper.atb_host)) {
            return null;
        }
        return new String[]{INSURANCE_PAGES[index][0], Deeper.atb_host + INSURANCE_PAGES[index][1]};
    }
}
