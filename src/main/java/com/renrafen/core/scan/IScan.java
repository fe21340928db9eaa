package com.renrafen.core.scan;

import java.lang.annotation.Annotation;
import java.util.Set;

/**
 * 获取在配置文件中配置的扫描包路径下所有的类
 */
public interface IScan {
	
	/**
	 * 获取扫描的Class集合,使用此方法必须传递包名称
	 * @param packageName
	 */
	Set<Class<?>> scan(String packageName);

	/**
	 * 获取扫描的Class集合,按注解扫描的获取的类,使用此方法必须传递包名称
	 * @param packageName
	 * @param annotation
	 */
	Set<Class<?>> scan(String packageName, Class<? extends Annotation> annotation);

	/**
	 * 获取扫描的Class集合,按父类扫描的获取的类,使用此方法必须传递包名称
	 * @param packageName
	 * @param annotation
	 * @param baseClass
	 */
	Set<Class<?>> scan(String packageName, Class<? extends Annotation> annotation, Class<?> baseClass);

}
