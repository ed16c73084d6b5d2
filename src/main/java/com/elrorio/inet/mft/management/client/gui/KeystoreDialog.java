/*
 * Dialog, fixed at 700x500, that hosts a KeystoreTabsPanel built from certificates, public keys,
 * key pairs, a PGP keystore and descriptor names. Each getter reads its value from that panel, so
 * callers get whatever the panel holds at the time of the call. The casts rely on content being
 * the panel passed to super.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public final class KeystoreDialog extends StandardDialog
{
	private static final String titleKey = decode(toChars(""));
	
	public KeystoreDialog(
		EventContext context,
		CertificateMap certificates,
		PublicKeyMap publicKeys,
		KeyPairMap keyPairs,
        PgpKeystore keyStore,
        String[] descriptors)
	{
		super(
            null, 
            new StringResource(context, titleKey).toString(), 
			new KeystoreTabsPanel(context, certificates, publicKeys, keyPairs, keyStore, descriptors), 
            context);
		// Packing is turned off so that setSize below sets the window size.
		packed = false;
		setSize(700, 500);
	}

	public CertificateMap getCertificates()
	{
		// The cast holds because the constructor passes a KeystoreTabsPanel as content.
		return ((KeystoreTabsPanel)content).getCertificateMap();
	}

	public PublicKeyMap getPublicKeys()
	{
		return ((KeystoreTabsPanel)content).getPublicKeyMap();
	}

	public KeyPairMap getKeyPairs()
	{
		return ((KeystoreTabsPanel)content).getKeyPairMap();
	}
	
	public PgpKeystore getPgpKeystore()
	{
		return ((KeystoreTabsPanel)content).getPgpKeystore();
	}

    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            // A single-character input gets one extra XOR here.
            chars[0] ^= 0x28;
        }
        return chars;
    }

    // Restores a string that is stored in scrambled form.
    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            // The mask is chosen by index modulo 5, and the array is rewritten in place.
            switch (i % 5)
            {
                case 0:
                    mask = 35;
                    break;
                case 1:
                    mask = 42;
                    break;
                case 2:
                    mask = 80;
                    break;
                case 3:
                    mask = 88;
                    break;
                default:
                    mask = 40;
                    break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
