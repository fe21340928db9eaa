/*
 * Runtime annotation on a callback class naming the config file it listens to; it is inherited, so
 * subclasses carry it too.
 */
package com.renrafen.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})  
@Retention(RetentionPolicy.RUNTIME)  
@Inherited
public @interface AmberUpdate {
	/**
	 * 监听文件地址
	 */
	String value();
}
