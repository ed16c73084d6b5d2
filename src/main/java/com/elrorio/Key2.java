package com.elrorio;

/**
 * An RSA key that can be written as text.
 */
public interface Key2 extends Key {

    /**
     * @return the key as text, as its string constructor reads it
     */
    String serialize();

}
