package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sends messages to a syslog daemon over UDP in the BSD syslog format (RFC 3164).
 */
public class Syslog {

    /**
     * The syslog facilities and their codes.
     */
    public enum Facility {
        Kern(0), User(1), Mail(2), Daemon(3), Auth(4), Syslog_2(5), LinePrinter(6), News(7), UUCP(8), Cron(9),
        AuthPrivate(10), FTP(11), NTP(12), LogAudit(13), LogAlert(14), Clock(15), Local0(16), Local1(17), Local2(18),
        Local3(19), Local4(20), Local5(21), Local6(22), Local7(23);

        private final int code;

        Facility(int code) {
            this.code = code;
        }

        public int code() {
            return code;
        }

        public static Facility fromCode(int code) {
            for (Facility facility : values()) {
                if (facility.code == code) {
                    return facility;
                }
            }
            throw new IllegalArgumentException(Integer.toString(code));
        }
    }

    // severity "informational"
    private static final int SEVERITY_INFO = 6;
    private static final int MAX_PACKET_SIZE = 1024;

    private final String host;
    private final int port;
    private final Facility facility;
    private final String processName;

    public Syslog(String host, int port, Facility facility, String processName) {
        Assert.notNull(host);
        Assert.notNull(facility);
        this.host = host;
        this.port = port;
        this.facility = facility;
        this.processName = processName;
    }

    /**
     * Sends one message with the informational severity.
     */
    public void send(String message) throws IOException {
        String timestamp = new SimpleDateFormat("MMM dd HH:mm:ss", Locale.US).format(new Date());
        if (timestamp.charAt(4) == '0') {
            timestamp = timestamp.substring(0, 4) + ' ' + timestamp.substring(5);
        }
        StringBuilder packet = new StringBuilder();
        packet.append('<').append(facility.code() * 8 + SEVERITY_INFO).append('>');
        packet.append(timestamp).append(' ');
        packet.append(InetAddress.getLocalHost().getHostName()).append(' ');
        if (processName != null && processName.length() > 0) {
            packet.append(processName).append(": ");
        }
        packet.append(message);
        byte[] data = packet.toString().getBytes(StandardCharsets.UTF_8);
        int length = Math.min(data.length, MAX_PACKET_SIZE);
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.send(new DatagramPacket(data, length, InetAddress.getByName(host), port));
        } finally {
            socket.close();
        }
    }
}
