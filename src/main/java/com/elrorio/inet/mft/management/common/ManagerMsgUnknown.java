/*
 * Represents a received message whose type code had no registered assembler. It keeps the raw type
 * code and its own copy of the body bytes. Its name is the type number in decimal. Its parameter
 * string shows the id and a hex dump of at most MAX_RAW_DATA_SIZE bytes.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class ManagerMsgUnknown extends ManagerMsg {

    private final int type;

    private final byte[] data;
    private static final String[] labels = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public ManagerMsgUnknown(ConnectionContext context, long id, int type, byte[] data, int offset, int length) {
        super(context, id);
        this.type = type;
        // Copies the slice so the message keeps its bytes after MessageChannel reuses its incoming
        // buffer; offset plus length must stay within data.
        this.data = new byte[length];
        System.arraycopy(data, offset, this.data, 0, this.data.length);
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the internal array itself, so changes made by the caller are seen by this message.
     */
    public byte[] getData() {
        return data;
    }

    @Override
    public String getName() {
        return Integer.toString(type);
    }

    @Override
    public String getParametersString() {
        // A 300-byte body shows only its first 100 bytes in hex.
        return labels[0] + id + labels[1] + HexFormat.formatData(data, 0, adjustSize(data.length));
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ManagerMsgUnknown$Handler)eventHandler).handle(this);
    }

    // Decodes an obfuscated string literal.
    private static String xorDecode(char[] chars){
        // Each char is XORed with one of five keys selected by index mod 5; the result is
        // interned.
        int i = 0;
        int len = chars.length;
        while(i < len){
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] ^= key;
            i++;
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 0x17;
        }
        return chars;
    }

}
