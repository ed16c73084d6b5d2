// Stand-in for the install4j runtime's install action type.
package com.install4j.api.actions;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;

public interface InstallAction {

    boolean install(InstallerContext context) throws UserCanceledException;
}
