package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.certificate.CertificateGenerator;
import com.elrorio.inet.mft.management.client.gui.certificate.CertificateSource;
import com.elrorio.inet.mft.management.client.gui.certificate.NewKeyPairPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.PublicKeyExporter;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * Wizard of KeyPairExportAction: a new key pair (alias, algorithm, key size), the subject of its certificate, and the
 * files the key pair, its certificate and its public key are written to (KeyExportOptionsPanel).
 */
final class KeyExportWizard extends AbstractWizard {

    private static final String titleFormat = "";
    private final NewKeyPairPanel keyPairPanel;
    private final CertificateDetailsPanel2 detailsPanel;
    private final KeyExportOptionsPanel optionsPanel;

    public KeyExportWizard(EventContext context) {
        super(null, "", context);
        this.keyPairPanel = new NewKeyPairPanel(this.context);
        this.detailsPanel = new CertificateDetailsPanel2(this.context);
        this.optionsPanel = new KeyExportOptionsPanel(this.context);
        this.addStep(this.keyPairPanel);
        this.addStep(this.detailsPanel);
        this.addStep(this.optionsPanel);
        this.setTitle(this.getTitle());
    }

    @Override
    public String getTitle() {
        Object[] titleParams = new Object[]{new Integer(this.currentItem + 1), new Integer(this.steps.size())};
        return (new StringResource(this.context, titleFormat)).toString(titleParams);
    }

    public String getKeyAlias() {
        return this.keyPairPanel.getName();
    }

    /** The key algorithm chosen for the new key pair. */
    public String getKeyPassword() {
        return this.keyPairPanel.getAlgorithm();
    }

    public int getKeySize() {
        return this.keyPairPanel.getKeySize();
    }

    public CertificateSource getSubjectSource() {
        return new CertificateGenerator(this.detailsPanel);
    }

    public KeyPairExporter createKeyPairExporter(Certificate[] certificateChain) {
        return this.optionsPanel.createKeyPairExporter(certificateChain);
    }

    public String getExportFilePath() {
        return this.optionsPanel.getKeyFilePath();
    }

    public CertificateExporter getCertificateExporter() {
        return this.optionsPanel.createCertificateExporter();
    }

    /** The file the certificate is exported to. */
    public String getExportPassword() {
        return this.optionsPanel.getCertificatePath();
    }

    public PublicKeyExporter createPublicKeyExporter(PrivateKey privateKey) {
        return this.optionsPanel.createPublicKeyExporter(getKeyAlias(), privateKey);
    }

    public String getPublicKeyPath() {
        return this.optionsPanel.getPublicKeyPath();
    }
}
