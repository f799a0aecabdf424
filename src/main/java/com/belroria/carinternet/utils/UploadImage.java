/*
 * Declares an empty class with no fields or methods.
 */
package com.belroria.carinternet.utils;

public class UploadImage {
}
