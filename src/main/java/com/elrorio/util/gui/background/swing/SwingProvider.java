package com.elrorio.util.gui.background.swing;

import com.elrorio.util.gui.background.EDT;

import javax.swing.SwingUtilities;

/**
 * The Swing event dispatch thread.
 */
public class SwingProvider implements EDT.Provider {
    public boolean isDispatchThread() {
        return SwingUtilities.isEventDispatchThread();
    }

    public void invokeLater(Runnable work) {
        SwingUtilities.invokeLater(work);
    }
}
