package com.elrorio.util.gui.tools;

import javax.swing.Icon;

public interface TreeItem {
    String getText();

    Icon getIcon();
}
