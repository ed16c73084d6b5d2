/*
 * Represents a response event with a timeout, a data payload and a FileAttributes2 source. The
 * text constructor converts the text with StringTools.encode and strings[0] and takes its timeout
 * from timeoutFor(context). getText reverses that conversion. accept passes the event only to a
 * ResponseEventHandler2, so any other handler type causes a ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class DataEvent2 extends AbstractTimeoutRequest {
    private final byte[] data;
    private final FileAttributes2 source;
    private static final String[] strings;

    public DataEvent2(ServiceContext context, long timeout, byte[] data, FileAttributes2 source) {
        super(context, timeout);

        // The data and the source must both be non-null; the timeout is not checked.
        Assert.notNull(data);
        this.data = data;
        Assert.notNull(source);
        this.source = source;
    }

    public DataEvent2(ServiceContext context, String text, FileAttributes2 source) {
        // timeoutFor(context) runs before this object exists, so the timeout depends only on the
        // context.
        this(context, timeoutFor(context), StringTools.encode(text, strings[0]), source);
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return StringTools.decode(data, strings[0]);
    }

    public FileAttributes2 getSource() {
        return source;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // getText is called here, so the data is decoded again each time this string is built.
        return strings[2] + timeout +
               strings[3] + getText() +
               strings[4] + source + "";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ResponseEventHandler2)handler).handleResponse(this);
    }

    private static char[] stringToChars(String text) {
        char[] arr = text.toCharArray();
        if( arr.length == 1 ) {
            arr[0] = (char)(arr[0]^39);
        }
        return arr;
    }

    /**
     * Each character is XORed with a key chosen by its index mod 5, and the result is interned.
     */
    private static String decodeString(char[] arr) {
        for(int i=0, len=arr.length; i<len; i++) {
            int c = arr[i];
            switch(i%5) {
                case 0 : c ^= 100; break; 
                case 1 : c ^= 103; break; 
                case 2 : c ^= 30; break; 
                case 3 : c ^= 66; break; 
                default : c ^= 39;
            }
            arr[i] = (char)c;
        }
        return new String(arr).intern();
    }

    static {
        // All five entries are filled before any instance can call getName or getParametersString.
        String[] arr = new String[5];
        arr[0] = decodeString(stringToChars(""));
        arr[1] = decodeString(stringToChars(""));
        arr[2] = decodeString(stringToChars(""));
        arr[3] = decodeString(stringToChars(""));
        arr[4] = decodeString(stringToChars(""));
        strings = arr;
    }
}
