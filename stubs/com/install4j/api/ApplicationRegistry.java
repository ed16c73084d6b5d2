// Stand-in for the install4j runtime's registry of installed applications. Outside the installer host no
// application is registered, so no directory holds one.
package com.install4j.api;

import java.io.File;

public class ApplicationRegistry {

    public static class ApplicationInfo {
    }

    public static ApplicationInfo getApplicationInfoByDir(File dir) {
        return null;
    }
}
