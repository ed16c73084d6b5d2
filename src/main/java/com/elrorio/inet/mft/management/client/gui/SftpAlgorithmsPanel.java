/*
 * Shows four tabbed lists, for kex, cipher, MAC and compression names, each filled with the
 * supported names of the loaded SftpAlgorithms configuration. The constructor loads that
 * configuration through DescriptorFactory and attaches a SelectionCountGuard to each list before
 * adding the tabs. Each getter and setter pair reads or presets the selected names of one
 * ListPanel, so callers move data in and out only as string arrays.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.SftpAlgorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.gui.tools.StringResource;

class SftpAlgorithmsPanel extends AbstractTabbedPanel {

    private static final String kexTabKey = xorDecode(toXorChars(""));
    private static final String cipherTabKey = xorDecode(toXorChars(""));
    private static final String macTabKey = xorDecode(toXorChars(""));
    private static final String compressionTabKey = xorDecode(toXorChars(""));

    private final ListPanel kexPanel;
    private final ListPanel cipherPanel;
    private final ListPanel macPanel;
    private final ListPanel compressionPanel;

    public SftpAlgorithmsPanel(EventContext context) throws Throwable {
        super(context);
        // The configuration is loaded once per panel, using the context field inherited from
        // AbstractTabbedPanel; any failure while loading leaves the constructor, which declares
        // Throwable.
        SftpAlgorithms algorithms = (SftpAlgorithms) new DescriptorFactory(this.context).load().findConfiguration(SftpAlgorithms.class);
        
        kexPanel = new ListPanel(this.context, algorithms.getSupportedKexes());
        // No reference to the guard is kept; it receives only the list and the context.
        new SelectionCountGuard(kexPanel.getList(), this.context);
        cipherPanel = new ListPanel(this.context, algorithms.getSupportedCiphers());
        new SelectionCountGuard(cipherPanel.getList(), this.context);
        macPanel = new ListPanel(this.context, algorithms.getSupportedMacs());
        new SelectionCountGuard(macPanel.getList(), this.context);
        compressionPanel = new ListPanel(this.context, algorithms.getSupportedCompressions());
        new SelectionCountGuard(compressionPanel.getList(), this.context);

        // Tabs are added in the same order as the panels are built: kex, cipher, MAC, compression.
        tabbedPane.addTab(new StringResource(this.context, kexTabKey).toString(), kexPanel);
        tabbedPane.addTab(new StringResource(this.context, cipherTabKey).toString(), cipherPanel);
        tabbedPane.addTab(new StringResource(this.context, macTabKey).toString(), macPanel);
        tabbedPane.addTab(new StringResource(this.context, compressionTabKey).toString(), compressionPanel);
    }

    public String[] getKexes() {
        // Returns the names selected in the kex list at the time of the call.
        return kexPanel.getSelectedElements();
    }

    public void setKexes(String[] kexes) {
        // Presets the kex list's selection to the given names.
        kexPanel.setSelectedElements(kexes);
    }

    public String[] getCiphers() {
        // Returns the names selected in the cipher list.
        return cipherPanel.getSelectedElements();
    }

    public void setCiphers(String[] ciphers) {
        cipherPanel.setSelectedElements(ciphers);
    }

    public String[] getMacs() {
        // Returns the names selected in the MAC list.
        return macPanel.getSelectedElements();
    }

    public void setMacs(String[] macs) {
        macPanel.setSelectedElements(macs);
    }

    public String[] getCompressions() {
        // Returns the names selected in the compression list.
        return compressionPanel.getSelectedElements();
    }

    public void setCompressions(String[] compressions) {
        compressionPanel.setSelectedElements(compressions);
    }

    // Flips the first character of single-character keys before the XOR decoding.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 2;
        return chars;
    }

    // Decodes an obfuscated string with a repeating five-value XOR key.
    private static String xorDecode(char[] s) {
        // The key is chosen by position modulo 5: position 7 gives 7 % 5 = 2 and uses 89, while
        // positions 4 and 9 use 2.
        for (int i = 0, n = s.length; i < n; i++) {
            char key;
            switch (i % 5) {
            case 0:
                key = 104;
                break;
            case 1:
                key = 84;
                break;
            case 2:
                key = 89;
                break;
            case 3:
                key = 120;
                break;
            default:
                key = 2;
                break;
            }
            s[i] = (char) (s[i] ^ key);
        }
        // intern lets equal decoded keys share one String instance.
        return new String(s).intern();
    }
}
