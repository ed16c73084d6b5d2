/*
 * Supplies the editing panel for CheckEmailAction by handing that action class and the
 * new-or-existing flag to AbstractActionPanel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.actions.CheckEmailAction;
import com.elrorio.util.event.EventContext;

public class CheckEmailActionPanel extends AbstractActionPanel {

    public CheckEmailActionPanel(EventContext context, boolean isNew) {
        super(context, CheckEmailAction.class, isNew);
    }

}
