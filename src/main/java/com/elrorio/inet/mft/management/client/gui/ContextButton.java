/*
 * A button whose action is a CertificateExportAction built from two event contexts and a key store
 * panel. The constructor also creates a CsrWriter from the second context without keeping a
 * reference to it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.certificate.KeyStorePanel;
import com.elrorio.util.event.EventContext;

import javax.swing.JButton;

public class ContextButton extends JButton {
    public static int count = 0;

    public ContextButton(EventContext $ctx,
                   EventContext ctx1,
                   KeyStorePanel panel) {
        super(new CertificateExportAction($ctx, ctx1, panel));

        new CsrWriter(ctx1);

    }
}
