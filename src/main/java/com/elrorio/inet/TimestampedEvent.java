/*
 * Represents a request event that carries a non-null Date and a label checked by
 * Assert.isValidString. formatDate picks between two public patterns based on the millisecond part
 * of the time, and getParametersString includes that formatted date and the label. accept
 * dispatches only to a TimestampedEventListener.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimestampedEvent extends BaseRequest {
    public static final String SECONDS_FORMAT;
    public static final String MILLIS_FORMAT;
    private final Date date;
    private final String label;
    private static final String[] strings;

    public TimestampedEvent(ServiceContext context, Date date, String label) {
        super(context);

        Assert.notNull(date);
        this.date = date;
        Assert.isValidString(label);
        this.label = label;
    }

    public Date getDate() {
        return date;
    }

    public String formatDate() {
        // A time with no millisecond part uses SECONDS_FORMAT, anything else uses MILLIS_FORMAT.
        // For example, 2000 ms gives 0 and the seconds pattern, while 1500 ms gives 500 and the
        // millisecond pattern. A negative time such as -1500 gives -500, so it also takes the
        // millisecond pattern. A new formatter is built on each call, so no formatter is shared
        // between threads.
        SimpleDateFormat format = (date.getTime() % 1000L == 0L) ? new SimpleDateFormat(SECONDS_FORMAT) : new SimpleDateFormat(MILLIS_FORMAT);
        return format.format(date);
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        return strings[1] + formatDate() + strings[0] + label;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((TimestampedEventListener) handler).onEvent(this);
    }

    private static char[] stringToChars(String text) {
        char[] arr = text.toCharArray();
        if( arr.length == 1 ) {
            arr[0] = (char)(arr[0]^59);
        }
        return arr;
    }

    /**
     * Each character is XORed with one of five keys chosen by its index mod 5, and the result is
     * interned.
     */
    private static String decodeString(char[] arr) {
        for(int i=0, len=arr.length; i<len; i++) {
            int c = arr[i];
            switch(i%5) {
                case 0 : c ^= 70; break; 
                case 1 : c ^= 106; break; 
                case 2 : c ^= 34; break; 
                case 3 : c ^= 64; break; 
                default : c ^= 59;
            }
            arr[i] = (char)c;
        }
        return new String(arr).intern();
    }

    static {
        // Both format patterns are set here when the class loads, before formatDate can run.
        MILLIS_FORMAT = decodeString(stringToChars(""));
        SECONDS_FORMAT = decodeString(stringToChars(""));
        String[] arr = new String[3];
        arr[0] = decodeString(stringToChars(""));
        arr[1] = decodeString(stringToChars(""));
        arr[2] = decodeString(stringToChars(""));
        strings = arr;
    }
}
