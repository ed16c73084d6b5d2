package com.elrorio.util;

import java.util.Properties;

/**
 * Properties with typed values.
 */
public class DataProperties extends Properties {

    public DataProperties() {
    }

    /**
     * Creates properties holding the entries of the given ones.
     */
    public DataProperties(Properties properties) {
        putAll(properties);
    }

    public void setProperty(String key, int value) {
        setProperty(key, String.valueOf(value));
    }

    public void setProperty(String key, long value) {
        setProperty(key, String.valueOf(value));
    }

    public void setProperty(String key, boolean value) {
        setProperty(key, String.valueOf(value));
    }

    public void setBoolean(String key, boolean value) {
        setProperty(key, value);
    }

    /**
     * @return the value of the key, or the default if it is missing or not a number
     */
    public int getProperty(String key, int defaultValue) {
        try {
            return Integer.parseInt(getProperty(key, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * @return the value of the key, or the default if it is missing or not a number
     */
    public long getProperty(String key, long defaultValue) {
        try {
            return Long.parseLong(getProperty(key, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * @return the value of the key, or the default if it is missing
     */
    public boolean getProperty(String key, boolean defaultValue) {
        String value = getProperty(key);
        return value != null ? Boolean.valueOf(value.trim()) : defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getProperty(key, defaultValue);
    }

}
