package com.elrorio.util;

import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Properties marked with a tag (such as a language code) and a display name.
 */
public class TaggedProperties extends Properties {

    private String tag;
    private String displayName;

    /**
     * Creates empty properties with an empty tag and display name.
     */
    public TaggedProperties() {
        this("", "", null);
    }

    /**
     * Creates a copy of the properties, with their tag and display name.
     *
     * @param properties the properties to copy
     */
    public TaggedProperties(TaggedProperties properties) {
        this(properties.tag, properties.displayName, properties);
    }

    /**
     * Creates properties holding the entries of the resource bundle, with an empty tag and display name.
     *
     * @param bundle the resource bundle
     */
    public TaggedProperties(ResourceBundle bundle) {
        this();
        for (Enumeration<String> keys = bundle.getKeys(); keys.hasMoreElements(); ) {
            String key = keys.nextElement();
            put(key, bundle.getObject(key));
        }
    }

    /**
     * Creates properties holding the entries of the template.
     *
     * @param tag         the tag
     * @param displayName the display name
     * @param template    the properties to copy the entries of, may be <code>null</code>
     */
    public TaggedProperties(String tag, String displayName, Properties template) {
        Assert.notNull(tag);
        Assert.notNull(displayName);
        this.tag = tag;
        this.displayName = displayName;
        if (template != null) {
            for (Map.Entry<Object, Object> entry : template.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    public String getTag() {
        return tag;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Sets the properties searched for the keys these properties lack.
     *
     * @param defaults the default properties
     */
    public void setDefaults(Properties defaults) {
        this.defaults = defaults;
    }

    /**
     * @return a resource bundle that reads these properties and their defaults
     */
    public ResourceBundle asResourceBundle() {
        return new ResourceBundle() {
            @Override
            protected Object handleGetObject(String key) {
                return getProperty(key);
            }

            @Override
            @SuppressWarnings({"unchecked"})
            public Enumeration<String> getKeys() {
                return (Enumeration<String>) propertyNames();
            }
        };
    }

    static String _access$000(TaggedProperties properties) {
        return properties.tag;
    }

}
