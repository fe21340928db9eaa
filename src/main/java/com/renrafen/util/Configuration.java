package com.renrafen.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Configuration {
	private InputStream inputFile1;  
    private final Properties propertie = new Properties();
    
	Configuration() {  
        ;  
    }  
 
    /**
     * The path is resolved on the classpath, not the file system. An I/O failure while loading is
     * rethrown unchecked.
     */
    public Configuration(String filePath) throws Exception {  
        inputFile1 = Configuration.class.getClassLoader().getResourceAsStream(filePath);
        try {  
            propertie.load(inputFile1);  
        } catch (IOException e) { 
        	throw new RuntimeException("初始化Configuration类异常", e);
        } finally {
            if (inputFile1 != null) {
                inputFile1.close();
            }
        }
    }  

    /**
     * A missing key gives "", never null.
     */
    public String getValue(String key) {  
        String value="";
        if (propertie.containsKey(key)) {  
           value=propertie.getProperty(key);
        }
        return value;  
    }  
    
}
