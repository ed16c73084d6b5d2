package com.elrorio.util.gui.tools;

public interface Verifiable {
    boolean isCorrect();
}
