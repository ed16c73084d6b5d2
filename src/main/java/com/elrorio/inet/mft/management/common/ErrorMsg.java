/*
 * Manager message that carries an error code and an error text. The code must be non-null. A null
 * text is replaced with an empty string, so getParametersString and the assembler never see null.
 * Both accept methods dispatch by casting the handler to an ErrorMsg-specific interface, so a
 * handler of another type causes a ClassCastException.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ErrorMsg extends ManagerMsg {

    private final String        code;
    private final String        message;

    /**
     * The id and connection go to ManagerMsg; ErrorMsgAssembler.restore calls this with the values
     * it reads from the stream.
     */
    public ErrorMsg(ConnectionContext connection, long id, String code, String message) {
        super(connection, id);
        Assert.notNull(code);
        this.code = code;
        this.message = message != null ? message : "";
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Passes the channel along so the handler can reply on the same connection.
     */
    public void accept(ManagerMsg$MessageHandler handler, MessageChannel channel) throws Exception {
        ((ErrorMsg$ErrorMessageHandler) handler).handle(this, channel);
    }

    public String getName() {
        return labels[3];
    }

    /**
     * Joins labels and values in the order id, code, text, using labels 0, 2 and 1 between them.
     */
    public String getParametersString() {
        return labels[0] + id + labels[2] + code + labels[1] + message;
    }

    protected void accept(EventHandler handler) {
        ((ErrorMsg$Handler) handler).handle(this);
    }

    /**
     * Filled once at class load; index 3 is the name and indexes 0 to 2 are the separators.
     */
    private static final String[] labels;
    static {
        String[] strings = new String[4];
        strings[0] = fromXorChars(toXorChars(""));
        strings[1] = fromXorChars(toXorChars(""));
        strings[2] = fromXorChars(toXorChars(""));
        strings[3] = fromXorChars(toXorChars(""));
        labels = strings;
    }
    /**
     * Returns the characters of s; only a one-character string has its character XORed first.
     */
    private static char[] toXorChars(String s){
        char[] data = s.toCharArray();
        if (data.length == 1) {
            data[0] = (char) (data[0] ^ 39);
        }
        return data;
    }
    /**
     * XORs each character in place with a key chosen by its index modulo 5, and returns the
     * interned result.
     */
    private static String fromXorChars(char[] data){
        for (int i = 0, dataLength = data.length; i < dataLength; i++) {
            char c = data[i];
            int key;
            switch (i % 5) {
                case 0 :
                    key = 23;
                    break;
                case 1 :
                    key = 12;
                    break;
                case 2 :
                    key = 104;
                    break;
                case 3 :
                    key = 92;
                    break;
                default:
                    key = 39;
                    break;
            }
            data[i] = (char) (c ^ key);
        }
        return new String(data).intern();
    }

}
