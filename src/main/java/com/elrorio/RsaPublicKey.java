package com.elrorio;

/**
 * The public key of an RSA key pair.
 */
public class RsaPublicKey extends RsaKey {

	public RsaPublicKey(String serializedKey) throws KeyFormatException {
		super(serializedKey);
	}

}
