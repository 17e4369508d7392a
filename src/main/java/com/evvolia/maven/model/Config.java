/*
 * Loads a properties file as UTF-8 once, in the constructor, and then serves its entries either
 * one name at a time or as a copied map.
 */
package com.evvolia.maven.model;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Config implements Serializable {
    private Properties prop;

    public Config(String filePath) {
        prop = new Properties();

        try (FileInputStream fis = new FileInputStream(filePath)) {
            try (InputStreamReader reader = new InputStreamReader(fis, Charset.forName("UTF-8"))) {
                prop.load(reader);
            }
        } catch (IOException ex) {
            // Load failures are only printed, so prop may be empty or partly filled, and get then
            // returns null for missing names.
            ex.printStackTrace();
        }
    }

    public String get(String propertyName) {
        return prop.getProperty(propertyName);
    }

    /**
     * Builds a new HashMap on each call, so callers can change the result without affecting prop.
     */
    public Map<String, String> getPropertyMap() {
        Map<String, String> map = new HashMap<String, String>();
        Enumeration<?> propertyNames = prop.propertyNames();

        while (propertyNames.hasMoreElements()) {
            String key = propertyNames.nextElement().toString();
            String value = prop.getProperty(key);
            map.put(key, value);
        }

        return map;
    }
}
