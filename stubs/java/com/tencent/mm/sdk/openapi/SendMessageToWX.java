// Stand-in for the very old WeChat SDK layout com.tencent.mm.sdk.openapi.SendMessageToWX: the same
// share request as modelmsg.SendMessageToWX, so IWXAPI.sendReq takes both.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    public static class Req extends com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req {
    }
}
