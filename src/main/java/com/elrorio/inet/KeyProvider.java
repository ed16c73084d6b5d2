/*
 * Contract for creating a Key from an algorithm name and key size, and for producing random bytes
 * bounded by maxLength.
 */
package com.elrorio.inet;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

public interface KeyProvider {

    Key createKey(String algorithm, int keySize) throws NoSuchAlgorithmException;

    byte[] getRandomBytes(int maxLength);

}
