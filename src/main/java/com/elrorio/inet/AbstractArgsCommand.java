/*
 * Base for requests that carry a count plus three raw byte-array arguments. The constructor
 * rejects null arguments and keeps the arrays as given. The text getters decode them through
 * StringTools with strings[0] on every call. getParametersString joins the inherited count and the
 * three decoded texts with pieces from the strings table, and visiting a handler routes to
 * onStatus on a StatusEventHandler4.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public abstract class AbstractArgsCommand extends CountedMessage {

    private final byte[] first;

    private final byte[] second;

    private final byte[] third;

    /**
     * Filled once at class load; the getters below index it from 0 to 5, so the order of entries
     * matters.
     */
    private static final String[] strings = new String[]{
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    protected AbstractArgsCommand(ServiceContext context,
                               byte[] first,
                               byte[] second,
                               byte[] third) {
        super(context);
        // Each argument is checked before it is stored, so the getters never hand back null.
        Assert.notNull(first);
        this.first = first;
        Assert.notNull(second);
        this.second = second;
        Assert.notNull(third);
        this.third = third;
    }

    public byte[] getFirstBytes() {
        // Returns the stored array itself, so changes a caller makes to it show through every
        // later getter and text view.
        return this.first;
    }

    public String getFirstText() {
        return StringTools.decode(this.first, AbstractArgsCommand.strings[0]);
    }

    public byte[] getSecondBytes() {
        return this.second;
    }

    public String getSecondText() {
        return StringTools.decode(this.second, AbstractArgsCommand.strings[0]);
    }

    public byte[] getThirdBytes() {
        return this.third;
    }

    public String getThirdText() {
        return StringTools.decode(this.third, AbstractArgsCommand.strings[0]);
    }

    public String getName() {
        return AbstractArgsCommand.strings[5];
    }

    public String getParametersString() {
        return AbstractArgsCommand.strings[1] + this.count +
                AbstractArgsCommand.strings[4] + getFirstText() + AbstractArgsCommand.strings[2] + getSecondText() +
                AbstractArgsCommand.strings[3] + getThirdText();
    }

    /**
     * Unchecked cast: a handler that does not implement StatusEventHandler4 makes this throw
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((StatusEventHandler4) eventHandler).onStatus(this);
    }

    /**
     * A one-char input has that char XORed with the fifth key here, and decode then XORs it again
     * at index 0 with the first key.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '}';
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5, then interns the result so
     * equal texts share one instance.
     */
    private static String decode(char[] chars) {
        int i = 0;
        for (int len = chars.length; i < len; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 'o';
                case 1 -> '\r';
                case 2 -> 'K';
                case 3 -> 'a';
                default -> '}';
            };
        }

        return new String(chars).intern();
    }
}
