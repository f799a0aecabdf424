/*
 * Builds a single gallery entry from a list of live contents. It reuses the list's first element
 * as the carrier and gives it fresh image lists. With fewer than nine items, every item is copied
 * into those lists. With nine or more, only the nine items at the offsets from
 * GetEvenNumber.getIndex are copied. A null or empty list yields null.
 */
package com.belroria.square.util;

import com.belroria.square.entity.LiveContentEntity;
import com.belroria.square.entity.LiveContentEntity.PhotoEntity;

import java.util.ArrayList;
import java.util.List;

public class LiveContentUtil {
	
	public static LiveContentEntity getCaptureList(List<LiveContentEntity> list){
        // This test passes only for a non-null list with at least one element; any other input
        // falls through to return null.
        if (list != null && (list == null || list.size() != 0)) {
        	LiveContentEntity entity = null;
        	new LiveContentEntity();
            // The returned object is the caller's own first element, so its imgList, timgList and
            // plist are replaced in place.
            entity = list.get(0);
            if(list.size()>0 && list.size() < 9){
            	List<PhotoEntity> plist = new ArrayList<PhotoEntity>();
            	entity.imgList = new ArrayList<String>();
            	entity.timgList = new ArrayList<String>();
            	// The three lists stay in step: index i in plist, imgList and timgList all come
            	// from the same content.
            	for (LiveContentEntity content : list) {
            		PhotoEntity photoEntity = new PhotoEntity();
            		photoEntity.t = content.t;
            		photoEntity.tu = content.tu;
            		photoEntity.u = content.u;
            		plist.add(photoEntity);
            		entity.imgList.add(content.u);
            		entity.timgList.add(content.tu);
            	}
            	entity.plist = plist;
            }else{
            	// For a list of 20, this copies items 0, 2, 3, 5, 8, 10, 13, 15 and 18, always
            	// nine entries.
            	int[] position = GetEvenNumber.getIndex(0, list.size());
            	List<PhotoEntity> plist = new ArrayList<PhotoEntity>();
            	entity.imgList = new ArrayList<String>();
            	entity.timgList = new ArrayList<String>();
            	for (int i = 0; i < position.length; i++) {
            		LiveContentEntity content = list.get(position[i]);
            		PhotoEntity photoEntity = new PhotoEntity();
            		photoEntity.t = content.t;
            		photoEntity.tu = content.tu;
            		photoEntity.u = content.u;
            		plist.add(photoEntity);
            		entity.imgList.add(content.u);
            		entity.timgList.add(content.tu);
            	}
            	entity.plist = plist;
            }
            return entity;
        }
        return null;
    }
}
