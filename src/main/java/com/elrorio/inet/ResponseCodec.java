/*
 * Reads and writes MessageEvent messages as the codec name followed by the text, passing
 * strings[1] to every ProtocolIO call. It reports itself as a feature codec, and read returns null
 * when the first token names another codec.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ResponseCodec implements MessageCodec {

    private static final String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    public String getName() {
        return strings[2];
    }

    public Class getMessageClass() {
        return MessageEvent.class;
    }

    public String getHelp() {
        return strings[0];
    }

    public boolean isFeature() {

        return true;
    }

    public void write(BaseRequest message,
        OutputStream out) throws IOException {

        MessageEvent response = (MessageEvent)message;
        
        ProtocolIO.writeToken(getName(), strings[1], false, false, out);

        // Only the text token passes true as the final flag.
        ProtocolIO.writeToken(response.getText(), strings[1], false, true, out);
    }

    public BaseRequest read(ServiceContext context,
        InputStream in) throws IOException {

        // The name check ignores case; on a mismatch the first token is already consumed and null
        // is returned.
        if (!ProtocolIO.readToken(in, false, strings[1]).equalsIgnoreCase(getName())) {
            return null;
        }

        String text = ProtocolIO.readToken(in, true, strings[1]);

        return new MessageEvent(context, text);
    }
    /**
     * Supplies the constant strings. A single character is XOR-ed with 52, then decode XORs every
     * character with a value picked by its index modulo 5.
     */
    private static char[] toChars(String s){char[] x=s.toCharArray();if(x.length==1){x[0]^=52;}return x;}
    private static String decode(char[] x) {
        for(int i=0, j=(x=x).length; i < j; i++)
            x[i] = (char)(x[i] ^ ((i%5)==0?11:((i%5)==1?61:((i%5)==2?125:((i%5)==3?37:52)))));
        return (new String(x)).intern();
    }
}
