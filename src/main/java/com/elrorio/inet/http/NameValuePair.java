/*
 * Holds one name and value with an enabled flag, such as an HTML form field; the flag can be set
 * but plays no part in equality.
 */
package com.elrorio.inet.http;

import java.io.Serializable;

/**
 * A single name-value pair. This class can be used to store simple name-value attributes like those
 * found in HTML form data.
 */
public class NameValuePair implements Serializable {
    private String name;
    private String value;
    private boolean enabled = false;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Same as the two-argument form, then sets the flag; the other constructor leaves it false.
     */
    public NameValuePair(String name, String value, boolean enabled) {
        this(name, value);
        this.enabled = enabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Equal only to another pair whose name and value both equal this one's, ignoring the enabled
     * flag; the other pair's name and value must be non-null.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof NameValuePair)) {
            return false;
        }
        NameValuePair nvp = (NameValuePair) obj;
        if (nvp.getName().equals(name) && nvp.getValue().equals(value)) {
            return true;
        }
        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
