/*
 * Annotation for types, kept at runtime, carrying one required string value that reflection can
 * read.
 */
package com.belroria.carinternet.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	String value();
}
