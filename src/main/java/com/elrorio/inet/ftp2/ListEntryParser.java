/*
 * Sends one listing command for a single argument over a CommandChannel and parses the reply into
 * a DirectoryEntry2 held in entry. Callers set the argument, call process and then read getEntry.
 * isValid only reports whether an argument has been set, and the inherited checkState runs before
 * anything is sent. Any failure while reading or parsing the reply is rethrown as FtpException.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.StringReader;

public final class ListEntryParser extends FtpCommand {
    /**
     * One parser instance is shared by all ListEntryParser objects.
     */
    private static final DefaultListingParser parser;
    private String argument;
    private DirectoryEntry2 entry;
    private static final String defaultArgument;
    private static final String prefix;

    static{
        defaultArgument = decode(decodeChars(""));
        parser = new DefaultListingParser();
        prefix = decode(decodeChars(""));
    }

    public String getArgument(){
        return argument;
    }

    public void setArgument(String argument){
        // Null is rejected here, so isValid can only become true through a non-null value.
        Assert.notNull(argument);
        this.argument = argument;
    }

    public DirectoryEntry2 getEntry(){
        return entry;
    }

    @Override
    public boolean isValid(){
        return argument != null;
    }

    @Override
    public void process(CommandChannel channel) throws FtpException{
        String reply;

        Assert.notNull(channel);
        checkState();
        // An empty argument sends defaultArgument. Any other argument is sent as prefix followed
        // by the argument.
        channel.send(argument.length() > 0 ? prefix + argument : defaultArgument);
        reply = channel.receive();
        // The reply is checked before parsing, so an error reply never reaches the parser.
        checkResponse(reply);

        try{
            BufferedReader reader;
            String line;

            // The entry is on the second line of the reply
            reader = new BufferedReader(new StringReader(reply));
            // Skips the first reply line.
            reader.readLine();
            line = reader.readLine();
            // entry is assigned only after parseEntry returns, so if it throws, the previous entry
            // stays in place.
            entry = parser.parseEntry(line);
        } catch(Exception e){
            // Keeps the original message and cause while converting to the checked FtpException.
            throw new FtpException(e.getMessage(), e);
        }
    }

    // Decodes the class's string constants
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if(chars.length == 1)
            chars[0] = (char) (chars[0] ^ 0x44);
        return chars;
    }

    private static String decode(char[] chars) {
        for(int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            switch(i % 5) {
                case 0:
                    c = (char) (c ^ 0x30);
                    break;
                case 1:
                    c = (char) (c ^ 0x13);
                    break;
                case 2:
                    c = (char) (c ^ 0x22);
                    break;
                case 3:
                    c = (char) (c ^ 0x41);
                    break;
                default:
                    c = (char) (c ^ 0x44);
            }
            chars[i] = c;
        }

        return new String(chars).intern();
    }
}
