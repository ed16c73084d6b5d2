// Stand-in for the install4j runtime's installer screen, handed in by the installer host.
package com.install4j.api.screens;

public interface InstallerScreen {
}
