/*
 * Represents a counted channel message that describes a range: first and last positions, an
 * offset, a length and a payload. The constructor checks offset, length and payload but not first
 * or last. getParametersString lists the count and each field, and hex-formats at most
 * limitLength(payload.length) bytes of the payload, so large payloads are cut short in the text.
 * accept hands the event only to a ChannelEventHandler5.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class RangeEvent extends CountedMessage {
    private final long first;
    private final long last;
    private final long offset;
    private final long length;
    private final byte[] payload;
    private static final String[] strings;

    /**
     * Nothing here ties payload.length to length or requires first to be at most last.
     */
    public RangeEvent(ServiceContext context, long first, long last, long offset, long length, byte[] payload) {
        super(context);

        this.first = first;
        this.last = last;
        // Both range checks use strings[7] as the failure message. offset may be 0, but length
        // must be at least 1.
        Assert.greaterOrEqual(offset, 0L, strings[7]);
        this.offset = offset;
        Assert.greater(length, 0L, strings[7]);
        this.length = length;
        Assert.notNull(payload);
        this.payload = payload;
    }

    public long getFirst() {
        return first;
    }

    public long getLast() {
        return last;
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // The labels are used in the order 3, 2, 6, 1, 5, 4, and each one must stay next to the
        // field it introduces.
        return strings[3] + count +
               strings[2] + first +
               strings[6] + last +
               strings[1] + offset +
               strings[5] + length +
               strings[4] + new HexFormat().format(payload, 0, limitLength(payload.length));
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ChannelEventHandler5)handler).onEvent(this);
    }

    private static char[] stringToChars(String text) {
        char[] arr = text.toCharArray();
        if( arr.length == 1 ) {
            arr[0] = (char)(arr[0]^15);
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
                case 0 : c ^= 34; break; 
                case 1 : c ^= 20; break; 
                case 2 : c ^= 23; break; 
                case 3 : c ^= 81; break; 
                default : c ^= 15;
            }
            arr[i] = (char)c;
        }
        return new String(arr).intern();
    }

    static {
        // All eight entries must be set before the constructor runs, because its checks read
        // strings[7].
        String[] arr = new String[8];
        arr[0] = decodeString(stringToChars(""));
        arr[1] = decodeString(stringToChars(""));
        arr[2] = decodeString(stringToChars(""));
        arr[3] = decodeString(stringToChars(""));
        arr[4] = decodeString(stringToChars(""));
        arr[5] = decodeString(stringToChars(""));
        arr[6] = decodeString(stringToChars(""));
        arr[7] = decodeString(stringToChars(""));
        strings = arr;
    }
}
