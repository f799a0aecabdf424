// Stand-in for the old Weibo share SDK's com.sina.weibo.sdk.api.WeiboMultiMessage: text plus media.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public BaseMediaObject mediaObject;
}
