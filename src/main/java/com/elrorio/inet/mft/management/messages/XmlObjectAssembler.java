/*
 * Moves any object across a stream as XML. store serializes the object with XMLDataWriter into
 * memory and writes the result as one byte block through ByteArrayCodec. restore reads one block
 * and parses it with XMLDataReader. Calls to restore must match the calls to store one for one and
 * in the same order.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.util.serialization.xml.XMLDataReader;
import com.elrorio.util.serialization.xml.XMLDataWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XmlObjectAssembler {

    public static boolean enabled = false;

    public static void store(Object o, OutputStream raw) throws IOException {
        // Buffering the XML in memory lets it be written as one byte block, so restore reads
        // exactly the bytes of this object.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        XMLDataWriter xdw = new XMLDataWriter();
        xdw.write(o, baos);
        ByteArrayCodec.writeBytes(baos.toByteArray(), raw);
    }

    public static Object restore(InputStream raw) throws IOException {
        byte[] b = ByteArrayCodec.readBytes(raw);
        XMLDataReader xdr = new XMLDataReader();
        return xdr.read(new ByteArrayInputStream(b));
    }

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private XmlObjectAssembler() {

    }
}
