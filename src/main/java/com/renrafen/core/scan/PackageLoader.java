/*
 * Turns a package name into a resource path and asks the context class loader for every location
 * of it. From each location it gathers fully qualified class names, recursively from file-system
 * directories or from matching jar entries, and it passes over any other protocol. The names are
 * then loaded without running static initializers and kept only if they pass the optional
 * annotation and base-class filters. A class that fails to load is logged and skipped, so the
 * result can be smaller than the list of names.
 */
package com.renrafen.core.scan;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the classes of a package and its sub-packages through the context class loader, in class
 * directories and jars. The sets it returns can be changed and keep the order found.
 */
public class PackageLoader implements IScan {

	private static final Logger LOG = LoggerFactory.getLogger(PackageLoader.class);

	private static final String CLASS_SUFFIX = ".class";

	public Set<Class<?>> scan(String packageName) {
		return scan(packageName, null, null);
	}

	public Set<Class<?>> scan(String packageName, Class<? extends Annotation> annotation) {
		return scan(packageName, annotation, null);
	}

	/**
	 * A null annotation or baseClass turns that filter off, so scan(name) keeps every class that
	 * loads; Validate rejects an empty or null package name with an IllegalArgumentException.
	 */
	public Set<Class<?>> scan(String packageName, Class<? extends Annotation> annotation, Class<?> baseClass) {
		Validate.notEmpty(packageName, "packageName can't be empty");
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		Set<Class<?>> classes = new LinkedHashSet<Class<?>>();
		for (String className : findClassNames(classLoader, packageName)) {
			try {
				Class<?> clazz = Class.forName(className, false, classLoader);
				// isAssignableFrom is true for baseClass itself and for any subclass or
				// implementer, so an interface passed as baseClass keeps the classes that
				// implement it.
				if ((annotation == null || clazz.isAnnotationPresent(annotation))
						&& (baseClass == null || baseClass.isAssignableFrom(clazz))) {
					classes.add(clazz);
				}
			} catch (ClassNotFoundException | LinkageError e) {
				LOG.warn("加载类失败: {}", className, e);
			}
		}
		return classes;
	}

	private List<String> findClassNames(ClassLoader classLoader, String packageName) {
		List<String> classNames = new ArrayList<String>();
		String packagePath = packageName.replace('.', '/');
		try {
			Enumeration<URL> urls = classLoader.getResources(packagePath);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				if ("file".equals(url.getProtocol())) {
					addFromDirectory(new File(URLDecoder.decode(url.getFile(), "utf-8")), packageName, classNames);
				} else if ("jar".equals(url.getProtocol())) {
					JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
					Enumeration<JarEntry> entries = jar.entries();
					while (entries.hasMoreElements()) {
						String name = entries.nextElement().getName();
						// The trailing slash keeps a sibling such as com/renrafen/testappx out,
						// and entries at any depth match, so sub-packages are included;
						// com/google/gson/annotations/SerializedName.class becomes
						// com.google.gson.annotations.SerializedName.
						if (name.startsWith(packagePath + "/") && name.endsWith(CLASS_SUFFIX)) {
							classNames.add(StringUtils.removeEnd(name, CLASS_SUFFIX).replace('/', '.'));
						}
					}
				}
			}
		} catch (IOException e) {
			LOG.error("扫描包失败: " + packageName, e);
		}
		return classNames;
	}

	private void addFromDirectory(File directory, String packageName, List<String> classNames) {
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				addFromDirectory(file, packageName + "." + file.getName(), classNames);
			} else if (file.getName().endsWith(CLASS_SUFFIX)) {
				classNames.add(packageName + "." + StringUtils.removeEnd(file.getName(), CLASS_SUFFIX));
			}
		}
	}
}
