/*
 * Empty marker interface that IGetFilesPathValue extends.
 */
package com.renrafen.core.intf;

public interface IGetConfigValue {
	
}
