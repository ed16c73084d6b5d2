/*
 * Starts a stand-alone JavaHelp viewer. main builds the application with the class's help set
 * path: the constructor applies the Alloy look-and-feel settings and decorations, finds the help
 * set on the class path and creates its HelpBroker. run shows the help window, polls every 500 ms
 * until it is closed, and then exits the JVM. Setup exceptions in main are printed to standard
 * output with a prefix rather than rethrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.incors.plaf.alloy.AlloyLookAndFeel;

import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

public final class HelpApplication {

    private static final String errorPrefix = decodeString(prepareChars(""));
    public static final String helpSetPath;
    private static final String alloyPropertyKey;
    private static final String alloyPropertyValue;
    private static final UIManager.LookAndFeelInfo lookAndFeelInfo;

    private final HelpBroker helpBroker;

    static {
        helpSetPath = decodeString(prepareChars(""));
        alloyPropertyKey = new String(new char[]{});
        alloyPropertyValue = new String(new char[]{});
        // Holds a display name and a class name; initUI uses only the class name.
        lookAndFeelInfo = new UIManager.LookAndFeelInfo(decodeString(prepareChars("")),
                decodeString(prepareChars("")));
    }

    public static void main(String[] args) {
        try {
            new HelpApplication(helpSetPath).run();
        } catch (Exception e) {
            System.out.println(errorPrefix + e);
        }
    }

    public HelpApplication(String helpSetPath) throws Exception {
        // The UI setup runs before the broker is created, so the look and feel is installed before
        // any help window is built.
        initUI();
        helpBroker = createHelpBroker(helpSetPath);
    }

    public void run() {
        // The flag is read once, before the loop. An interrupt ends the wait early only when it
        // was true; otherwise polling continues.
        boolean batchMode = MainWindow.shortCircuit;
        helpBroker.setDisplayed(true);
        // Keep the process alive while the help window is open.
        while (helpBroker.isDisplayed()) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                if (batchMode) break;
            }
        }
        // Exit ends the whole process, including any other threads still running, once the window
        // is gone.
        System.exit(0);
    }

    private void initUI() throws Exception {
        AlloyLookAndFeel.setProperty(alloyPropertyKey, alloyPropertyValue);
        // Frame and dialog decorations are switched on before setLookAndFeel, so they apply to
        // every window created afterwards. A failure to load the look-and-feel class propagates to
        // main.
        JFrame.setDefaultLookAndFeelDecorated(true);
        JDialog.setDefaultLookAndFeelDecorated(true);
        UIManager.setLookAndFeel(lookAndFeelInfo.getClassName());
    }

    private HelpBroker createHelpBroker(String helpSetPath) throws HelpSetException {
        ClassLoader classLoader = HelpApplication.class.getClassLoader();
        // The help set is looked up with this class's own loader, so the path is resolved against
        // the class path.
        URL hsUrl = HelpSet.findHelpSet(classLoader, helpSetPath);
        HelpSet hs = new HelpSet(classLoader, hsUrl);
        return hs.createHelpBroker();
    }

    /**
     * Only a one-character input is flipped, with 0x44; others are returned unchanged.
     */
    private static char[] prepareChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x44;
        }
        return cs;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] cs) {
        // Each character is XORed in place with the key for its index modulo 5, and the interned
        // result is returned.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 68;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
