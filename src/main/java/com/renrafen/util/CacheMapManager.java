/*
 * Keeps process-wide named objects in one static map shared by all callers. A missing name reads
 * as null, and adding under an existing name replaces the old object.
 */
package com.renrafen.util;

import java.util.HashMap;
import java.util.Map;

public final class CacheMapManager {

	private CacheMapManager(){
	}

	private static Map<String, Object> caches = new HashMap<String, Object>();
	
	public static void addCache(String name,Object object){
	
		caches.put(name, object);
	}
	
	public static Object getCache(String name){
		
		return caches.get(name);
	}
	
	public static void clearCache(){
		
		caches.clear();
		
	}
	
	public static void removeCache(String name){
		
		caches.remove(name);
	}
	
}
