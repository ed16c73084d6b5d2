/*
 * Text codec for SimpleCommand, a command that consists of its name token alone and is flagged as
 * a feature. write checks the message's exact class and then emits the name. read consumes one
 * token and returns a new SimpleCommand only when that token equals the name, ignoring case;
 * otherwise it returns null.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SimpleCommandCodec implements MessageCodec {
    private static final String[] messages;

    public String getName() {
        return messages[3];
    }

    public Class getMessageClass() {
        return SimpleCommand.class;
    }

    public String getHelp() {
        return messages[2];
    }

    public boolean isFeature() {
        return true;
    }

    public void write(BaseRequest msg, OutputStream out) throws IOException {
        // The classes must be exactly equal, so a subclass of SimpleCommand is rejected as well.
        Assert.areEqual(msg.getClass(), this.getMessageClass(), messages[1]);
        // The command carries no arguments, so the name is its whole encoding.
        ProtocolIO.writeToken(this.getName(), messages[0], false, false, out);
    }

    public BaseRequest read(ServiceContext source, InputStream in) throws IOException {
        String token = ProtocolIO.readToken(in, false, messages[0]);
        // A name in any letter case yields a command bound to source; any other token yields null,
        // and that token has already been consumed from the stream.
        return !token.equalsIgnoreCase(this.getName()) ? null : new SimpleCommand(source);
    }

    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (1 == chars.length) {
            int first = chars[0];
            chars[0] = (char)(first ^ 49);
        }

        return chars;
    }

    // XOR-decodes an embedded string constant with a five-byte key.
    private static String decodeString(char[] chars) {
        // The same five-value key cycle by i % 5, so the sixth character reuses the first key
        // value.
        for (int i = 0; chars.length > i; i++) {
            int current = chars[i];
            int sourceId = i % 5;
            int keySeed;
            switch (sourceId) {
                case 0:
                    keySeed = 17;
                    break;
                case 1:
                    keySeed = 124;
                    break;
                case 2:
                    keySeed = 34;
                    break;
                case 3:
                    keySeed = 49;
                    break;
                default:
                    keySeed = 49;
            }

            chars[i] = (char)(current ^ keySeed);
        }

        return (new String(chars)).intern();
    }

    static {
        // Four labels: index 3 is the command name, 2 the help text, 1 the message passed to
        // Assert.areEqual, and 0 the argument shared by the token read and write calls.
        messages = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
    }
}
