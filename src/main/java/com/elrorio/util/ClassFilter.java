package com.elrorio.util;

/**
 * Selects classes.
 */
public interface ClassFilter {

    /**
     * @return whether the class is selected
     */
    boolean accept(Class type);

}
