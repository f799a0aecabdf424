/*
 * Declares DebugUtil, a class with no members.
 */
package com.belroria.zijiayou.util;

public class DebugUtil {
}
