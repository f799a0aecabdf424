// Stand-in for the very old WeChat SDK layout com.tencent.mm.sdk.openapi.WXImageObject (same as
// modelmsg.WXImageObject).
package com.tencent.mm.sdk.openapi;

public class WXImageObject extends com.tencent.mm.sdk.modelmsg.WXImageObject {
}
