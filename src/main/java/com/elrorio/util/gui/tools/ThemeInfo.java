package com.elrorio.util.gui.tools;

/**
 * A look and feel theme the user can choose: its name and the class that implements it.
 */
public class ThemeInfo {
    private final String name;
    private final String className;

    public ThemeInfo(String name, String className) {
        this.name = name;
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    @Override
    public String toString() {
        return name;
    }
}
