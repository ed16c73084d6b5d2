/*
 * Editor panel for SendEmailAction, passing that class and the empty flag to AbstractActionPanel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.actions.SendEmailAction;
import com.elrorio.util.event.EventContext;

public class SendEmailActionEditor extends AbstractActionPanel {

    public SendEmailActionEditor(EventContext context, boolean empty) {
        super(context, SendEmailAction.class, empty);
    }
}
