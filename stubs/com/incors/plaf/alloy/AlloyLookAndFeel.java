// Stand-in for the Alloy look and feel: a plain look and feel (Swing's Metal) that the client can set,
// with its theme and property settings kept.
package com.incors.plaf.alloy;

import java.util.Properties;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class AlloyLookAndFeel extends MetalLookAndFeel {

    private static final Properties properties = new Properties();

    private AlloyTheme theme;

    public static void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    public void setTheme(AlloyTheme theme, boolean update) {
        this.theme = theme;
    }
}
