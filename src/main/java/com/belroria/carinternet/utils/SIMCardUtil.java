/*
 * Wraps the system TelephonyManager to read the device's line number and to name its mobile
 * carrier from the subscriber id (IMSI).
 */
package com.belroria.carinternet.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

//电话管理器,获得SIM卡等信息
public class SIMCardUtil {

    private TelephonyManager telephonyManager;

    private String IMSI;

    public SIMCardUtil(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    }

    public String getNativePhoneNumber() {
        return telephonyManager.getLine1Number();
    }

    public String getProvidersName() {
        String ProvidersName = null;

        // The IMSI is fetched again and stored in the field on each call, then matched against
        // fixed five-digit prefixes.
        IMSI = telephonyManager.getSubscriberId();
        // Outcomes: a carrier name for a known prefix, null for an unknown prefix, and the
        // four-letter string "null" when no IMSI is available.
        if (IMSI != null) {

            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                ProvidersName = "中国移动";

            } else if (IMSI.startsWith("46001")) {
                ProvidersName = "中国联通";

            } else if (IMSI.startsWith("46003")) {
                ProvidersName = "中国电信";

            }
        } else {
            ProvidersName = "null";
        }
        return ProvidersName;
    }
}
