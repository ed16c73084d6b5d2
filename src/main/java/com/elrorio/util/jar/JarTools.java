/*
 * Static helpers that open a jar archive and look up a value in its manifest's main section.
 */
package com.elrorio.util.jar;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

public class JarTools {

    public static String getManifestAttribute(File file, String name) throws IOException {
        JarFile jar = new JarFile(file);
        Attributes attributes = jar.getManifest().getMainAttributes();
        // Returns null when the attribute is absent; GetManifestAttribute maps that to an empty
        // string.
        return attributes.getValue(name);
    }

    public static String getManifestAttribute(String file, String attribute) throws IOException {
        return getManifestAttribute(new File(file), attribute);
    }

    private JarTools() {
    }
}
