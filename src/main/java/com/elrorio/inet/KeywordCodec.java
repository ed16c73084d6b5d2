package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of an FTP command that begins with its keyword: name, help (the keyword), feature flag and message class
 * are given; reading checks the keyword and leaves the arguments to the subclass. Writes the keyword alone (a
 * command without arguments); a command with arguments writes them too.
 */
public abstract class KeywordCodec implements MessageCodec {

    private final String name;
    private final String charset;
    private final Class messageClass;
    private final boolean feature;

    protected KeywordCodec(String name, String charset, Class messageClass, boolean feature) {
        this.name = name;
        this.charset = charset;
        this.messageClass = messageClass;
        this.feature = feature;
    }

    public String getName() {
        return name;
    }

    public Class getMessageClass() {
        return messageClass;
    }

    public String getHelp() {
        return name;
    }

    public boolean isFeature() {
        return feature;
    }

    public void write(BaseRequest message, OutputStream out) throws IOException {
        Assert.areEqual(message.getClass(), getMessageClass(), name);
        ProtocolIO.writeToken(getName(), charset, false, false, out);
    }

    public BaseRequest read(ServiceContext context, InputStream in) throws IOException {
        String token = ProtocolIO.readToken(in, false, charset);
        if (token == null || !token.equalsIgnoreCase(getName())) {
            return null;
        }
        return readArguments(context, in);
    }

    /** Reads what follows the keyword and makes the message of it. */
    protected abstract BaseRequest readArguments(ServiceContext context, InputStream in) throws IOException;
}
