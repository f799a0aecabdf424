/*
 * Declares an empty utility class that has no fields or methods.
 */
package com.belroria.carinternet.utils;

public class DebugUtil {

}
