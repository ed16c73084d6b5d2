/*
 * Runs a request and prompt exchange over the inherited channel. onStart registers PromptSet for
 * message code 0x3c, and execute sends the initial request and then reads replies in a loop. Each
 * PromptSet is answered through the subclass's respond method and sent back. The first reply of
 * any other type goes to checkResponse and ends the task, and the loop also stops after a reply is
 * sent once the canceled flag is set.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class AbstractCommandTask extends AbstractProtocolTask {

    public static final String MARKER;

    protected static final String TERMINATOR;

    private static final String strings;

    static {
        strings = decode(toChars(""));
        MARKER = decode(toChars(""));
        TERMINATOR = decode(toChars(""));
    }

    protected AbstractCommandTask() {
    }

    protected AbstractCommandTask(AbstractCommandTask task) {
        super(task);
    }

    protected void onStart() {
        super.onStart();
        // Registered at start so that replies with code 0x3c can come back as PromptSet, the type
        // execute tests for to keep looping.
        channel.registerMessage(0x3c, PromptSet.class);
    }

    protected void execute() throws Exception {
        Message request = this.buildInitialRequest();
        channel.sendMessage(request);
        // A do/while loop, so the cancel flag is only tested after a reply has been sent, and at
        // least one response is always read.
        do {
            Message response = this.readResponse();
            if (!(response instanceof PromptSet)) {
                this.checkResponse(response);
                return;
            }
            PromptSet prs = (PromptSet) response;
            Message result = this.respond(prs);
            channel.sendMessage(result);
        } while (canceled.isFalse());
    }

    protected abstract Message respond(PromptSet promptset)
            throws IOException;

    protected Message buildInitialRequest() throws IOException {
        // The payload is two empty byte arrays encoded back to back by ByteArrayCodec; the request
        // also carries the configured user, the target and MARKER.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ByteArrayCodec.encode(new byte[0], buffer);
        ByteArrayCodec.encode(new byte[0], buffer);
        return new FtpRequestMessage(this.settings.getUser(), this.target, MARKER, buffer.toByteArray());
    }

    protected void checkResponse2(Message response)
            throws ConnectionException2 {
        // A PromptSet counts as success here. Any other reply, null included, raises
        // ConnectionException2 with the reply's text appended to the message.
        if (response instanceof PromptSet) {
            return;
        }
        throw new ConnectionException2(strings + response);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\003';
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int i = 0;
        for (int len = chars.length; i < len; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> '\n';
                case 1 -> 'b';
                case 2 -> '\030';
                case 3 -> '\037';
                default -> '\003';
            };
        }

        return new String(chars).intern();
    }
}
