/*
 * Two-step wizard for creating a key pair: NewKeyPairPanel collects alias, algorithm and key size,
 * then CertificateDetailsPanel2 collects the certificate details, which createCertificateSource
 * wraps in a CertificateGenerator. The title shows the current step out of the total.
 */
package com.elrorio.inet.mft.management.client.gui.certificate;

import com.elrorio.inet.mft.management.client.gui.CertificateDetailsPanel2;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;

final class NewKeyPairDialog extends AbstractWizard {

    private static final String titleFormat = xorDecode(toXorChars(""));
    /**
     * This field initializer runs after the superclass constructor returns, so this.context is
     * already set when the panel is built.
     */
    private final NewKeyPairPanel sourcePanel = new NewKeyPairPanel(this.context);
    private final CertificateDetailsPanel2 detailsPanel;

    public NewKeyPairDialog(EventContext context) {
        super(null, "", context);
        this.addStep(sourcePanel);
        this.detailsPanel = new CertificateDetailsPanel2(this.context);
        this.addStep(this.detailsPanel);
        // The title is set only after both steps are added, so the total is 2 and the first view
        // reads as step 1 of 2.
        this.setTitle(this.getTitle());
    }

    @Override
    public String getTitle() {
        // currentItem is zero-based, so 1 is added: on the first step the parameters are 1 and 2.
        Object[] titleParams = new Object[]{new Integer(this.currentItem + 1), new Integer(this.steps.size())};
        return (new StringResource(this.context, titleFormat)).toString(titleParams);
    }

    public String getAlias() {
        return this.sourcePanel.getName();
    }

    public String getKeyAlgorithm() {
        return this.sourcePanel.getAlgorithm();
    }

    public int getKeyLength() {
        return this.sourcePanel.getKeySize();
    }

    public CertificateSource createCertificateSource() {
        return new CertificateGenerator(this.detailsPanel);
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'Q');
        }

        return chars;
    }

    /**
     * Uses the same scheme as the other decoders: each character is XORed in place with a key
     * chosen by i % 5, then the result is interned.
     */
    private static String xorDecode(char[] data) {
        int length = data.length;
        char[] chars = data;

        for (int i = 0; length > i; ++i) {
            chars[i] ^= (char) switch (i % 5) {
                case 0 -> 'x';
                case 1 -> '"';
                case 2 -> 'T';
                case 3 -> '~';
                default -> 'Q';
            };
        }

        return (new String(chars)).intern();
    }

}
