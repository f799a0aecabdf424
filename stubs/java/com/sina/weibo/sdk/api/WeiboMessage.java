// Stand-in for the old Weibo share SDK's com.sina.weibo.sdk.api.WeiboMessage: a one-object message.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
