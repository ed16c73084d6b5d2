package com.elrorio;

/**
 * Command event carrying a single name value.
 */
public class ValueEvent extends AbstractCommandEvent {

    private String name;

    private static final String prefix = decodeString(xorChars(""));

    /**
     * Creates a value event with the given source and value name.
     *
     * @param source the object that generated the event
     * @param name   the value name
     */
    public ValueEvent(Object source, String name) {
        super(source);
        this.name = name;
    }

    /**
     * Returns the value name.
     *
     * @return the value name
     */
    public String getName() {
        return name;
    }

    /**
     * Dispatches this event to the given listener.
     * @param listener        the listener to dispatch event to
     */
    @Override
    public void dispatch(RemoteEventListener listener) {
        if (listener != null) {
            listener.onValue(this);
        }
    }

    @Override
    public String toString() {
        return prefix + name;
    }

    private static String decodeString(char[] str) {
        int i, mask = 1, m;
        for (i = 0, m = str.length; i < m; i++) {
            switch (i % 5) {
                case 0:
                    mask = 74;
                    break;
                case 1:
                    mask = 76;
                    break;
                case 2:
                    mask = 74;
                    break;
                case 3:
                    mask = 75;
                    break;
                default:
                    mask = 13;
                    break;
            }
            str[i] = (char)(str[i] ^ mask);
        }
        return new String(str).intern();
    }

    private static char[] xorChars(String str) {
        char[] ch = str.toCharArray();
        if (ch.length == 1)
            ch[0] = (char)(ch[0] ^ 13);
        return ch;
    }
}
