/*
 * Picks the first usable Browser from an ordered list. defaultFactory builds that list from
 * reflective platform browsers, CommonBrowser command pairs and a Lynx fallback, and create probes
 * each entry's isAvailable in turn. The command strings come from a private array built when the
 * class loads, with each literal passed through toChars and then decode.
 */
package com.elrorio.util.browser;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;

import java.util.Collection;

/**
 * A compound browser factory.
 */
public class CompoundBrowserFactory implements BrowserFactory {

    /**
     * Filled during static initialization, so every entry exists before defaultFactory or create
     * reads it. For each CommonBrowser pair, the first index is the verification command and the
     * second is the browse pattern.
     */
    private static final String[] strings = new String[]{
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    private final Collection<Browser> browsers;

    /**
     * Provides a default <code>Browser</code> factory.
     * <p/>
     * Browser are joined in the following order:
     * <ul>
     *   <li>{@link DesktopBrowser}</li>
     *   <li>{@link WindowsCmdBrowser}</li>
     *   <li>{@link SunOSBrowser}</li>
     *   <li>{@link MacOpenBrowser}</li>
     *   <li>{@link MacMRJFileUtilsBrowser}</li>
     *   <li>{@link MacNSWorkspaceBrowser}</li>
     *   <li>six {@link CommonBrowser} instances</li>
     *   <li>{@link LynxBrowser}</li>
     * </ul>
     *
     * @return a default browser factory.
     */
    public static CompoundBrowserFactory defaultFactory() {
        boolean b = CommonBrowser.debugMode;
        // Order sets priority: create returns the earliest entry whose isAvailable is true, so the
        // reflective desktop browser is tried before any command-line browser.
        CompoundBrowserFactory f =
                new CompoundBrowserFactory(
                        new DesktopBrowser(),
                        new WindowsCmdBrowser(),
                        new SunOSBrowser(),
                        new MacOpenBrowser(),
                        new MacMRJFileUtilsBrowser(),
                        new MacNSWorkspaceBrowser(),
                        new CommonBrowser(strings[4], strings[6]),
                        new CommonBrowser(strings[3], strings[1]),
                        new CommonBrowser(strings[9], strings[8]),
                        new CommonBrowser(strings[2], strings[7]),
                        new CommonBrowser(strings[12], strings[5]),
                        new CommonBrowser(strings[10], strings[11]),
                        new LynxBrowser()
                );
        if (b) {
            AbstractEvent.dispatchDepth += 1;
        }
        return f;
    }

    /**
     * Creates an instance.
     *
     * @param browsers browsers to create factory from.
     */
    public CompoundBrowserFactory(Browser... browsers) {
        this.browsers = CollectionTools.list(browsers);
    }

    public Browser create() throws BrowserFactory$CreationException {
        boolean b = CommonBrowser.debugMode;
        // An isAvailable call may start an external process, because CommonBrowser runs its
        // verification command, so create costs more for each entry that fails before one
        // succeeds.
        for (Browser browser : browsers) {
            if (browser.isAvailable()) {
                return browser;
            }
            if (b) {
                break;
            }
        }
        // Reached when no probed browser reports itself available; the message is array entry 0.
        throw new BrowserFactory$CreationException(strings[0]);
    }

    // Turns an encoded literal into characters for decode(char[]).
    private static char[] toChars(String s) {
        // A one-character literal has its char XORed with 27 here and again with 79 at index 0 in
        // decode, giving 84 in total (27 ^ 79). Longer literals pass through unchanged.
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) ((int) cs[0] ^ '\033');
        }
        return cs;
    }

    // Decodes an encoded literal with a rotating XOR key.
    private static String decode(char[] cs) {
        // Each char is XORed with a key chosen by its index mod 5. For example, index 7 gives 7 %
        // 5 = 2 and key 56. Because XOR is its own inverse, applying the same keys again restores
        // the input. Results are interned.
        for (int i = 0, count = cs.length; i < count; i++) {
            char c;
            switch (i % 5) {
                case 0: {
                    c = 79;
                    break;
                }
                case 1: {
                    c = 22;
                    break;
                }
                case 2: {
                    c = 56;
                    break;
                }
                case 3: {
                    c = 14;
                    break;
                }
                default: {
                    c = 27;
                    break;
                }
            }
            cs[i] = (char) (((int) cs[i]) ^ c);
        }
        return new String(cs).intern();
    }
}
