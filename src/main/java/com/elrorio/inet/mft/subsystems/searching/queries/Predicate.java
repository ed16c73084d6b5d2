package com.elrorio.inet.mft.subsystems.searching.queries;

import java.util.Locale;

/**
 * How a searched size or modification date compares with the value of a file.
 */
public enum Predicate {
    EQUALS,
    GREATER,
    LESS;

    /**
     * Retrieves the predicate that the literal (its name, in any case) names.
     *
     * @throws IllegalArgumentException no predicate has that name
     */
    public static Predicate forLiteral(String literal) {
        return valueOf(literal.trim().toUpperCase(Locale.ENGLISH));
    }
}
