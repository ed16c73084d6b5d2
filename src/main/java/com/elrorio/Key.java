package com.elrorio;

import java.math.BigInteger;

/**
 * An RSA key: a modulus and an exponent.
 */
public interface Key {

    BigInteger getModulus();

    BigInteger getExponent();

}
