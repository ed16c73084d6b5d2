// Stand-in for the install4j runtime's base of custom uninstall actions, which the uninstaller host runs.
package com.install4j.api.actions;

import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;

public abstract class AbstractUninstallAction {

    public abstract boolean uninstall(UninstallerContext context) throws UserCanceledException;
}
