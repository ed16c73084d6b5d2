package com.elrorio;

/**
 * Loop guard flags; while false, loops run to their end.
 */
final class LoopFlags {

    static boolean breakFlag;

    private LoopFlags() {
    }
}
