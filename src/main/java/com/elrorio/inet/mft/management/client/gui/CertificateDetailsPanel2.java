/*
 * Builds a form for certificate subject details: a validity spinner bounded 1 to 10000 days, and
 * text fields for common name, organization, unit, city, state and country. Each value sits on its
 * own labelled row of a GridBagPanel. Callers read the entered values through the getters and
 * should call isCorrect first. isCorrect checks only the validity days and shows a notification on
 * failure. Every label, the title and the description are resolved through StringResource with the
 * panel's event context, from constants decoded once when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JTextField;

public final class CertificateDetailsPanel2 extends AccountPanel {
    // XOR key used to decode the string constants
    private static final char[] key = new char[]{114, 86, 11, 73, 10};
    private static final String errorTitle = unscramble(scramble(""));
    private static final String invalidDaysMessage =
            unscramble(scramble(""));
    /**
     * Initial spinner value; it must lie between 1 and maxValidityDays, the bounds given to the
     * spinner in the constructor.
     */
    private static final int defaultValidityDays = 365;
    private static final int fieldColumns = 15;
    /**
     * Width in columns of the country field, narrower than the other text fields.
     */
    private static final int countryColumns = 3;
    private static final int maxValidityDays = 10000;
    private final IntegerSpinner validityDays;
    private final JTextField commonNameField;
    private final JTextField organizationField;
    private final JTextField unitField;
    private final JTextField cityField;
    private final JTextField stateField;
    private final JTextField countryField;
    /**
     * Read once at the start of each constructor call; when set, each new panel increments
     * AbstractEvent.dispatchDepth by one after its layout is built.
     */
    public static boolean tracingEnabled;
    public static final String title =
            unscramble(scramble(""));
    private static final String validityLabel =
            unscramble(scramble(""));
    private static final String commonNameLabel =
            unscramble(scramble(""));
    private static final String organizationLabel =
            unscramble(scramble(""));
    private static final String unitLabel =
            unscramble(scramble(""));
    private static final String cityLabel =
            unscramble(scramble(""));
    private static final String stateLabel =
            unscramble(scramble(""));
    private static final String countryLabel =
            unscramble(scramble(""));
    public static final String description =
            unscramble(scramble(""));


    public CertificateDetailsPanel2(EventContext context) {
        super(context, new GridBagPanel());
        boolean tracing = tracingEnabled;
        GridBagPanel content = (GridBagPanel) this.content;
        // The spinner is bounded to 1 and maxValidityDays (10000), so its own limits already keep
        // the value out of zero and negatives.
        this.validityDays = new IntegerSpinner(1L, maxValidityDays);
        this.validityDays.setIntValue(defaultValidityDays);
        // Fill is off for the spinner row so the spinner keeps its own width. It is then turned on
        // so the five wide text fields stretch, and switched off again before the country row.
        content.setUseFill(false);
        content.addLine(new JLabel(new StringResource(this.context, validityLabel).toString()), this.validityDays);
        content.setUseFill(true);
        this.commonNameField = new JTextField(fieldColumns);
        content.addLine(new JLabel(new StringResource(this.context, commonNameLabel).toString()), this.commonNameField);
        this.organizationField = new JTextField(fieldColumns);
        content.addLine(new JLabel(new StringResource(this.context, organizationLabel).toString()), this.organizationField);
        this.unitField = new JTextField(fieldColumns);
        content.addLine(new JLabel(new StringResource(this.context, unitLabel).toString()), this.unitField);
        this.cityField = new JTextField(fieldColumns);
        content.addLine(new JLabel(new StringResource(this.context, cityLabel).toString()), this.cityField);
        this.stateField = new JTextField(fieldColumns);
        content.addLine(new JLabel(new StringResource(this.context, stateLabel).toString()), this.stateField);
        this.countryField = new JTextField(countryColumns);
        content.setUseFill(false);
        content.addLine(new JLabel(new StringResource(this.context, countryLabel).toString()), this.countryField);
        // The header shows the localized title, taken from toString, together with the localized
        // description.
        this.header.setText(this.toString(), new StringResource(this.context, description).toString());
        if (tracing) {
            AbstractEvent.dispatchDepth++;
        }
    }

    public int getValidityDays() {
        return this.validityDays.getIntValue();
    }

    public String getCommonName() {
        return this.commonNameField.getText();
    }

    public String getOrganization() {
        return this.organizationField.getText();
    }

    public String getOrganizationalUnit() {
        return this.unitField.getText();
    }

    public String getCity() {
        return this.cityField.getText();
    }

    public String getState() {
        return this.stateField.getText();
    }

    public String getCountry() {
        return this.countryField.getText();
    }

    /**
     * Returns true when the spinner value is positive. Otherwise ComponentVerifier throws, the
     * message is shown in an error notification, focus moves to the failing component and false is
     * returned. The text fields are not checked, so empty names pass.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.isTrue(this.getValidityDays() > 0, this.validityDays, invalidDaysMessage);
        } catch (VerificationException vex) {
            new Notification(this.context, errorTitle, vex.getMessage()).show();
            vex.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return new StringResource(this.context, title).toString();
    }

    /**
     * Copies the literal into a fresh char array; a one-char literal is first XORed with 0xA,
     * while other lengths pass through unchanged. Because the array is new, unscramble can change
     * it in place.
     */
    private static char[] scramble(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 0xA;
        return cs;
    }

    /**
     * XORs each char in place with key[i % 5], so the five key chars repeat (char 5 uses key[0]
     * again). The result is interned, so equal constants share one String instance.
     */
    private static String unscramble(char[] cs) {
        for (int i = 0, len = cs.length; i < len; ++i)
            cs[i] ^= key[i % 5];
        return new String(cs).intern();
    }
}
