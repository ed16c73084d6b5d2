/*
 * Request that records a date and a description for logging. Its date text uses a shorter pattern
 * for whole-second times and a pattern with milliseconds otherwise. accept passes the event to a
 * LogEventListener.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class LogEvent extends BaseRequest {

    /**
     * Pattern used when the time falls exactly on a second.
     */
    public static final String TIMESTAMP_FORMAT = xorDecode(toXorChars(""));

    /**
     * Pattern used when the time has a millisecond part.
     */
    public static final String MILLIS_FORMAT = xorDecode(toXorChars(""));

    private final Date date;

    private final String description;

    public LogEvent(ServiceContext context, Date date, String description) {
        super(context);

        Assert.notNull(date);
        // Date is mutable and stored by reference, so later changes by the caller show up in
        // getDate and in the formatted text.
        this.date = date;
        Assert.isValidString(description);
        this.description = description;
    }

    public Date getDate() {
        return date;
    }

    public String getFormattedDate() {
        // Example: a time of 2000 ms leaves remainder 0 and uses TIMESTAMP_FORMAT, while 1500 ms
        // leaves 500 and uses MILLIS_FORMAT.
        String format = date.getTime() % 1000 == 0 ? TIMESTAMP_FORMAT : MILLIS_FORMAT;
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // callers; it uses the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        return strings[2] + getFormattedDate() + strings[1] + description;
    }

    /**
     * A handler that does not implement LogEventListener causes a ClassCastException here.
     */
    protected void accept(EventHandler handler) {
        ((LogEventListener) handler).handleEvent(this);
    }

    /**
     * Changes only a one-character input, by XOR with a fixed character.
     */
    private static char[] toXorChars(String xorEncoded3) {
        char[] xorChars5 = xorEncoded3.toCharArray();
        if (xorChars5.length == 1) {
            xorChars5[0] ^= '\024';
        }
        return xorChars5;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5, then interns the result.
     */
    private static String xorDecode(char[] xorChars) {
        char[] decoded = xorChars;
        int keyValue2;
        for (int i = 0, len = decoded.length; i < len; i++) {
            keyValue2 = 20;
            switch (i % 5) {
                case 0:
                    keyValue2 = 68;
                    break;
                case 1:
                    keyValue2 = 125;
                    break;
                case 2:
                    keyValue2 = 64;
                    break;
                case 3:
                    keyValue2 = 69;
                    break;
            }
            decoded[i] = (char) (decoded[i] ^ keyValue2);
        }
        return new String(decoded).intern();
    }

    /**
     * Index 0 is the name, and indexes 1 and 2 are labels in the parameter text.
     */
    private static final String[] strings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};
}
