package com.renrafen.core.intf;

/**
 * DataBase层设置的回调类,用于返回DbFiles层需要查询的结果集
 */
public interface IDbCommander<T extends Object> {
	
	/**
	 * 将从dbfiles层获取到的需要执行的sql,数据填入
	 */
	T[] command();
	
}
