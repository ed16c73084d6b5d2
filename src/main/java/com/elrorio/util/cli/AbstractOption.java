package com.elrorio.util.cli;

import com.elrorio.util.Assert;
import com.elrorio.util.ListIterator;
import com.elrorio.util.event.AbstractEvent;

/**
 * An option representation.
 */
public abstract class AbstractOption implements Option {

    protected static final String OPEN_BRACE = "";

    protected static final String CLOSE_BRACE = "";

    protected static final String OPEN_PARAMETER_BRACE = "";

    protected static final String CLOSE_PARAMETER_BRACE = "";

    protected String name;

    protected boolean required;

    protected int position;

    public static boolean strictMode;

    private static final String[] optionMessages = {
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars(""))
    };

    /**
     * Creates a new {@link AbstractOption} instance
     *
     * @param name     option name
     * @param required required parameter
     * @param position position
     */
    protected AbstractOption(String name, boolean required, int position) {
        Assert.isValidString(name);
        Assert.inRangeInclusive(position, 0L, (long) Integer.MAX_VALUE, optionMessages[0]);
        this.name = name;
        this.required = required;
        this.position = position;
    }

    /*
     * @see com.elrorio.util.cli.Option#getName()
     */
    public String getName() {
        return name;
    }

    /*
     * @see com.elrorio.util.cli.Option#isRequired()
     */
    public boolean isRequired() {
        return required;
    }

    /*
     * @see com.elrorio.util.cli.Option#getPosition()
     */
    public int getPosition() {
        return position;
    }

    /*
     * @see com.elrorio.util.cli.Option#parse(com.elrorio.util.ListIterator)
     */
    public String parse(ListIterator iterator) {
        Assert.notNull(iterator);
        String value;
        if (position != Integer.MAX_VALUE) {
            value = parsePositionedOption(iterator);
        } else {
            value = parseFreeOption(iterator);
        }
        return value;
    }

    /*
     * @see com.elrorio.util.cli.Option#compareTo(com.elrorio.util.cli.Option)
     */
    public int compareTo(Option option) {
        return new Integer(getPosition()).compareTo(new Integer(option.getPosition()));
    }

    /**
     * Compares this object with the specified object for order.
     * Returns a negative integer, zero, or a positive integer as this object
     * is less than, equal to, or greater than the specified object.
     * <p>
     * The implementor must ensure <tt>sgn(x.compareTo(y)) == -sgn(y.compareTo(x))</tt>
     * for all <tt>x</tt> and <tt>y</tt>.  (This implies that <tt>x.compareTo(y)</tt> must throw
     * an exception if <tt>y.compareTo(x)</tt> throws an exception.)
     * <p>
     * The implementor must also ensure that the relation is transitive:
     * <tt>(x.compareTo(y)>0 && y.compareTo(z)>0)</tt> implies
     * <tt>x.compareTo(z)>0</tt>.
     * <p>
     * Finally, the implementor must ensure that <tt>x.compareTo(y) == 0</tt>
     * implies that <tt>sgn(x.compareTo(z)) == sgn(y.compareTo(z))</tt> for
     * all <tt>z</tt>.
     * <p>
     * It is strongly recommended, but <i>not</i> strictly required that<tt>(x.compareTo(y)==0) == (x.equals(y))</tt>.  Generally speaking, any
     * class that implements the <tt>Comparable</tt> interface and violates
     * this condition should clearly indicate this fact.  The recommended language is "Note: this class has a natural ordering that is inconsistent with
     * equals."
     *
     * @param object the Object to be compared.
     * @return a negative integer, zero, or a positive integer as this
     *         object is less than, equal to, or greater than the specified
     *         object.
     * @throws ClassCastException if the specified object's type prevents it from being compared to this Object.
     */
    public int compareTo(Object object) {
        return compareTo((Option) object);
    }

    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AbstractOption that = (AbstractOption) o;

        if (position != that.position) return false;
        if (required != that.required) return false;
        if (!name.equals(that.name)) return false;

        return true;
    }

    /*
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        boolean strictMode = AbstractOption.strictMode;
        int result = name.hashCode();
        result = 29 * result + (required ? 1 : 0);
        result = 29 * result + position;
        if (strictMode) {
            AbstractEvent.dispatchDepth++;
        }
        return result;
    }

    /*
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return required ? getOptionString() : OPEN_BRACE + getOptionString() + CLOSE_BRACE;
    }

    /**
     * Parse free options
     *
     * @param iterator {@link ListIterator}
     * @return option value
     */
    protected String parseFreeOption(ListIterator iterator) {
        boolean strictMode = AbstractOption.strictMode;
        for (iterator.reset(); iterator.hasNext(); ) {
            Argument argument = (Argument) iterator.next();
            if (found(argument.getValue()) && !argument.isParsed()) {
                return optionFound(argument, iterator);
            }
            if (strictMode) {
                break;
            }
        }
        return optionMissed();
    }

    protected String parsePositionedOption(ListIterator iterator) {
        try {
            iterator.setPosition(position);
            Argument argument = (Argument) iterator.value();
            return found(argument.getValue()) && !argument.isParsed() ? optionFound(argument, iterator) : optionMissed();
        } catch (Exception e) {
            return optionMissed();
        }
    }

    protected boolean found(String value) {
        return name.equals(value);
    }

    protected String optionFound(Argument argument, ListIterator iterator) {
        argument.setParsed(true);
        return argument.getValue();
    }

    protected String optionMissed() {
        if (required) {
            throw new IllegalArgumentException(
                    optionMessages[1]
            );
        }
        return null;
    }

    protected String getOptionString() {
        return getName();
    }

    private static char[] toMaskedChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= (char) 121;
        }
        return c;
    }

    private static String unmaskString(char[] s) {
        int j = s.length;
        char[] c = s;
        for (int i = 0; (j = j) > i; i++) {
            c[i] ^= (char) (i % 5 == 0 ? 88 : i % 5 == 1 ? 120 : i % 5 == 2 ? 82 : i % 5 == 3 ? 32 : 121);
        }
        return new String(c).intern();
    }
}
