// Stand-in for the install4j runtime's context, handed to the project's scripts and actions by the installer host.
package com.install4j.api.context;

import java.io.File;
import java.util.Collection;

public interface Context {

    Object getVariable(String name);

    void setVariable(String name, Object value);

    File getInstallationDirectory();

    InstallationComponentSetup getInstallationComponentById(String id);

    Collection getInstallationComponents();
}
