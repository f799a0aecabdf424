package com.belroria;

public class MP4Tools {

    static {
        System.loadLibrary("mp4tools");
    }
    
    /**
     * 获取mp4视频文件关键帧个数
     * @param mp4VideoFile
     */
    public native int mp4StssSize(String mp4VideoFile);
    
    /**
     * 返回测试字符串
     */
    public native String naGetHelloNDKStr();
    
    /**
     * 从mp4视频文件中截取指定片段生成ts文件
     * 
     * @param mp4VideoFile 被截取的mp4视频 
     * @param startTime 要截取的片段的开始时间
     * @param endTime 要截取的片段的结束时间
     * @param outTsFilePath 输出ts视频文件路径包含文件名
     * @param direction 竖屏方向：0-正常 1-顺时针90 2-逆时针90 3-横屏180
     * @param sizeRate 0-原始视频尺寸 1-1/2 2-1/4 3-1/8 4-1/16
     * 
     * @return 成功返回"0"
     */
    public native int tsfileFromMP4(String mp4VideoFile, int startTime, 
            int endTime, String outTsFilePath, int direction, int sizeRate);
    
    /**
     * 合并mp4视频文件
     * 
     * @param mp4VideoFiles 要合并的文件列表
     * @param startTimes 每个mp4文件要截取的开始时间数组
     * @param endTimes 每个mp4文件要截取的结束时间数组
     * @param outMp4File 输出的mp4文件路径
     * @param direction 竖屏方向：0-正常 1-顺时针90 2-逆时针90 3-横屏180
     * 
     * @return 成功返回0
     */
    public native int mergeMP4Files(String[] mp4VideoFiles, int[] startTimes, 
            int[] endTimes, String outMp4File, int direction);
}
