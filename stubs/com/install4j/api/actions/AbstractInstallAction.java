// Stand-in for the install4j runtime's base of custom install actions, which the installer host runs.
package com.install4j.api.actions;

public abstract class AbstractInstallAction implements InstallAction {
}
