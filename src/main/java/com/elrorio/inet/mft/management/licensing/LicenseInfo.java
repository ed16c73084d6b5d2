/*
 * Property-bag record of license fields, with typed getters and setters that store each value as a
 * string under a fixed decoded key. Customer name, product and email pass through
 * Assert.isValidString before they are stored. Company and expiry date are optional: null is
 * stored as sentinel text and read back as null, and dates are formatted and parsed with
 * DATE_PATTERN. The public static licenseCheckFlag is read by both command-line tools, and
 * LicenseFileCreator also sets it.
 */
package com.elrorio.inet.mft.management.licensing;

import com.elrorio.PropertyBag;
import com.elrorio.util.Assert;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LicenseInfo extends PropertyBag {

    /**
     * These five strings are property keys, not values; setter parameters with the same names
     * shadow them, hence the LicenseInfo qualifier in the setters.
     */
    private static final String customerName = xorToString(toXorCharArray(""));
    private static final String productName = xorToString(toXorCharArray(""));
    private static final String expiryDate = xorToString(toXorCharArray(""));
    private static final String company = xorToString(toXorCharArray(""));
    private static final String email = xorToString(toXorCharArray(""));
    private static final String EMPTY_VALUE = xorToString(toXorCharArray(""));
    private static final String DATE_PATTERN = xorToString(toXorCharArray(""));
    private static final String EMPTY_DATE_TEXT = xorToString(toXorCharArray(""));
    public static boolean licenseCheckFlag = false;

    /**
     * The setters run in this order, so an invalid customer name fails before any later field is
     * stored.
     */
    public LicenseInfo(String customerName, String product, String email, final String company, final Date expiryDate) {
        setCustomerName(customerName);
        setProductName(product);
        setEmail(email);
        setCompany(company);
        setExpiryDate(expiryDate);
    }

    /**
     * Copies values through the PropertyBag constructor; the setters and their checks are not run.
     */
    public LicenseInfo(final PropertyBag source) {
        super(source);
    }

    public LicenseInfo() {
    }

    public String getCustomerName() {
        return (String) getValue(customerName);
    }

    public void setCustomerName(final String customerName) {
        Assert.isValidString(customerName);
        setValue(LicenseInfo.customerName, customerName);
    }

    public String getProductName() {
        return (String) getValue(productName);
    }

    public void setProductName(final String productName) {
        Assert.isValidString(productName);
        setValue(LicenseInfo.productName, productName);
    }

    public String getEmail() {
        return (String) getValue(email);
    }

    public void setEmail(final String email) {
        Assert.isValidString(email);
        setValue(LicenseInfo.email, email);
    }

    public String getCompany() {
        String value = (String) getValue(company);
        // A missing key and the stored sentinel both read as null, so setCompany(null) followed by
        // getCompany() returns null.
        if (value == null || EMPTY_VALUE.equals(value)) {
            value = null;
        }
        return value;
    }

    public void setCompany(final String company) {
        // Null and the sentinel itself both store EMPTY_VALUE, so the key is always set after this
        // call.
        setValue(LicenseInfo.company, company != null && !EMPTY_VALUE.equals(company) ? company : EMPTY_VALUE);
    }

    public Date getExpiryDate() {
        String value = (String) getValue(expiryDate);
        Date result = null;
        try {
            // A missing key, the empty-date sentinel and unparsable text all give null, so a
            // caller cannot tell a bad stored date from no expiry.
            if (value != null && !EMPTY_DATE_TEXT.equals(value)) {
                SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
                result = format.parse(value);
            }
        } catch (final ParseException e) {
            // an unparsable date is treated as no expiry date
        }
        return result;
    }

    public void setExpiryDate(final Date value) {
        String formattedDate;
        if (value != null) {
            SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
            // Formatting keeps only the fields in DATE_PATTERN, so getExpiryDate returns the date
            // at that precision, not the original instant.
            formattedDate = format.format(value);
        } else {
            formattedDate = EMPTY_DATE_TEXT;
        }
        setValue(expiryDate, formattedDate);
    }

    // Applies the single-character mask used by the encoded string literals.
    private static char[] toXorCharArray(final String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            // The net mask for a one-character input is 79 ^ 16 = 95, since xorToString applies
            // the position-0 key afterwards.
            chars[0] = (char) (chars[0] ^ 79);
        }
        return chars;
    }

    // Decodes an XOR-masked string literal with a five-value rotating key.
    private static String xorToString(final char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] = (char) (chars[i] ^ getKey(i));
        }
        return new String(chars).intern();
    }

    private static int getKey(int i) {
        switch (i % 5) {
            case 0:
                return 16;
            case 1:
                return 74;
            case 2:
                return 34;
            case 3:
                return 61;
            default:
                return 79;
        }
    }    
}
