/*
 * Shared static registries for the download tasks: maps from a key to the running task of each
 * kind, plus lists where finished tasks leave pictures to update or delete. HistoryImageAsync
 * removes its own key from historyImageMap and sends a broadcast once that map is empty.
 */
package com.belroria.carinternet.net.task;

import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.SynchronPic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * In historyImageMap the key is the relative path passed to HistoryImageAsync.execute, and it must
 * be put there before the task ends or the task's result is dropped.
 */
public final class AsyncConstants {
    //历史图片
    public static LinkedHashMap<String,HistoryImageAsync> historyImageMap = new LinkedHashMap<>();
    //实时图片
    public static LinkedHashMap<String,RealTimeImageAsync> realTimeImageAsyncMap = new LinkedHashMap<>();
    //实时视频
    public static LinkedHashMap<String,RealTimeVideoAsync> realTimeVideoAsyncMap = new LinkedHashMap<>();
    //历史视频
    public static LinkedHashMap<String,HistoryVideoAsync> historyVideoAsyncMap = new LinkedHashMap<>();
    //需要更新的同步照片
    public static List<SynchronPic> updateHistoryPicList = new ArrayList<>();
    public static List<SynchronPic> updateRealPicList = new ArrayList<>();

    //需要删除的同步照片
    public static List<SynchronPic> deletePicList = new ArrayList<>();

    //历史拍照下载失败集合map
    public static LinkedHashMap<String,CarLocus> historyFailMap = new LinkedHashMap<>();
    //当前行程失败照片集合
    public static LinkedHashMap<Long,SynchronPic> currentFailMap =new LinkedHashMap<>();
}
