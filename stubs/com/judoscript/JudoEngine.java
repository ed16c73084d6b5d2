// Stand-in for the JudoScript engine, which no package registry serves: it reads the script file and runs no
// JudoScript; a script that can't be read fails as the engine would.
package com.judoscript;

import java.io.File;
import java.io.FileNotFoundException;

public class JudoEngine {

    public void runScript(String path, String[] args, Object env) throws Exception {
        if (!new File(path).canRead()) {
            throw new FileNotFoundException(path);
        }
    }
}
