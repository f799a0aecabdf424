// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.WXFileObject: a shared file.
package com.tencent.mm.sdk.modelmsg;

public class WXFileObject implements WXMediaMessage.IMediaObject {
    public String filePath;

    public void setFilePath(String path) {
        this.filePath = path;
    }
}
