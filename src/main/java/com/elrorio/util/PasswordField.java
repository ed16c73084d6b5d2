package com.elrorio.util;

import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.IOException;
import java.io.InputStream;

/**
 * Asks for a password on the console.
 */
public class PasswordField {

    /**
     * Shows the prompt and reads a line as the password, without echoing it where the console allows.
     *
     * @param in     the stream to read from when there is no console
     * @param prompt the prompt
     * @return the password
     * @throws IOException if reading fails
     */
    public static char[] getPassword(InputStream in, String prompt) throws IOException {
        Console console = System.console();
        if (console != null && in == System.in) {
            char[] password = console.readPassword("%s", prompt);
            return password != null ? password : new char[0];
        }
        System.out.print(prompt);
        System.out.flush();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString().toCharArray();
    }

}
