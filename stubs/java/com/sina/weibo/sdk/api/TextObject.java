// Stand-in for the old Weibo share SDK's com.sina.weibo.sdk.api.TextObject: the text of a share.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
