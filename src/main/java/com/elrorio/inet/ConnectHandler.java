package com.elrorio.inet;

import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConnectHandler extends AbstractConnectionHandler {

    private final Logger logger;

    public ConnectHandler(long timeout) {
        super(timeout);
        logger = Logger.getLogger(messages[3]);
    }

    public void handle(DispatchEvent event) {
        ServiceContext context = event.getContext();
        try {
            context.getConnection().setTimeout(timeout);
            readRequest(context);
            prepareResponse(context);
            handleSession(context);
            event.setHandled();
        } catch (SecurityException e) {
            context.disconnect();
        } catch (Throwable e) {
            logFailure(e);
            context.disconnect();
        }
    }

    // Collects lines until one starts with the marker; that line is the version, the ones before it the user text.
    private void readRequest(ServiceContext context) throws IOException {
        Buffer buffer = new Buffer(100);
        InputStream in = context.getConnection().getInputStream();
        StringBuffer b = new StringBuffer();
        while (true) {
            buffer.reset();
            if (IOTools.readSequence(in, buffer, delimiter, true) < 0) {
                throw new EOFException();
            }
            if (buffer.startsWith(marker)) {
                consumeMarker(buffer);
                break;
            }
            b.append(new String(buffer.getBuffer(), 0, buffer.getLength(), messages[0]));
        }
        VersionedName version = new VersionedName(new String(buffer.getBuffer(), 0,
                buffer.getLength(), messages[1]));
        new CommandResultEvent(context, version).fireHandlers();
        SessionAttributes2.setUser(context, b.toString());
        SessionAttributes2.setSecondary(context, version);
    }

    private void prepareResponse(ServiceContext context) throws IOException {
        new Buffer(100);
    }

    private void logFailure(Throwable e) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, messages[2], e);
    }

    private static final String[] messages = {
            decodeXorText(toXorChars("")),
            decodeXorText(toXorChars("")),
            decodeXorText(toXorChars("")),
            decodeXorText(toXorChars(""))
    };

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 56;
        }
        return chars;
    }

    private static String decodeXorText(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 89;
                    break;
                case 1:
                    mask = 126;
                    break;
                case 2:
                    mask = 35;
                    break;
                case 3:
                    mask = 40;
                    break;
                default:
                    mask = 56;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }
}
