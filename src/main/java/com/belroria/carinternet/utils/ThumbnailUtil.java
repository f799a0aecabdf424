/*
 * Makes a video thumbnail of the given kind, crops it to width by height while recycling the first
 * bitmap, and decodes resource iconId when no bitmap results.
 */
package com.belroria.carinternet.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.belroria.carinternet.Deeper;

public class ThumbnailUtil {

	public static Bitmap getVideoThumbnail(String filePath,int width,int height,int kind,int iconId) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		if(bitmap==null){
			bitmap=BitmapFactory.decodeResource(Deeper.getContext().getResources(),iconId);
		}
		return bitmap;
	}
	
}
