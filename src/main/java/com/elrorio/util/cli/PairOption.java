package com.elrorio.util.cli;

import com.elrorio.util.Assert;
import com.elrorio.util.ListIterator;

/**
 * A key / value option.
 */
public class PairOption extends AbstractOption {
    private String parameter;

    private static final String pairMessage = unmaskString(toMaskedChars(""));

    /**
     * Creates a new {@link PairOption} instance
     *
     * @param name     option name
     * @param required whether the option is required
     * @param position position
     */
    public PairOption(String name, boolean required, int position) {
        this(name, "", required, position);
    }

    /**
     * Creates a new {@link PairOption} instance
     *
     * @param name      option name
     * @param parameter option parameter name
     * @param required  whether the option is required
     * @param position  position
     */
    public PairOption(String name, String parameter, boolean required, int position) {
        super(name, required, position);
        Assert.notNull(parameter);
        this.parameter = parameter;
    }

    /**
     * Gets the parameter.
     *
     * @return the parameter
     */
    public String getParameter() {
        return parameter;
    }

    /*
     * @see com.elrorio.util.cli.AbstractOption#getOptionString()
     */
    protected String getOptionString() {
        return name + " " + OPEN_PARAMETER_BRACE +
                parameter + CLOSE_PARAMETER_BRACE;
    }

    /*
     * @see com.elrorio.util.cli.AbstractOption#optionFound(com.elrorio.util.cli.Argument, com.elrorio.util.ListIterator)
     */
    protected String optionFound(Argument argument, ListIterator iterator) {
        super.optionFound(argument, iterator);

        Argument param = (Argument) iterator.next();
        Assert.isFalse(param.isParsed(),
                pairMessage
        );
        param.setParsed(true);
        return param.getValue();
    }

    private static char[] toMaskedChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= (char) 74;
        }
        return c;
    }

    private static String unmaskString(char[] s) {
        int j = s.length;
        char[] c = s;
        for (int i = 0; (j = j) > i; i++) {
            c[i] ^= (char) (i % 5 == 0 ? 4 : i % 5 == 1 ? 56 : i % 5 == 2 ? 109 : i % 5 == 3 ? 40 : 74);
        }
        return new String(c).intern();
    }
}
