/*
 * Loads a properties file once at construction and serves its values by key. An absent key gives
 * an empty string instead of null.
 */
package com.renrafen.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Configuration {
	private InputStream inputFile;  
    private final Properties properties = new Properties();
    
	Configuration() {  
    }  
 
    public Configuration(String filePath) throws Exception {  
        // The path is resolved through the class loader, so it names a classpath resource, not a
        // file-system path.
        inputFile = Configuration.class.getClassLoader().getResourceAsStream(filePath);
        try {  
            properties.load(inputFile);  
        } catch (IOException e) { 
        	throw new RuntimeException("初始化Configuration类异常", e);
        } finally {
            if (inputFile != null) {
                inputFile.close();
            }
        }
    }  

    public String getValue(String key) {  
        String value="";
        if (properties.containsKey(key)) {  
           value=properties.getProperty(key);
        }
        return value;  
    }  
    
}
