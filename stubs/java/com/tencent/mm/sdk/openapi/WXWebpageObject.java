// Stand-in for the very old WeChat SDK layout com.tencent.mm.sdk.openapi.WXWebpageObject (same as
// modelmsg.WXWebpageObject).
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject extends com.tencent.mm.sdk.modelmsg.WXWebpageObject {
}
