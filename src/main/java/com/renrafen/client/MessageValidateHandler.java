/*
 * Builds a check code for a message in two steps: it MD5-hashes the key plus the message with line
 * breaks stripped, then hashes that result again with part of the key as salt; main prints the
 * codes for two sample messages.
 */
package com.renrafen.client;

import com.renrafen.util.encrypt.EncryptionUtil;

import org.apache.commons.lang.Validate;

public class MessageValidateHandler {
	
	/**
	 * 
	 * @Title: genValidateCode
	 * @Description: 生成校验码
	 * @param keyCode 校验密钥
	 * @param message 消息内容
	 * @return String
	 */
	public static String genValidateCode(String keyCode,  String message) {
		Validate.notNull(keyCode, "keyCode can't be null");
		// The salt is the first length/2+1 characters of the key: for "gzq001" (length 6) that is
		// "gzq0".
		String salt = keyCode.substring(0, keyCode.length()/2 + 1);
		message = message.replaceAll("\r\n", ""); 
		message = message.replaceAll("\n", ""); 
		String cacheCode = EncryptionUtil.md5(keyCode + message);
		String validCode = EncryptionUtil.md5(salt + cacheCode);
		return validCode;
    }
	
	
    public static void main(String[] argv) throws Exception {
    	String validCode = genValidateCode("gzq001","123abc");
    	String validCode2 = genValidateCode("gzq001","123abcd");
    	System.out.println(validCode);
    	System.out.println(validCode2);
    } 
    
    
}
