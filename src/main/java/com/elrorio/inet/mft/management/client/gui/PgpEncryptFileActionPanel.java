package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.actions.PGPEncryptFileAction;
import com.elrorio.util.event.EventContext;

/**
 * Provides details panel for PGP encrypt file action.
 */
public class PgpEncryptFileActionPanel extends AbstractActionPanel {

    /**
     * Creates action panel.
     * @param context    application context.
     * @param editable  {@code true} if items in panel are modifiable, {@code false} otherwise.
     */
    public PgpEncryptFileActionPanel(EventContext context, boolean editable) {
        super(context, PGPEncryptFileAction.class, editable);
    }
}
