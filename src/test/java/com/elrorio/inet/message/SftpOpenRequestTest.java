package com.elrorio.inet.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.AbstractRecord;
import com.elrorio.inet.ArchiveFile;
import com.elrorio.inet.listing.Cipher2;
import com.elrorio.inet.listing.Flags;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * The SFTP client's OPEN request goes out as one length-prefixed packet and reads back unchanged.
 */
public class SftpOpenRequestTest {

    @Test
    public void openRequestIsFramedAndReadBack() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        ResponseWriter writer = new ResponseWriter(wire);
        // READ | WRITE access, CREAT | TRUNC creation
        writer.write(new AbstractRecord("/in/a.txt", new Cipher2(0x03), new Flags(0x18), new ArchiveFile()), "UTF-8");

        byte[] packet = wire.toByteArray();
        // uint32 length, byte type, uint32 id, string path (4 + 9), uint32 pflags, uint32 attr flags
        int body = 1 + 4 + 4 + 9 + 4 + 4;
        assertEquals(4 + body, packet.length);
        assertArrayEquals(new byte[] {0, 0, 0, (byte) body, 3}, java.util.Arrays.copyOf(packet, 5));

        ResponseReader reader = new ResponseReader(new ByteArrayInputStream(packet));
        reader.register(AbstractRecord.TYPE, AbstractRecord.class);
        BaseResponse read = reader.read("UTF-8");
        assertTrue(read instanceof AbstractRecord);
        AbstractRecord open = (AbstractRecord) read;
        assertEquals("/in/a.txt", open.getPath());
        assertEquals(0x1b, open.getAccess().getValue() | open.getFlags().getValue());
    }
}
