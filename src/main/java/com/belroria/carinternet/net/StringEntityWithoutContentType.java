package com.belroria.carinternet.net;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;

/**
 * 不带Content-Type头的StringEntity：请求的Content-Type由发送时给出的contentType决定，
 * 没有给出时不发送Content-Type
 */
public class StringEntityWithoutContentType extends StringEntity {

    public StringEntityWithoutContentType(String string) throws UnsupportedEncodingException {
        super(string);
        setContentType((Header) null);
    }

    public StringEntityWithoutContentType(String string, String charset) throws UnsupportedEncodingException {
        super(string, charset);
        setContentType((Header) null);
    }
}
