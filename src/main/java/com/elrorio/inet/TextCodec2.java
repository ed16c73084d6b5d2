/*
 * Translates a command with a single text argument to and from the protocol stream. write sends
 * the name token, then the CommandEvent2's argument. read expects the same order: it checks the
 * name before reading the argument and builds a CommandEvent2 bound to the given ServiceContext.
 * The name, the help text and the string passed to every ProtocolIO call come from a static table
 * filled once at class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextCodec2 implements MessageCodec {
    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    public String getName() {
        return strings[0];
    }

    public Class getMessageClass() {
        return CommandEvent2.class;
    }

    public String getHelp() {
        return strings[2];
    }

    public boolean isFeature() {
        return true;
    }

    public void write(BaseRequest message, OutputStream outputStream) throws IOException {
        // The cast throws ClassCastException for any BaseRequest that is not a CommandEvent2.
        CommandEvent2 commandEvent = (CommandEvent2) message;
        ProtocolIO.writeToken(getName(), strings[1], false, false, outputStream);
        ProtocolIO.writeToken(commandEvent.getArgument(), strings[1], false, true, outputStream);
    }

    public BaseRequest read(ServiceContext context, InputStream inputStream) throws IOException {
        final String command = ProtocolIO.readToken(inputStream, false, strings[1]);
        // The match ignores case. On any other name the method returns null without reading an
        // argument.
        if (!command.equalsIgnoreCase(getName())) {
            return null;
        }
        // The second flag is true here, as the last flag is for the argument in write, while the
        // name token uses false in both places.
        final String argument = ProtocolIO.readToken(inputStream, true, strings[1]);
        return new CommandEvent2(context, argument);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x41);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        char[] copy = chars;
        for (int i = 0, length = copy.length; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x25;
                    break;
                case 1:
                    mask = 0x15;
                    break;
                case 2:
                    mask = 0x7;
                    break;
                case 3:
                    mask = 0x6b;
                    break;
                default:
                    mask = 0x41;
                    break;
            }
            copy[i] = (char) (copy[i] ^ mask);
        }
        return new String(copy).intern();
    }
}
