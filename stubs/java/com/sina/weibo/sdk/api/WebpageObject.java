// Stand-in for the old Weibo share SDK's com.sina.weibo.sdk.api.WebpageObject: a shared web link.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
