/*
 * Writes and reads beans as XML through a new XMLDataWriter or XMLDataReader made for each call,
 * so nothing carries over between calls. Both directions demand that the runtime class be exactly
 * beanClass, and a subclass instance fails this test like any other type. A mismatch raises
 * IOException.
 */
package com.elrorio.util.serialization.codecs;

import com.elrorio.util.serialization.xml.XMLDataReader;
import com.elrorio.util.serialization.xml.XMLDataWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Codec for beans serialized as XML.
 */
public class XmlBeanCodec extends BeanCodec {

	/**
	 * Constructor.
	 */
	public XmlBeanCodec(String name, Class beanClass, Map attributes) {
		// Name comes first in this constructor but goes second to the super constructor.
		super(beanClass, name, attributes);
	}

	public XmlBeanCodec write(Object data, OutputStream outputStream) throws IOException {
		// A null data makes getClass throw NullPointerException before anything is written.
		if (data.getClass() != beanClass) {
			throw new IOException(encodedStrings[0] + data.getClass());
		}
		XMLDataWriter xmldatawriter = new XMLDataWriter();
		xmldatawriter.write(data, outputStream);
		return this;
	}

	/**
	 * @see com.elrorio.util.serialization.DataCodec#read(java.io.InputStream)
	 */
	public Object read(InputStream inputStream) throws IOException {
		XMLDataReader xmldatareader = new XMLDataReader();
		Object obj = xmldatareader.read(inputStream);
		// The check runs only after the reader has consumed the whole object, and a null result
		// throws NullPointerException here.
		if (obj.getClass() != beanClass) {
			throw new IOException(encodedStrings[1]);
		}
		return obj;
	}

	// XOR-encoded message strings, decoded on class load
	static private final String[] encodedStrings = { decodeString(decodeChars("")), decodeString(decodeChars("")) };

	static private char[] decodeChars(String in) {
		char[] out = in.toCharArray();
		if (out.length == 1)
			out[0] ^= 'H';
		return out;
	}

	/**
	 * XORs each char with one of five key chars picked by its index mod 5, then interns the
	 * result.
	 */
	static private String decodeString(char[] in) {
		int initkey, len;
		len = in.length;
		for (int i = 0; i < len; i++) {
			switch (i % 5) {
			case 0:
				initkey = 'H';
				break;
			case 1:
				initkey = '.';
				break;
			case 2:
				initkey = '+';
				break;
			case 3:
				initkey = 'x';
				break;
			default:
				initkey = 'H';
				break;
			}
			in[i] = (char)(in[i] ^ initkey);
		}
		return new String(in).intern();
	}

}
