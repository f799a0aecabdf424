package com.belroria.carinternet.mrocker.util;

import com.belroria.carinternet.utils.StringUtils;

/**
 * 与 com.belroria.carinternet.utils.StringUtils 是同一个工具(isEmpty等由它实现)
 */
public class StringUtil extends StringUtils {
}
