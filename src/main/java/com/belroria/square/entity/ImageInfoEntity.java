package com.belroria.square.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 看大图页(ImageInfoActivity)的数据：图片、缩略图、当前位置、文字和点赞信息
 */
public class ImageInfoEntity implements Serializable {

    /** 点赞时的内容类型：广场图片 */
    public static final int CTYPE_PICTURE = 2;

    public List<String> imgList;
    public List<String> thumbList;
    /** 打开时显示第几张 */
    public int position;
    /** 图片的文字说明 */
    public String cont;
    /** 点赞的内容id */
    public String contId;
    /** 赞数 */
    public int pn;
    public boolean isLike;
    /** 点赞的内容类型(InteractionProtocol的ctype)，默认广场图片，游记为3 */
    public int ctype = CTYPE_PICTURE;

    public ImageInfoEntity(List<String> imgList, List<String> thumbList, int position, String cont,
                           String contId, int pn, boolean isLike) {
        this.imgList = imgList;
        this.thumbList = thumbList;
        this.position = position;
        this.cont = cont == null ? "" : cont;
        this.contId = contId;
        this.pn = pn;
        this.isLike = isLike;
    }

    public int getCtype() {
        return ctype;
    }
}
