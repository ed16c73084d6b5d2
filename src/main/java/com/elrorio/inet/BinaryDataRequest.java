/*
 * A dispatchable request that carries an integer mode and two byte payloads, along with the
 * inherited long value. Payloads can be given as bytes or as strings. Strings are encoded through
 * StringTools with labels[4], and the string getters decode with the same label. Handlers receive
 * the request through accept, which requires them to implement BinaryDataRequestListener.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class BinaryDataRequest extends AbstractTimeoutRequest {

    /**
     * Values 0 to 8 for mode; the constructors accept any int and do not check it against these
     * constants.
     */
    public final static int TYPE_0 = 0;
    public final static int TYPE_1 = 1;
    public final static int TYPE_2 = 2;
    public final static int TYPE_3 = 3;
    public final static int TYPE_4 = 4;
    public final static int TYPE_5 = 5;
    public final static int TYPE_6 = 6;
    public final static int TYPE_7 = 7;
    public final static int TYPE_8 = 8;

    private final int mode;
    private final byte[] data;
    private final byte[] secondaryData;
    private static final String[] labels = {fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};

    /**
     * Both arrays must be non-null and are stored as given. Later changes by the caller therefore
     * show through getData and getSecondaryData.
     */
    public BinaryDataRequest(ServiceContext context, long timeout, int mode,
                             byte[] data, byte[] secondaryData) {
        super(context, timeout);
        this.mode = mode;
        Assert.notNull(data);
        this.data = data;
        Assert.notNull(secondaryData);
        this.secondaryData = secondaryData;
    }

    public BinaryDataRequest(ServiceContext context, long timeout, int mode,
                             String data, String secondaryData) {
        this(context, timeout, mode, StringTools.encode(data, labels[4]),
                StringTools.encode(secondaryData, labels[4]));
    }

    public int getMode() {
        return mode;
    }

    public byte[] getData() {
        return data;
    }

    public String getDataString() {
        return StringTools.decode(data, labels[4]);
    }

    public byte[] getSecondaryData() {
        return secondaryData;
    }

    public String getSecondaryDataString() {
        return StringTools.decode(secondaryData, labels[4]);
    }

    public String getName() {
        return labels[5];
    }

    /**
     * Built from the inherited timeout, the mode and both payloads decoded back to text, each
     * after its own caption. The decoding runs again on every call.
     */
    public String getParametersString() {
        final StringBuffer buffer = new StringBuffer();
        buffer.append(labels[2]).append(timeout);
        buffer.append(labels[3]).append(mode);
        buffer.append(labels[0]).append(getDataString());
        buffer.append(labels[1]).append(getSecondaryDataString());
        return buffer.toString();
    }

    /**
     * A handler that is not a BinaryDataRequestListener fails here with ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((BinaryDataRequestListener) eventHandler).handleEvent(this);
    }

    private static char[] toXorChars(final String value) {
        final char[] result = value.toCharArray();
        // For a one-character input, XORs that character with 1 before the rotating pass.
        if (result.length == 1) result[0] ^= 1;
        return result;
    }

    // Unmasks a string constant with a rotating XOR key.
    private static String fromXorChars(final char[] string) {
        final char[] buffer = string;
        for (int i = 0, length; (length = string.length) > i; ++i) {
            // The key cycles every five positions: 66, 113, 52, 40, 1, then back to 66 at index 5.
            buffer[i] ^= (i % 5) == 0 ? 66 : (i % 5) == 1 ? 113 : (i % 5) == 2 ? 52 : (i % 5) == 3 ? 40 : 1;
        }
        return new String(buffer).intern();
    }

}
