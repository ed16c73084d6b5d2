/*
 * install4j uninstall step that recursively deletes the installation directory and also registers
 * it for deletion at JVM exit. When the shared AbstractEvent counter is nonzero, it sets
 * SleepAction's flag to the negation of its value at entry.
 */
package com.elrorio.inet.mft.management.install;

import com.install4j.api.actions.AbstractUninstallAction;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.elrorio.util.FileTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;

public final class DeleteFilesAction extends AbstractUninstallAction {

    public boolean uninstall(UninstallerContext uninstallerContext) throws UserCanceledException {
        boolean checkFlag = SleepAction.sleepCheckFlag;
        File installDir = uninstallerContext.getInstallationDirectory();
        installDir.deleteOnExit();
        FileTools.delete(installDir, true);
        if (AbstractEvent.checkCounter != 0) {
            SleepAction.sleepCheckFlag = !checkFlag;
        }
        // Returns true whatever FileTools.delete did, so the uninstaller carries on.
        return true;
    }
}
