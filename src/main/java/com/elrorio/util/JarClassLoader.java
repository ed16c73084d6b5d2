package com.elrorio.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads the classes of a jar file.
 */
public final class JarClassLoader {

    private static final String CLASS_SUFFIX = ".class";

    private JarClassLoader() {
    }

    /**
     * Loads the classes of the jar that the filter selects; classes that cannot be loaded are skipped.
     *
     * @param jar    the jar file
     * @param filter the filter
     * @return the selected classes, none if the jar cannot be read
     */
    public static Class[] loadClasses(File jar, ClassFilter filter) {
        List<Class> classes = new ArrayList<Class>();
        try {
            JarFile jarFile = new JarFile(jar);
            try {
                ClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()},
                        JarClassLoader.class.getClassLoader());
                for (Enumeration<JarEntry> entries = jarFile.entries(); entries.hasMoreElements(); ) {
                    String name = entries.nextElement().getName();
                    if (!name.endsWith(CLASS_SUFFIX)) {
                        continue;
                    }
                    String className = name.substring(0, name.length() - CLASS_SUFFIX.length()).replace('/', '.');
                    try {
                        Class type = Class.forName(className, false, loader);
                        if (filter.accept(type)) {
                            classes.add(type);
                        }
                    } catch (Throwable e) {
                        Logger.getLogger(JarClassLoader.class.getName()).log(Level.FINE, className, e);
                    }
                }
            } finally {
                jarFile.close();
            }
        } catch (IOException e) {
            Logger.getLogger(JarClassLoader.class.getName()).log(Level.WARNING, jar.getPath(), e);
        }
        return classes.toArray(new Class[classes.size()]);
    }

}
