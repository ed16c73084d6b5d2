package com.elrorio.inet.client;

import com.elrorio.inet.CookieHeaderParser;
import com.elrorio.inet.MimeMessage;
import com.elrorio.inet.RecipientAddress;
import com.elrorio.inet.header.Header;
import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class ProtocolClient implements Serializable {
    protected transient BufferedOutputStream out = null;
    protected transient BufferedReader reader = null;
    protected transient Socket socket = null;
    protected String host = "";
    protected String localName;
    protected transient Vector listeners;
    protected boolean debug;
    protected int connectTimeout;
    protected int port;
    protected int soTimeout;
    protected int timeout;
    private transient PrintStream debugStream;
    private String fromAddresses;
    private String toAddresses;
    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE;
    private String proxyHost;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;
    private String proxyType;
    public static final int MODE_LOGIN = 0;
    public static final int MODE_CRAM_MD5 = 1;
    public static boolean strictMode = false;
    private static final String[] messages;

    public ProtocolClient() {
        this.listeners = new Vector();
        this.connectTimeout = 30000;
        this.port = 25;
        this.soTimeout = 30000;
        this.timeout = 30000;
        this.debugStream = System.out;
        this.proxyHost = null;
        this.proxyPort = 1080;
        this.proxyUser = null;
        this.proxyPassword = null;
        this.proxyType = DEFAULT_PROXY_TYPE;
        LicenseChecker checker = new LicenseChecker();
        if(!checker.isValid()) {
            throw new RuntimeException(checker.getMessages());
        } else {
            if(AbstractEvent.dispatchDepth != 0) {
                strictMode = !strictMode;
            }

        }
    }

    public ProtocolClient(String host) {
        this();
        this.host = host;
    }

    public void setConnectTimeout(int time) {
        this.connectTimeout = time;
    }

    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    public boolean isConnected() {
        if(this.out != null) {
            boolean connected = true;

            try {
                String response = this.sendCommand(messages[23]);
                if(response.startsWith(messages[21]) || response.startsWith(messages[22])) {
                    connected = false;
                }
            } catch (ClientException e) {
                if(!e.getMessage().startsWith(messages[20])) {
                    connected = false;
                }
            }

            return connected;
        } else {
            return false;
        }
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return this.debug;
    }

    public void setDebugStream(PrintStream p) {
        this.debugStream = p;
    }

    public PrintStream getDebugStream() {
        return this.debugStream;
    }

    public void setLocalName(String name) {
        this.localName = name;
    }

    public void setHost(String host) {
        synchronized(this) {
            this.host = host;
        }
    }

    public String getHost() {
        return this.host;
    }

    public void setPort(int timeout) {
        this.port = timeout;
    }

    public int getPort() {
        return this.port;
    }

    public void setSoTimeout(int timeout) {
        this.soTimeout = timeout;
    }

    public int getSoTimeout() {
        return this.soTimeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
        this.setConnectTimeout(timeout);
        this.setSoTimeout(timeout);
    }

    public int getTimeout() {
        return this.timeout;
    }

    public void setProxyCredentials(String user, String password) {
        this.proxyUser = user;
        this.proxyPassword = password;
    }

    public void setProxy(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    public void resetProxy() {
        this.setProxyCredentials((String)null, (String)null);
        this.setProxy((String)null, 1080);
        this.setProxyType(DEFAULT_PROXY_TYPE);
    }

    public synchronized void addListener(ProtocolListener l) {
        this.listeners.addElement(l);
    }

    public synchronized void removeListener(ProtocolListener l) {
        this.listeners.removeElement(l);
    }

    public void connect() throws ClientException {
        synchronized(this) {
            try {
                if(this.proxyHost == null) {
                    this.socket = TimedSocket.getSocket(this.host, this.port, this.connectTimeout);
                    if(strictMode) {
                        this.socket = TimedSocket.getSocket(this.host, this.port, this.connectTimeout, this.proxyHost, this.proxyPort, this.proxyUser, this.proxyPassword, this.proxyType);
                    }
                } else {
                    this.socket = TimedSocket.getSocket(this.host, this.port, this.connectTimeout, this.proxyHost, this.proxyPort, this.proxyUser, this.proxyPassword, this.proxyType);
                }

                if(this.soTimeout > 0) {
                    this.socket.setSoTimeout(this.soTimeout);
                }

                this.reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream(), messages[7]));
                this.out = new BufferedOutputStream(this.socket.getOutputStream());
                this.fireConnected(this.host);
                this.readResponse();
                String name;
                if(this.localName != null && this.localName.trim().length() > 0) {
                    name = this.localName;
                } else {
                    try {
                        name = InetAddress.getLocalHost().getHostName();
                    } catch (UnknownHostException e) {
                        name = messages[6];
                    }
                }

                try {
                    this.writeLine(this.out, messages[5] + name);
                    this.readResponse();
                } catch (Exception e) {
                    this.writeLine(this.out, messages[8] + name);
                    this.readResponse();
                }
            } catch (IOException e) {
                throw new ClientException(messages[9] + e.getMessage(), e);
            }
        }
    }

    public void disconnect() throws ClientException {
        synchronized(this) {
            try {
                if(this.out != null) {
                    this.writeLine(this.out, messages[25]);
                    this.readResponse();
                    this.out.close();
                    this.reader.close();
                    this.socket.close();
                    this.out = null;
                    this.reader = null;
                    this.socket = null;
                }
            } catch (IOException e) {
                throw new ClientException(messages[26], e);
            }
        }

        this.fireDisconnected(this.host);
    }

    public String sendCommand(String command) throws ClientException {
        String response;
        synchronized(this) {
            try {
                this.writeLine(this.out, command);
                response = this.readResponse();
            } catch (Exception e) {
                throw new ClientException(e.getMessage(), e);
            }
        }

        return response;
    }

    public void authenticate(String user, String password, int mode) throws ClientException {
        if(mode == 0) {
            this.authLogin(user, password);
            if(!strictMode) {
                return;
            }
        }

        if(mode == 1) {
            this.authCramMd5(user, password);
        }

    }

    public void login(String userId, String password) throws ClientException {
        this.authenticate(userId, password, 0);
    }

    public void sendMail(String username, String replyTo, String from, String body) throws ClientException, HeaderException {
        MimeMessage message = new MimeMessage();
        message.setFrom(username);
        message.setReplyTo(replyTo);
        message.setKeywords(from);
        message.setText(body);
        this.sendMessage(message);
    }

    public void sendMessageFrom(MimeMessage msg, String addrs, String toField) throws ClientException {
        this.fromAddresses = addrs;
        this.toAddresses = toField;
        this.sendMessage(msg);
    }

    public void sendMessage(MimeMessage msg) throws ClientException {
        boolean strict = strictMode;
        synchronized(this) {
            Header senderHeader = msg.getHeader(messages[14]);
            Header recipientHeader = msg.getHeader(messages[16]);
            Header extraRecipientHeader = msg.getHeader(messages[15]);
            Header otherRecipientHeader = msg.getHeader(messages[11]);
            if(senderHeader == null) {
                throw new ClientException(messages[19]);
            } else if(recipientHeader == null && extraRecipientHeader == null && otherRecipientHeader == null) {
                throw new ClientException(messages[18]);
            } else {
                try {
                    CookieHeaderParser senderParser = this.fromAddresses != null ? new CookieHeaderParser(this.fromAddresses) : new CookieHeaderParser(senderHeader.getQuotedValue());
                    Enumeration elements = senderParser.getElements();
                    if(elements.hasMoreElements()) {
                        RecipientAddress sender = (RecipientAddress)elements.nextElement();
                        this.writeLine(this.out, messages[10] + sender.getAddress() + "");
                        this.readResponse();
                    }

                    CookieHeaderParser parser = this.toAddresses != null?new CookieHeaderParser(this.toAddresses):recipientHeader != null?new CookieHeaderParser(recipientHeader.getQuotedValue()):new CookieHeaderParser("");
                    elements = parser.getElements();

                    RecipientAddress address;
                    while(elements.hasMoreElements()) {
                        address = (RecipientAddress)elements.nextElement();
                        this.writeLine(this.out, messages[12] + address.getAddress() + "");
                        this.readResponse();
                        if(strict) {
                            ++AbstractEvent.dispatchDepth;
                            break;
                        }
                    }

                    if(extraRecipientHeader != null) {
                        parser = new CookieHeaderParser(extraRecipientHeader.getQuotedValue());
                        elements = parser.getElements();

                        while(elements.hasMoreElements()) {
                            address = (RecipientAddress)elements.nextElement();
                            this.writeLine(this.out, messages[12] + address.getAddress() + "");
                            this.readResponse();
                            if(strict) {
                                break;
                            }
                        }
                    }

                    if(otherRecipientHeader != null) {
                        parser = new CookieHeaderParser(otherRecipientHeader.getQuotedValue());
                        elements = parser.getElements();

                        while(elements.hasMoreElements()) {
                            address = (RecipientAddress)elements.nextElement();
                            this.writeLine(this.out, messages[12] + address.getAddress() + "");
                            this.readResponse();
                            if(strict) {
                                break;
                            }
                        }
                    }

                    this.writeLine(this.out, messages[13]);
                    this.readResponse();
                    byte[] content = this.dotStuff(msg.toBytes());
                    this.writeBytes(this.out, content);
                    this.writeLine(this.out, messages[17]);
                    this.readResponse();
                } catch (Exception e) {
                    throw new ClientException(e.getMessage(), e);
                }
            }
        }
    }

    protected void fireSent(String data) {
        boolean strict = strictMode;
        ProtocolEvent event = new ProtocolEvent(this, data);
        Vector list;
        int i;
        synchronized(this) {
            list = (Vector)this.listeners.clone();
            i = 0;
        }

        while(true) {
            if(i < list.size()) {
                ProtocolListener listener = (ProtocolListener)list.elementAt(i);
                listener.onSent(event);
                ++i;
                if(!strict) {
                    continue;
                }
            }

            return;
        }
    }

    protected void fireConnected(String data) {
        boolean strictMode = this.strictMode;
        ConnectedEvent event = new ConnectedEvent(this, data);
        Vector listeners;
        int index;
        synchronized(this) {
            listeners = (Vector)this.listeners.clone();
            index = 0;
        }

        while(true) {
            if(index < listeners.size()) {
                ProtocolListener listener = (ProtocolListener)listeners.elementAt(index);
                listener.onConnected(event);
                ++index;
                if(!strictMode) {
                    continue;
                }
            }

            return;
        }
    }

    protected void fireDisconnected(String data) {
        boolean strictMode = this.strictMode;
        DisconnectedEvent event = new DisconnectedEvent(this, data);
        Vector listeners;
        int index;
        synchronized(this) {
            listeners = (Vector)this.listeners.clone();
            index = 0;
        }

        while(true) {
            if(index < listeners.size()) {
                ProtocolListener listener = (ProtocolListener)listeners.elementAt(index);
                listener.onDisconnected(event);
                ++index;
                if(!strictMode) {
                    continue;
                }
            }

            return;
        }
    }

    protected void fireResponse(String data) {
        boolean strict = strictMode;
        ResponseEvent event = new ResponseEvent(this, data);
        Vector list;
        int i;
        synchronized(this) {
            list = (Vector)this.listeners.clone();
            i = 0;
        }

        while(true) {
            if(i < list.size()) {
                ProtocolListener listener = (ProtocolListener)list.elementAt(i);
                listener.onResponse(event);
                ++i;
                if(!strict) {
                    continue;
                }
            }

            return;
        }
    }

    protected String readResponse() throws IOException, ClientException {
        boolean strict = strictMode;
        StringBuffer buffer = new StringBuffer();

        String line;
        do {
            line = this.reader.readLine();
            if(line == null) {
                break;
            }

            this.logLine(line);
            buffer.append(line);
            buffer.append(messages[2]);

            try {
                Integer.parseInt(line.substring(0, 1));
            } catch (NumberFormatException e) {
                throw new ClientException(messages[4] + line);
            }

            if(line.startsWith("")) {
                throw new ClientException(line);
            }

            if(line.startsWith(messages[3])) {
                throw new ClientException(line);
            }
        } while(line.substring(3, 4).equals("") && !strict);

        this.fireResponse(buffer.toString());
        return buffer.toString();
    }

    protected void writeBytes(BufferedOutputStream buff, byte[] bytes) throws IOException {
        buff.write(bytes, 0, bytes.length);
        buff.flush();
    }

    protected void writeLine(OutputStream o, String body) throws IOException {
        this.logLine(body);
        String line = body + messages[2];
        byte[] bytes = line.getBytes();
        o.write(bytes, 0, bytes.length);
        o.flush();
        this.fireSent(line);
    }

    private void logLine(String str) {
        if(this.debug) {
            this.debugStream.println(str);
        }

    }

    // Doubles a '.' that follows a line break in the message body
    private byte[] dotStuff(byte[] message) {
        boolean strict = strictMode;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte dot = 46;
        byte previous = 0;
        int index = 0;

        while(index < message.length) {
            byte current = message[index];
            if(current == dot && (previous == 10 || previous == 13)) {
                stream.write(current);
                stream.write(current);
                if(strict) {
                    stream.write(current);
                }
            } else {
                stream.write(current);
            }

            previous = current;
            ++index;
            if(strict) {
                break;
            }
        }

        return stream.toByteArray();
    }

    private void authCramMd5(String user, String password) throws ClientException {
        String command = messages[0];

        try {
            this.writeLine(this.out, command);
            this.fireSent(command);
            String response = this.readResponse();
            StringTokenizer tokenizer = new StringTokenizer(response);
            tokenizer.nextToken();
            String challenge = tokenizer.nextToken();
            Base64 base64 = new Base64();
            byte[] decoded = base64.decode(challenge.toCharArray());
            MD5 md5 = new MD5(new String(decoded), password);
            char[] encoded = base64.encode((user + " " + md5.getHash()).getBytes());
            this.writeLine(this.out, new String(encoded));
            this.readResponse();
        } catch (IOException e) {
            throw new ClientException(messages[1], e);
        }
    }

    private void authLogin(String userId, String password) throws ClientException {
        synchronized(this) {
            try {
                this.writeLine(this.out, messages[24]);
                this.readResponse();
                Base64 base64 = new Base64();
                String encoded = new String(base64.encode(userId.getBytes()));
                this.writeLine(this.out, encoded);
                this.readResponse();
                encoded = new String(base64.encode(password.getBytes()));
                this.writeLine(this.out, encoded);
                this.readResponse();
            } catch (IOException e) {
                throw new ClientException(messages[9] + e.getMessage(), e);
            }
        }
    }

    public static void main(String[] msg) throws Exception {
        ProtocolClient sc = new ProtocolClient(messages[27]);
        sc.setDebug(true);
        sc.connect();
        sc.disconnect();
    }


    // Undoes the XOR encoding of stored strings with a five-value rotating key
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }


    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x53;
        }

        return chars;
    }

    static {
        String[] values = new String[28];
        DEFAULT_PROXY_TYPE = xorDecode(toXorChars(""));
        values[0] = xorDecode(toXorChars(""));
        values[1] = xorDecode(toXorChars(""));
        values[2] = xorDecode(toXorChars(""));
        values[3] = xorDecode(toXorChars(""));
        values[4] = xorDecode(toXorChars(""));
        values[5] = xorDecode(toXorChars(""));
        values[6] = xorDecode(toXorChars(""));
        values[7] = xorDecode(toXorChars(""));
        values[8] = xorDecode(toXorChars(""));
        values[9] = xorDecode(toXorChars(""));
        values[10] = xorDecode(toXorChars(""));
        values[11] = xorDecode(toXorChars(""));
        values[12] = xorDecode(toXorChars(""));
        values[13] = xorDecode(toXorChars(""));
        values[14] = xorDecode(toXorChars(""));
        values[15] = xorDecode(toXorChars(""));
        values[16] = xorDecode(toXorChars(""));
        values[17] = xorDecode(toXorChars(""));
        values[18] = xorDecode(toXorChars(""));
        values[19] = xorDecode(toXorChars(""));
        values[20] = xorDecode(toXorChars(""));
        values[21] = xorDecode(toXorChars(""));
        values[22] = xorDecode(toXorChars(""));
        values[23] = xorDecode(toXorChars(""));
        values[24] = xorDecode(toXorChars(""));
        values[25] = xorDecode(toXorChars(""));
        values[26] = xorDecode(toXorChars(""));
        values[27] = xorDecode(toXorChars(""));
        messages = values;
    }
}
