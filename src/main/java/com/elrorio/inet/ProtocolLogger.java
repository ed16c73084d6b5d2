/*
 * Logger that writes fixed protocol lines (start, stop, blank, failure) and prefixed lines for
 * requests, responses, sent, received and pending messages. The prefixed lines are written only
 * when the configured level compares at or below INFO. All labels live in a static array filled
 * once during class initialization, and each method picks its label by a fixed index.
 */
package com.elrorio.inet;

import com.elrorio.util.Logger;

import java.io.PrintStream;

public class ProtocolLogger extends Logger {
    private static final String[] messages;

    public ProtocolLogger(Level lvl, PrintStream out) {
        super(lvl, out);
    }

    public void logStart() {
        this.info(messages[3]);
    }

    public ProtocolLogger(PrintStream out) {
        super(out);
    }

    public void logStop() {
        this.info(messages[1]);
    }

    public void logBlank() {
        this.info(messages[7]);
    }

    public void logRequest(AlgorithmNegotiation request) {
        // Checking the level first avoids building the concatenated string, and calling
        // request.toString, when nothing would be logged.
        if (this.getLevel().compareTo(Level.INFO) <= 0) {
            this.info(messages[0] + request);
        }
    }

    public void logResponse(TextEntry response) {
        if (this.getLevel().compareTo(Level.INFO) <= 0) {
            this.info(messages[5] + response);
        }
    }

    public void logSent(TextEntry sent) {
        if (this.getLevel().compareTo(Level.INFO) <= 0) {
            this.info(messages[2] + sent);
        }
    }

    public void logReceived(Message received) {
        if (this.getLevel().compareTo(Level.INFO) <= 0) {
            this.info(messages[4] + received);
        }
    }

    public void logPending(Message pending) {
        if (this.getLevel().compareTo(Level.INFO) <= 0) {
            this.info(messages[6] + pending);
        }
    }

    public void logFailure(Throwable cause) {
        // Logged at error level without a level check; cause must be non-null or toString throws
        // NullPointerException.
        this.error(messages[8] + cause.toString());
    }

    /**
     * Returns the input's characters unchanged, except that a one-character input is XORed with
     * the same value the key uses at its fifth position.
     */
    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (1 == chars.length) {
            int first = chars[0];
            chars[0] = (char)(first ^ 120);
        }

        return chars;
    }

    // XOR-decodes an embedded string constant with a five-byte key.
    private static String decodeString(char[] chars) {
        // The key byte cycles with i % 5: positions 0 to 4 use the five values below and position
        // 5 starts over, so i = 7 uses the value for case 2.
        for (int i = 0; chars.length > i; i++) {
            int current = chars[i];
            int sourceId = i % 5;
            int keySeed;
            switch (sourceId) {
                case 0:
                    keySeed = 123;
                    break;
                case 1:
                    keySeed = 71;
                    break;
                case 2:
                    keySeed = 9;
                    break;
                case 3:
                    keySeed = 75;
                    break;
                default:
                    keySeed = 120;
            }

            chars[i] = (char)(current ^ keySeed);
        }

        // Interning makes each result the canonical String instance for its contents.
        return (new String(chars)).intern();
    }

    static {
        // Nine labels, indexed 0 to 8 by the log methods; because they are built in the static
        // initializer, they are ready before any method runs.
        messages = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
    }
}
