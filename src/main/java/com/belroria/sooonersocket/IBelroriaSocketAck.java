package com.belroria.sooonersocket;

/**
 * 发送事件的应答回调，在主线程调用。
 * args 为服务端应答数组，每一项都是字符串（对象/数组为其 JSON 文本，数字为其十进制文本）；
 * 请求没有送达或服务端出错时只有一项 "err"。
 */
public interface IBelroriaSocketAck {
    void call(Object... args);
}
