/*
 * Holds one string value, rejected at construction if null, with no way to change it afterward.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public final class NamedValue2 implements ProtocolMarker {
    private String value;

    public NamedValue2(String pwd) {
        Assert.notNull(pwd);
        this.value = pwd;
    }

    public String getValue() {
        return this.value;
    }
}
