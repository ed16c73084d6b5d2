/*
 * Base task for one protocol exchange over an EncryptedConnection. It holds the client
 * configuration, the target name and the channel, which the copy constructor passes on to clones.
 * onStart resets the outcome and registers three reply message types on the channel. Subclasses
 * then read replies with readResponse, which collects banner text into the description, and judge
 * them with checkResponse. onError records a failure, and onDone marks success only when no
 * failure was recorded.
 */
package com.elrorio.inet;

import com.elrorio.inet.config.ClientConfig;
import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

public abstract class AbstractProtocolTask extends AbstractTask implements TransferJob {

    protected ClientConfig settings;
    protected String target;
    protected EncryptedConnection channel;
    /**
     * Written only by onStart and onDone; isActive reports it.
     */
    protected boolean succeeded;
    /**
     * Banner text appended by readResponse; onStart resets it to empty.
     */
    protected String messages2;
    /**
     * Set by onError and cleared by onStart; a non-null value at onDone means the run failed.
     */
    protected Throwable error;

    private static final String[] strings;

    static {
        String[] s = new String[2];
        s[0] = decrypt(toKeyedChars(""));
        s[1] = decrypt(toKeyedChars(""));
        strings = s;
    }

    protected AbstractProtocolTask() {
    }

    /**
     * Copies only the configuration, the target and the channel reference. Outcome fields start
     * fresh, so a clone shares the same channel object.
     */
    protected AbstractProtocolTask(AbstractProtocolTask other) {
        this.settings = other.settings;
        this.target = other.target;
        this.channel = other.channel;
    }

    public ClientConfig getKind() {
        return settings;
    }

    public void setKind(ClientConfig settings) {
        this.settings = settings;
    }

    public String getName2() {
        return target;
    }

    public void setName(String target) {
        // Assert.isValidString is applied to the target before it is stored.
        Assert.isValidString(target);
        this.target = target;
    }

    public EncryptedConnection getOptions() {
        return channel;
    }

    public void setOptions(EncryptedConnection channel) {
        Assert.notNull(channel);
        this.channel = channel;
    }

    public boolean isActive() {
        return succeeded;
    }

    /**
     * True only when configuration, target and channel are all set; validateState uses it as its
     * precondition.
     */
    public boolean isPaused() {
        return settings != null && target != null && channel != null;
    }

    public String getDescription() {
        return messages2;
    }

    public Throwable getError() {
        return error;
    }

    @Override
    public abstract Object clone();

    protected void validateState() {
        Assert.isValidState(isPaused(), strings[0]);
    }

    @Override
    protected void onStart() {
        super.onStart();
        succeeded = false;
        messages2 = "";

        // Maps codes 51, 52 and 53 to the error, ok and banner classes that readResponse and
        // checkResponse test for. This needs a non-null channel, so setOptions must be called
        // before the task starts.
        channel.registerMessage(51, ErrorMessage.class);
        channel.registerMessage(52, OkMessage.class);
        channel.registerMessage(53, BannerMessage.class);

        this.error = null;
    }

    @Override
    protected void onDone() {
        super.onDone();

        // Example: a run in which onError was never called ends with succeeded true.
        succeeded = error == null;
    }

    @Override
    protected void onError(Throwable error) {
        this.error = error;
    }

    /**
     * Loops until it gets a message that is non-null and not a banner. Each banner's text is
     * appended to the description along the way. For example, the sequence banner, null, ok
     * returns the ok message, and the description then holds the banner's text.
     */
    protected Message readResponse() throws IOException {
        Message response;
        while (true) {
            response = channel.readMessage();
            if (response instanceof BannerMessage) {
                messages2 += ((BannerMessage) response).getMessage();
            }
            if (response != null && !(response instanceof BannerMessage)) break;
        }
        return response;
    }

    /**
     * Returns quietly for an ok reply and throws PartialAuthenticationException built from an
     * error reply. Any other reply, null included, throws ConnectionException2 with strings[1]
     * followed by the reply's string form.
     */
    protected void checkResponse(Message response) throws ConnectionException2 {
        if (response instanceof OkMessage) {
            return;
        }
        if (response instanceof ErrorMessage) {
            throw new PartialAuthenticationException((ErrorMessage) response);
        }
        throw new ConnectionException2(strings[1] + response);
    }

    /**
     * Only a one-character input is altered, by XOR with 75; decrypt then applies the positional
     * keys.
     */
    private static char[] toKeyedChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 75);
        }
        return chars;
    }

    // Undoes the XOR encoding of the string constants with a repeating five-value key.
    private static String decrypt(char[] encrypted) {
        int n = encrypted.length;
        for (int i = 0; i < n; ++i) {
            char c = encrypted[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 75;
                    break;
            }
            encrypted[i] = (char) (c ^ key);
        }
        return new String(encrypted).intern();
    }
}
