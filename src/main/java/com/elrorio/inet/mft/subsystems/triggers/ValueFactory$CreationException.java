package com.elrorio.inet.mft.subsystems.triggers;

public class ValueFactory$CreationException extends Exception {

    public ValueFactory$CreationException(String s) {
        super(s);
    }
}
