/*
 * Message carrying a numeric type plus a name and value held as bytes. The String constructor and
 * the string getters convert through StringTools with strings[0] as the encoding argument, so both
 * directions use the same conversion. Handlers receive it through
 * ResponseEventHandler3.handleResponse, and getParametersString renders count, type, name and
 * value.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class ParameterEvent extends CountedMessage {

    /**
     * Codes run from 1 to 15; the constructor stores type without checking it against them.
     */
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;

    private final int type;
    private final byte[] nameBytes;
    private final byte[] valueBytes;

    private static final String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    /**
     * Assert rejects null arrays. The arrays are kept by reference, so later changes made by the
     * caller show through the getters.
     */
    public ParameterEvent(ServiceContext context, int type,
        byte[] nameBytes, byte[] valueBytes) {

        super(context);

        this.type = type;

        Assert.notNull(nameBytes);
        this.nameBytes = nameBytes;                
        
        Assert.notNull(valueBytes);   
        this.valueBytes = valueBytes;
    }

    public ParameterEvent(ServiceContext context,
        int type, String name, String value) {
        // Encodes both strings with strings[0] and delegates, so only the byte arrays are stored.
        this(context, type, StringTools.encode(name, strings[0]), StringTools.encode(value, strings[0]));
    }

    public int getType() {
        return type;
    }

    public byte[] getNameBytes() {
        return nameBytes;
    }

    /**
     * Decodes again on every call; nothing is cached.
     */
    public String getNameString() {
        return StringTools.decode(nameBytes, strings[0]);
    }

    public byte[] getValueBytes() {
        return valueBytes;
    }    
        
    public String getValueString() {
        return StringTools.decode(valueBytes, strings[0]);
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // Joins the inherited count, the type, the decoded name and the decoded value with the
        // constant separators, in that order.
        return strings[5] + count + strings[2] +
            type + strings[4] + getNameString() + strings[3] +
            getValueString();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ResponseEventHandler3)handler).handleResponse(this);
    }
    private static char[] toChars(String s){char[] x=s.toCharArray();if(x.length==1){x[0]^=71;}return x;}
    private static String decode(char[] x) {
        for(int i=0, j=(x=x).length; i < j; i++)
            x[i] = (char)(x[i] ^ ((i%5)==0?58:((i%5)==1?2:((i%5)==2?57:((i%5)==3?93:71)))));
        return (new String(x)).intern();
    }
}
