/*
 * install4j install step that writes the manager and client configuration files into the
 * installation directory from three installer variables: host, port and password. Each file is
 * written only if it is absent or the user confirms overwriting in a dialog. Any failure shows an
 * error message and makes the step return false. The string fields are decoded once at class load
 * by the helpers at the end.
 */
package com.elrorio.inet.mft.management.install;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.serialization.FileSource;

import java.io.File;

public final class SaveConfigurationAction extends AbstractInstallAction {

    private static final int DEFAULT_CLIENT_TIMEOUT = 5 * 60 * 1000;
    private static final int DEFAULT_MANAGER_TIMEOUT = 10 * 60 * 1000;
    private static final String MANAGER_CONFIG_FILE = xorToString(toXorCharArray(""));
    private static final String CLIENT_CONFIG_FILE = xorToString(toXorCharArray(""));
    private static final String[] encodedStrings = {
        xorToString(toXorCharArray("")),
        xorToString(toXorCharArray("")),
        xorToString(toXorCharArray("")),
        xorToString(toXorCharArray("")),
        xorToString(toXorCharArray(""))};

    public boolean install(InstallerContext installerContext) throws UserCanceledException {
        try {
            String host = (String) installerContext.getVariable(encodedStrings[2]);
            // The variable is cast to Integer and unboxed; an absent value gives a
            // NullPointerException and another type a ClassCastException, both caught below.
            int port = (Integer) installerContext.getVariable(encodedStrings[4]);
            String password = (String) installerContext.getVariable(encodedStrings[3]);
            ManagerConfiguration config = new ManagerConfiguration(host, port, password, DEFAULT_MANAGER_TIMEOUT, false);
            File configFile = new File(installerContext.getInstallationDirectory(), MANAGER_CONFIG_FILE);
            // The dialog is shown only when the file already exists; declining leaves the old file
            // as it was.
            if (!configFile.exists() || confirmFileOverwriting(configFile)) {
                new ManagerConfigurationFile(new FileSource(configFile.getAbsolutePath())).write(config);
            }
            configFile = new File(installerContext.getInstallationDirectory(), CLIENT_CONFIG_FILE);
            if (!configFile.exists() || confirmFileOverwriting(configFile)) {
                // The timeout is lowered only inside this branch, after the manager write, so the
                // manager file keeps 600000 ms while the client file gets 300000 ms.
                config.setConnectionTimeout(DEFAULT_CLIENT_TIMEOUT);
                new ManagerConfigurationFile(new FileSource(configFile.getAbsolutePath())).write(config);
            }
            return true;
        } catch (Throwable e) {
            Util.showErrorMessage(e.getMessage());
            return false;
        }
    }

    private boolean confirmFileOverwriting(final File file) throws UserCanceledException {
        // Uses a null parent for the dialog; the message is the file's absolute path followed by a
        // decoded suffix.
        return new Confirmation(null, encodedStrings[0], file.getAbsolutePath() + encodedStrings[1]).show();
    }
    
    // Applies the single-character mask used by the encoded string literals.
    private static char[] toXorCharArray(final String source) {
        char[] chars = source.toCharArray();
        // The net mask for a one-character input is 23 ^ 22 = 1, because xorToString applies the
        // position-0 key afterwards.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 23);
        }
        return chars;
    }

    // Decodes an XOR-masked string literal with a five-value rotating key.
    private static String xorToString(final char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] = (char) (chars[i] ^ getKey(i));
        }
        return new String(chars).intern();
    }

    private static int getKey(int i) {
        switch (i % 5) {
            case 0:
                return 22;
            case 1:
                return 127;
            case 2:
                return 75;
            case 3:
                return 56;
            default:
                return 23;
        }
    }    
}
