// Stand-in for the install4j runtime's installer context, handed in by the installer host.
package com.install4j.api.context;

public interface InstallerContext extends Context {
}
