/*
 * install4j install step that blocks for SLEEP_TIME, 5000 ms, using Timeout and then returns true.
 * It also holds the public static flag that the other install classes read.
 */
package com.elrorio.inet.mft.management.install;

import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.elrorio.util.Timeout;

public class SleepAction extends AbstractInstallAction {

    private static final long SLEEP_TIME = 5 * 1000;
    /**
     * Read at entry by ConfigurationApplication and DeleteFilesAction; only DeleteFilesAction
     * writes it.
     */
    public static boolean sleepCheckFlag = false;

    public  boolean install(final InstallerContext installerContext) throws UserCanceledException {
        Timeout timeout = new Timeout(SLEEP_TIME);
        timeout.waitUntilExceeded();
        return true;
    }
}
