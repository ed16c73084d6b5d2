package com.elrorio.inet.mft.subsystems.audit.syslog;

import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SyslogTest {

    @Test
    public void sendsOneBsdSyslogPacketWithFacilityAndTag() throws Exception {
        DatagramSocket receiver = new DatagramSocket(0, InetAddress.getByName("localhost"));
        try {
            receiver.setSoTimeout(5000);
            new Syslog("localhost", receiver.getLocalPort(), Syslog.Facility.Local3, "mft").send("upload done");

            byte[] buffer = new byte[2048];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            receiver.receive(packet);
            String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);

            // priority = facility 19 * 8 + severity informational 6
            assertTrue(text, text.startsWith("<158>"));
            assertTrue(text, text.endsWith(" mft: upload done"));
            assertTrue(text, text.substring(5).matches("[A-Z][a-z]{2} [ 1-3][0-9] \\d\\d:\\d\\d:\\d\\d \\S+ mft: upload done"));
        } finally {
            receiver.close();
        }
    }
}
