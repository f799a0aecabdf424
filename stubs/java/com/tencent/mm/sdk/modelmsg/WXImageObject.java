// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.WXImageObject: a shared image, given
// as bytes or as a file path.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;
    public String imagePath;

    public void setImagePath(String path) {
        this.imagePath = path;
    }
}
