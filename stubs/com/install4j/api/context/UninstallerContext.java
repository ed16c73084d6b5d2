// Stand-in for the install4j runtime's uninstaller context, handed in by the installer host.
package com.install4j.api.context;

public interface UninstallerContext extends Context {
}
