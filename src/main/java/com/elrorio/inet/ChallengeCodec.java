/*
 * Reads and writes ResponseEvent messages as two tokens through ProtocolIO: the codec name
 * followed by the response text, each passing strings[0] as the shared token argument. It is not a
 * feature codec. read declines input whose first token names another codec.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ChallengeCodec implements MessageCodec {

    private static final String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    public String getName() {
        return strings[1];
    }

    public Class getMessageClass() {
        return ResponseEvent.class;
    }

    public String getHelp() {
        return strings[2];
    }

    public boolean isFeature() {
        return false;
    }

    public void write(BaseRequest message,
        OutputStream out) throws IOException {

        ResponseEvent response = (ResponseEvent)message;
        
        // Only the text token passes true as the final flag; the name token passes false.
        ProtocolIO.writeToken(getName(), strings[0], false, false, out);

        ProtocolIO.writeToken(response.getText(), strings[0], false, true, out);
    }

    public BaseRequest read(ServiceContext context,
        InputStream in) throws IOException {

        // The name check ignores case. On a mismatch the first token has already been consumed
        // from the stream and null is returned rather than an exception.
        if (!ProtocolIO.readToken(in, false, strings[0]).equalsIgnoreCase(getName())) {

            return null;
        }

        String text = ProtocolIO.readToken(in, true, strings[0]);

        return new ResponseEvent(context, text);
    }
    /**
     * Supplies the constant strings. A single character is XOR-ed with 38, then decode XORs every
     * character with a value picked by its index modulo 5.
     */
    private static char[] toChars(String s){char[] x=s.toCharArray();if(x.length==1){x[0]^=38;}return x;}
    private static String decode(char[] x) {
        for(int i=0, j=(x=x).length; i < j; i++)
            x[i] = (char)(x[i] ^ ((i%5)==0?62:((i%5)==1?109:((i%5)==2?59:((i%5)==3?110:38)))));
        return (new String(x)).intern();
    }
}
