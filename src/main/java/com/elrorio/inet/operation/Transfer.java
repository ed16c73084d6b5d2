package com.elrorio.inet.operation;

import com.elrorio.inet.message.FileTransferClient;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public final class Transfer extends Operation {
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALTERNATE = 1;
    private final String path;
    private final long offset;
    private final long length;
    private final int mode;
    private static final String rangeErrorPrefix = xorDecode(toXorChars(""));
    
    
    public Transfer(FileTransferClient target, String path, int mode, long offset, long length) {
        super(target);
        Assert.notNull(path);
        Assert.inRangeInclusive(mode, 0L, 1L, rangeErrorPrefix + mode);
        this.path = path;
        this.offset = offset;
        this.length = length;
        this.mode = mode;
        if (Operation.counter != 0) {
            AbstractEvent.dispatchDepth++;
        }
    }
    
    public String getPath() {
        return this.path;
    }
    
    public long getOffset() {
        return this.offset;
    }
    
    public long getLength() {
        return this.length;
    }
    
    public int getMode() {
        return this.mode;
    }
    
    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }
    
    
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4c;
        }
        return chars;
    }
    
    
    // Undoes the XOR encoding of stored strings with a five-value rotating key
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        
        return (new String(chars)).intern();
    }
}
