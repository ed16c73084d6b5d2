/*
 * A timed request that carries an integer index and is dispatched to a RenameResultHandler's
 * onRenameResult. Nine public constants, CODE_0 to CODE_8 with values 0 to 8, are declared
 * alongside it. The name and parameter text come from a static string table.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class IndexedCommand extends AbstractTimeoutRequest {
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;

    /**
     * Built once at class load, with each entry passed through encodeChars and then decodeString.
     */
    private static final String[] strings = {
            IndexedCommand.decodeString(IndexedCommand.encodeChars("")),
            IndexedCommand.decodeString(IndexedCommand.encodeChars("")),
            IndexedCommand.decodeString(IndexedCommand.encodeChars(""))};
    /**
     * Stored as given, with no range check against the CODE constants.
     */
    private final int index;

    public IndexedCommand(ServiceContext context, long timeout, int index) {
        super(context, timeout);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        // Example: a timeout of 30 with index 4 gives strings[1] + "30" + strings[0] + "4".
        return strings[1] + timeout + strings[0] + index;
    }

    /**
     * The handler must be a RenameResultHandler, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((RenameResultHandler) handler).onRenameResult(this);
    }

    /**
     * Only a one-char string is changed, by the last key char; longer strings pass through
     * unchanged.
     */
    private static char[] encodeChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] = (char) (a[0] ^ '\u0079');
        }
        return a;
    }

    /**
     * XORs each char in place with a key picked by its position modulo 5, which changes the
     * caller's array, then returns the interned string.
     */
    private static String decodeString(char[] source) {
        char[] a = source;
        for (int i = 0, j = a.length; j > i; i++) {
            a[i] = (char) (a[i] ^ switch (i % 5) {
                case 0: {
                    yield '\t';
                }
                case 1: {
                    yield '\027';
                }
                case 2: {
                    yield 'a';
                }
                case 3: {
                    yield '\001';
                }
                default: {
                    yield 'y';
                }
            });
        }
        return new String(a).intern();
    }
}
