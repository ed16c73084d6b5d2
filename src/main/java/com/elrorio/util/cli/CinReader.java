package com.elrorio.util.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

/**
 * The Console in.
 */
public final class CinReader {

    private final BufferedReader reader;

    /**
     * Creates a new {@link CinReader} instance
     */
    public CinReader() {
        reader = new BufferedReader(new InputStreamReader(System.in));
    }

    /**
     * Prompts the message
     *
     * @param message the message to prompt
     * @return the line read from the input
     * @throws IOException in case of IO error
     */
    public String prompt(String message) throws IOException {
        return prompt(message, false);
    }

    /**
     * Prompts the message
     *
     * @param message the message to prompt
     * @param newLine a flag indicating is message must be followed by a new line
     * @return the line read from the input
     * @throws IOException in case of IO error
     */
    public String prompt(String message, boolean newLine) throws IOException {
        System.out.print(message);
        if (newLine) {
            System.out.println();
        }
        return reader.readLine();
    }

    /**
     * Prompts the message without a following new line
     * Password is masked by a '*' symbol
     *
     * @param message the message to prompt
     * @return the line read from the input
     * @throws IOException in case of IO error
     */
    public String promptPassword(String message) throws IOException {
        return promptPassword(message, '*', false);
    }

    /**
     * Prompts the message
     * Password is masked by the given symbol
     *
     * @param message          the message to prompt
     * @param maskingCharacter the symbol used to mask the input
     * @param reportStars      a flag indicating is message must be followed by a new line
     * @return the line read from the input
     * @throws IOException in case of IO error
     */
    public String promptPassword(String message, char maskingCharacter, boolean reportStars) throws IOException {
        CinReader.MaskingThread maskingThread = new CinReader.MaskingThread(maskingCharacter);
        try {
            maskingThread.start();
            return prompt(message, reportStars);
        } finally {
            maskingThread.stopMasking();
        }
    }

    /**
     * Read next line from Console
     *
     * @return the line read from the input
     * @throws IOException in case of IO error
     */
    public String read() throws IOException {
        return reader.readLine();
    }

    /**
     * Prompts the message
     *
     * @param message the message to prompt
     * @param answers the array of expected answers
     * @return the line read from the input
     * @throws IOException in case of IO error
     */
    public String prompt(String message, String[] answers) throws IOException {
        List responses = makeResponses(answers);
        String answer;
        do {
            answer = prompt(message);
        } while (!responses.contains(answer.toUpperCase()));
        return answer;
    }

    private List makeResponses(String[] answers) {
        boolean strictMode = AbstractOption.strictMode;
        List result = new LinkedList();
        for (int i = 0; i < answers.length; i++) {
            result.add(answers[i].toUpperCase());
            if (strictMode) {
                break;
            }
        }
        return result;
    }

    private class MaskingThread extends Thread {

        private volatile boolean stop;
        private char echochar;

        /**
         * Creates a masking thread
         *
         * @param c the masking symbol
         */
        public MaskingThread(char c) {
            echochar = c;
        }

        /**
         * @see java.lang.Runnable#run()
         */
        public void run() {

            int priority = Thread.currentThread().getPriority();
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            try {
                stop = true;
                while (stop) {
                    System.out.print("\010" + echochar);
                    try {
                        // attempt masking at this rate
                        Thread.currentThread().sleep(1);
                    } catch (InterruptedException iex) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            } finally { // restore the original priority
                Thread.currentThread().setPriority(priority);
            }
        }

        /**
         * Stop the thread masking the IO
         */
        public void stopMasking() {
            this.stop = false;
        }
    }
}
