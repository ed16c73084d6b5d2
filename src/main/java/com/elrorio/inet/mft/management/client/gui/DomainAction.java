/*
 * Starts a named domain and then opens its statistics, as a context action. updateText switches
 * the shown text between two resource keys and records the running flag. actionPerformed reads
 * that flag to decide whether a service start task runs first. Any failure in the sequence is
 * turned into an ErrorEvent instead of being passed to the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;

public final class DomainAction extends ContextAction {

    /**
     * Key under which updateText stores the localized text through putValue; like the other
     * constants it is computed once by the two helpers at the end of the class.
     */
    private static final String TEXT_KEY = decodeString(decodeChars(""));

    private static final String ACTION_NAME;

    private static final String SELECTED_NAME;

    private static final String DESCRIPTION;

    static {
        ACTION_NAME = decodeString(decodeChars(""));
        SELECTED_NAME = decodeString(decodeChars(""));
        DESCRIPTION = decodeString(decodeChars(""));
    }

    private final String domainName;

    /**
     * Stays false until updateText is called, so a newly built action takes the plain
     * DomainStarter path.
     */
    private boolean running;

    public DomainAction(EventContext context, String domainName) {
        super(context, ACTION_NAME, DESCRIPTION);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public void updateText(boolean running) {
        String key = running ? SELECTED_NAME : ACTION_NAME;
        putValue(TEXT_KEY, new StringResource(context, key).toString());
        this.running = running;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // Breaking out of the labeled block skips DomainStarter but still reaches the
            // statistics step, so statistics open on every path that does not throw.
            prepare: {
                if (running) {
                    new ServiceStartTask(context, domainName).runAndCheck();
                    if (ShowStatisticsAction.counter == 0) {
                        break prepare;
                    }
                }
                new DomainStarter(context, domainName).start();
            }
            new ShowStatisticsAction(context, domainName).actionPerformed(event);
        } catch (Throwable exception) {
            // Throwable is caught so even errors from the tasks become an error event, including
            // when the method is called directly, as NewDomainAction does.
            new ErrorEvent(context, exception, true).fire();
        }
    }

    // First step of decoding an obfuscated string constant.
    private static char[] decodeChars(String src) {
        char[] dest = src.toCharArray();
        // Only a one-character input is altered, by XOR with 9; arrays of any other length reach
        // decodeString unchanged.
        if (dest.length == 1) {
            dest[0] ^= 9;
        }
        return dest;
    }

    // Second step: XORs each character with a key chosen by its position.
    private static String decodeString(char[] src) {
        int srcLength = src.length;
        for (int i = 0; i < srcLength; i++) {
            char orig = src[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 9;
                    break;
            }
            // The array is changed in place; index 7, for example, gives 7 % 5 = 2 and so key 17,
            // and interning lets equal results share one String instance.
            src[i] = (char) (orig ^ key);
        }
        return new String(src).intern();
    }
}
