/*
 * Carries the path of a directory change as an FtpEvent. It is dispatched to an EventVisitor
 * through accept, and toString renders it as a fixed prefix followed by the path. The prefix is
 * built once, in the static initializer, by the two private helpers.
 */
package com.elrorio.inet.ftp2;

public class DirectoryChangedEvent extends FtpEvent{

    private String path;
    /**
     * Shared by every instance and set only in the static block, so it can be final.
     */
    private static final String prefix;

    static{
        prefix = decode(decodeChars(""));
    }

    public DirectoryChangedEvent(Object source, String path){
        super(source);
        this.path = path;
    }

    @Override
    public void accept(EventVisitor visitor){
        // A null visitor is ignored rather than raising an exception.
        if(visitor != null)
            visitor.visit(this);
    }

    public String getDirectory(){ return path; }

    @Override
    public String toString(){
        return prefix + path;
    }

    // Decodes the class's string constants
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        // A one-character input is XORed here with 0x38, and then again in decode at index 0 with
        // 0x61.
        if(chars.length == 1)
            chars[0] = (char) (chars[0] ^ 0x38);
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index mod 5, so indexes 0 and 5 both use
     * 0x61, and index 4 uses 0x38. The resulting string is interned.
     */
    private static String decode(char[] chars) {
        for(int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            switch(i % 5) {
                case 0:
                    c = (char) (c ^ 0x61);
                    break;
                case 1:
                    c = (char) (c ^ 0x60);
                    break;
                case 2:
                    c = (char) (c ^ 0x45);
                    break;
                case 3:
                    c = (char) (c ^ 0x38);
                    break;
                default:
                    c = (char) (c ^ 0x38);
            }
            chars[i] = c;
        }

        return new String(chars).intern();
    }

}
