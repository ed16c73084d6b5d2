package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.actions.PGPDecryptFileAction;
import com.elrorio.util.event.EventContext;

/**
 * Provides details panel for PGP decrypt file action.
 */
public class PgpDecryptFileActionPanel extends AbstractActionPanel {

    /**
     * Creates action panel.
     * @param context    application context.
     * @param editable  {@code true} if items in panel are modifiable, {@code false} otherwise.
     */
    public PgpDecryptFileActionPanel(EventContext context, boolean editable) {
        super(context, PGPDecryptFileAction.class, editable);
    }
}
