// Stand-in for the install4j runtime's view of an installable component.
package com.install4j.api.context;

public interface InstallationComponentSetup {

    String getName();

    boolean isSelected();
}
