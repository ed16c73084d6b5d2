/*
 * Protocol task that sends one request and checks the reply. execute builds an FtpRequestMessage
 * from the configured user, the target, defaultPath and an empty byte array, then sends it on
 * channel. It then reads the response and checks it with the inherited readResponse and
 * checkResponse, which can throw. clone goes through the copy constructor, so copying state is
 * handled by AbstractProtocolTask.
 */
package com.elrorio.inet;

public class SendRequestTask extends AbstractProtocolTask {
    /**
     * Path placed in every request this task builds; decoded once at class load.
     */
    public static final String defaultPath = decrypt(toKeyedChars(""));

    public SendRequestTask() {
    }

    public SendRequestTask(SendRequestTask source) {
        super(source);
    }

    @Override
    public Object clone() {
        return new SendRequestTask(this);
    }

    @Override
    protected void execute() throws Exception {
        Message request = buildRequest();

        channel.sendMessage(request);

        // The response is read only after the request has been sent on the same channel.
        Message response = readResponse();
        checkResponse(response);
    }

    private Message buildRequest() {
        return new FtpRequestMessage(settings.getUser(), target, defaultPath, new byte[0]);
    }

    private static char[] toKeyedChars(String s) {
        char[] value = s.toCharArray();
        if (value.length == 1) {
            // Only a one-char input is XORed here before decrypt.
            value[0] ^= 11;
        }
        return value;
    }

    // XOR-decodes the char array with a five-byte repeating key.
    private static String decrypt(char[] value) {
        int length = value.length;

        for (int j = 0; j < length; j++) {
            int key = switch (j % 5) {
                case 0 -> 82;
                case 1 -> 1;
                case 2 -> 35;
                case 3 -> 63;
                default -> 11;
            };

            // Each char is XORed in place with the key for its index mod 5.
            value[j] = (char) (value[j] ^ key);
            length = value.length;
        }

        return new String(value).intern();
    }
}
