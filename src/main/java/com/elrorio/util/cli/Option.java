package com.elrorio.util.cli;

import com.elrorio.util.ListIterator;

/**
 * A command line option.
 *
 * @see CommandLine
 */
public interface Option extends Comparable {

    /**
     * @return the name of the option
     */
    String getName();

    /**
     * @return whether the option must be given
     */
    boolean isRequired();

    /**
     * @return the index of the argument the option must stand at, or <code>Integer.MAX_VALUE</code> if it may
     *         stand anywhere
     */
    int getPosition();

    /**
     * Looks for the option among the arguments and marks the arguments it takes as parsed.
     *
     * @param iterator an iterator over the {@link Argument} objects
     * @return the value of the option, or <code>null</code> if it is not given
     * @throws IllegalArgumentException if a required option is not given
     */
    String parse(ListIterator iterator);

    int compareTo(Option option);

}
