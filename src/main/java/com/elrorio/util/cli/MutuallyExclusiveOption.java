package com.elrorio.util.cli;

import java.util.Arrays;
import java.util.List;

/**
 * A mutually exclusive option. Matches any of several alternative names.
 */
public class MutuallyExclusiveOption extends AbstractOption {

    protected static final String OR_SIGN = "\u007c";
    private List names; // exclusive names that conflict

    /**
     * Creates a new {@link MutuallyExclusiveOption} instance
     *
     * @param names    conflicting names
     * @param required whether the option is required
     * @param position position
     */
    public MutuallyExclusiveOption(String[] names, boolean required, int position) {
        super(names[0], required, position);
        this.names = Arrays.asList(names);
    }

    /**
     * Gets the conflicting names.
     *
     * @return the conflicting names
     */
    public String[] getNames() {
        return (String[]) names.toArray(new String[names.size()]);
    }

    /*
     * @see com.elrorio.util.cli.AbstractOption#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        MutuallyExclusiveOption that = (MutuallyExclusiveOption) o;

        if (!names.equals(that.names)) return false;

        return true;
    }

    /*
     * @see com.elrorio.util.cli.AbstractOption#hashCode()
     */
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + names.hashCode();
        return result;
    }

    /*
     * @see com.elrorio.util.cli.AbstractOption#found(java.lang.String)
     */
    protected boolean found(String value) {
        return names.contains(value);
    }

    /*
     * @see com.elrorio.util.cli.AbstractOption#getOptionString()
     */
    protected String getOptionString() {
        boolean strictMode = AbstractOption.strictMode;
        StringBuffer result = new StringBuffer();

        for (int i = 0, size = names.size(); i < size; ) {
            if (i > 0) {
                result.append(OR_SIGN);
            }

            result.append(names.get(i));

            ++i;

            if (strictMode) {
                break;
            }
        }

        return result.toString();
    }
}
