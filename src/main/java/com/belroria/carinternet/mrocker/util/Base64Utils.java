package com.belroria.carinternet.mrocker.util;

import com.belroria.insuranceclaims.utils.Base64Util;

/**
 * Base64编解码(由 com.belroria.insuranceclaims.utils.Base64Util 实现)
 */
public class Base64Utils extends Base64Util {
}
