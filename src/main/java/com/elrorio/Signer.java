/*
 * Produces a signature from bytes and checks a signature against the bytes it should cover.
 */
package com.elrorio;

public interface Signer {
	byte[] transform(byte[] source);

        boolean verify(byte[] source, byte[] signature);
}
