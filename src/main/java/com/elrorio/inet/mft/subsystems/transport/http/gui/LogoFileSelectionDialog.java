/*
 * A preview file chooser set up for picking the logo file. It sets the chooser's title, approve
 * button text and mnemonic, and adds an extension filter, all read from Resources through
 * resourceKeys.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.filechooser.swing.ExtensionFilter;
import com.elrorio.util.gui.filechooser.swing.PreviewFileSelectionDialog;

import java.awt.Component;

public class LogoFileSelectionDialog extends PreviewFileSelectionDialog {
    /**
     * resourceKeys is static and initialised at class load, before this instance field.
     */
    private final Resources resources = new Resources(resourceKeys[5]);

    private static final String[] resourceKeys = {unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")),

            unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked(""))

    };

    public LogoFileSelectionDialog(Component parent) {
        super(parent);
        initI18n();
    }

    /**
     * Runs from the constructor after the superclass has been built, and works on its chooser
     * field.
     */
    protected void initI18n() {
        chooser.setDialogTitle(resources.getString(resourceKeys[4]));

        chooser.setApproveButtonText(resources.getString(resourceKeys[0]));
        chooser.setApproveButtonMnemonic(resources.getChar(resourceKeys[3]));

        // Both the filter's description and its list of extensions are read from resources.
        chooser.addChoosableFileFilter(new ExtensionFilter(resources.getString(resourceKeys[1]), resources.getStringArray(resourceKeys[2])));
    }

    private static char[] toCharArrayMasked(String value) {
        char[] valueAsCharArray = value.toCharArray();
        if (valueAsCharArray.length == 1) {
            valueAsCharArray[0] ^= 36;
        }
        return valueAsCharArray;
    }

    /**
     * XORs each character with a key that cycles every five positions and interns the result.
     */
    private static String unmaskToString(char[] maskedValue) {
        for (int index = 0, length = maskedValue.length; index < length; index++) {
            maskedValue[index] ^= (index % 5) == 0 ? 71 : (index % 5) == 1 ? 110 : (index % 5) == 2 ? 113 : (index % 5) == 3 ? 124 : 36;
        }
        return new String(maskedValue).intern();
    }
}
