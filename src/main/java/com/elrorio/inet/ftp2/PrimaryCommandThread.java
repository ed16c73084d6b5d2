/*
 * Runs one command on its own thread against the first of two FtpClient connections. run sends
 * prefix followed by command through primary.sendCommand. Any exception is passed to the
 * CommandErrorHandler together with both clients and the bare command, so failures come out
 * through the handler and not through the thread. The prefix is decoded once, when the class
 * loads.
 */
package com.elrorio.inet.ftp2;

public class PrimaryCommandThread extends Thread{
    /**
     * secondary is never sent to; it is only handed to the error handler.
     */
    private FtpClient primary, secondary;
    private CommandErrorHandler handler;
    private String command;
    private static final String prefix;

    static{
        prefix = decode(decodeChars(""));
    }

    public PrimaryCommandThread(CommandErrorHandler handler, FtpClient primaryClient, FtpClient secondaryClient, String command){
        this.handler = handler;
        primary = primaryClient;
        secondary = secondaryClient;
        this.command = command;
    }

    @Override
    public void run(){
        try{
            // The bare command, without the prefix, is what the handler receives on failure.
            primary.sendCommand(prefix + command);
        } catch(Exception e){
            // Catching Exception also routes runtime exceptions to the handler. Errors still
            // escape the thread.
            handler.handleError(primary, secondary, command, e);
        }
    }

    // Decodes the class's string constants
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if(chars.length == 1)
            chars[0] = (char) (chars[0] ^ 0x75);
        return chars;
    }

    /**
     * XORs each char with a key chosen by its index mod 5 (0x43, 0x10, 0x11, 0x51, 0x75), then
     * interns the result.
     */
    private static String decode(char[] chars) {
        for(int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            switch(i % 5) {
                case 0:
                    c = (char) (c ^ 0x43);
                    break;
                case 1:
                    c = (char) (c ^ 0x10);
                    break;
                case 2:
                    c = (char) (c ^ 0x11);
                    break;
                case 3:
                    c = (char) (c ^ 0x51);
                    break;
                default:
                    c = (char) (c ^ 0x75);
            }
            chars[i] = c;
        }

        return new String(chars).intern();
    }
}
