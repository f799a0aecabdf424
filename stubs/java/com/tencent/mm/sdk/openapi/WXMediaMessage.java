// Stand-in for the very old WeChat SDK layout com.tencent.mm.sdk.openapi.WXMediaMessage (same as
// modelmsg.WXMediaMessage).
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage extends com.tencent.mm.sdk.modelmsg.WXMediaMessage {

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        super(mediaObject);
    }
}
