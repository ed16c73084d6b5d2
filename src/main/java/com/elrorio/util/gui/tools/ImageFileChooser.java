/*
 * A file chooser for picking a single image file with a live preview. It installs one filter built
 * from the given extensions and description and turns off the accept-all filter, so that filter is
 * the only choice. A PreviewPanel is attached both as the accessory and as a property listener, so
 * selection changes reach the preview. The one-argument constructor uses DEFAULT_EXTENSIONS and
 * DEFAULT_DESCRIPTION.
 */
package com.elrorio.util.gui.tools;

import javax.swing.JFileChooser;

public class ImageFileChooser extends JFileChooser {
    /**
     * Both defaults are built once when the class loads and are shared by every chooser made with
     * the short constructor.
     */
    public static final String[] DEFAULT_EXTENSIONS = new String[]{reveal(prepare("")), reveal(prepare("")), reveal(prepare(""))};
    public static final String DEFAULT_DESCRIPTION = reveal(prepare(""));

    public ImageFileChooser(String title, String[] extensions, String description) {
        setDialogTitle(title);
        addChoosableFileFilter(new ImageFilter(extensions, description));
        ImageFileChooser$PreviewPanel preview = new ImageFileChooser$PreviewPanel();
        setAccessory(preview);
        // Without this registration the preview panel would never receive the chooser's property
        // events.
        addPropertyChangeListener(preview);
        // The value 0 is JFileChooser.FILES_ONLY, so directories can be browsed but not chosen.
        setFileSelectionMode(0);
        // The added filter is already the current one; removing the accept-all option leaves it as
        // the only entry.
        setAcceptAllFileFilterUsed(false);
    }

    public ImageFileChooser(String title) {
        this(title, DEFAULT_EXTENSIONS, DEFAULT_DESCRIPTION);
    }

    /**
     * Directories and image files with the given extensions.
     */
    public static class ImageFilter extends SimpleFileFilter {
        public ImageFilter(String[] extensions, String description) {
            // SimpleFileFilter takes the description first, so the arguments are passed in swapped
            // order.
            super(description, extensions);
        }
    }

    // Decodes the obfuscated string constants.
    private static char[] prepare(String str) {
        // Only a one-character input is XORed here, with reveal's fifth-position key.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 28);
        }

        return chars;
    }

    private static String reveal(char[] chars) {
        // XORs each character with a key chosen by its index modulo 5, then interns the result.
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0 :
                    key = 30;
                    break;
                case 1 :
                    key = 52;
                    break;
                case 2 :
                    key = 48;
                    break;
                case 3 :
                    key = 21;
                    break;
                default :
                    key = 28;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
