package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.MimeMessage;
import com.elrorio.inet.client.ProtocolClient;
import com.elrorio.inet.header.MimeBodyPart;
import com.elrorio.inet.smtp.SecureSmtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.MemoField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

/**
 * Sends an e-mail through an SMTP server (plain, SSL or STARTTLS). With a signing key the text is signed, with
 * an encryption key it is sent encrypted (PGP/MIME), both with the domain's PGP keys.
 */
public class SendEmailAction extends PGPEmailAction {

    private static final String DESCRIPTION = "Sends an e-mail";
    private static final String PLAIN = unscramble(scramble(""));
    private static final String SSL = unscramble(scramble(""));
    private static final String START_TLS = unscramble(scramble(""));
    private static final String ENCRYPTED_TYPE = "multipart/encrypted; protocol=\"application/pgp-encrypted\"";
    private static final String CONTROL_TYPE = "application/pgp-encrypted";
    private static final String CONTROL_TEXT = "Version: 1";
    private static final String DATA_TYPE = "application/octet-stream";
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor("Hostname", true),
            new PropertyDescriptor("Port", false, new IntegerField(25, 1, '\uffff', 1)),
            new PropertyDescriptor("ConnectionType", false, new ChoiceField(new String[] { PLAIN, SSL, START_TLS })),
            new PropertyDescriptor("Username", false),
            new PropertyDescriptor("Password", false, new PasswordField()),
            new PropertyDescriptor("From", true),
            new PropertyDescriptor("To", true),
            new PropertyDescriptor("Subject", true),
            new PropertyDescriptor("Body", false, new MemoField()),
            new PropertyDescriptor("PublicEncryptionKey", false, new ChoiceField(false)),
            new PropertyDescriptor("PrivateSigningKey", false, new ChoiceField(true)),
            new PropertyDescriptor("DebugFile", false, new FileField()),
            LOG_ACTION_DESCRIPTOR };

    private String hostname;
    private int port = 25;
    private String connectionType;
    private String username;
    private String password;
    private String from;
    private String to;
    private String subject;
    private String body;
    private String publicEncryptionKey;
    private String privateSigningKey;
    private String debugFile;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getPublicEncryptionKey() {
        return publicEncryptionKey;
    }

    public void setPublicEncryptionKey(String publicEncryptionKey) {
        this.publicEncryptionKey = publicEncryptionKey;
    }

    public String getPrivateSigningKey() {
        return privateSigningKey;
    }

    public void setPrivateSigningKey(String privateSigningKey) {
        this.privateSigningKey = privateSigningKey;
    }

    public String getDebugFile() {
        return debugFile;
    }

    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    @Override
    protected void execute() throws Exception {
        MimeMessage message = createMessage();
        PrintStream debugStream = createDebugStream();
        try {
            ProtocolClient client = createClient(debugStream);
            client.connect();
            try {
                if (StringTools.isValidString(username) && StringTools.isValidString(password)) {
                    client.login(username, password);
                }
                client.sendMessage(message);
            } finally {
                client.disconnect();
            }
        } finally {
            IOTools.close(debugStream);
        }
        resultMessage = to;
    }

    // the client for the connection type: plain SMTP, SMTP over SSL, or SMTP switched to TLS by STARTTLS
    private ProtocolClient createClient(PrintStream debugStream) {
        ProtocolClient client;
        if (PLAIN.equals(connectionType)) {
            client = new ProtocolClient();
            client.setHost(hostname);
            client.setPort(port);
        } else {
            SecureSmtpClient secureClient = new SecureSmtpClient(hostname, port);
            secureClient.setMode(SSL.equals(connectionType) ? SecureSmtpClient.MODE_DIRECT : SecureSmtpClient.MODE_TUNNEL);
            client = secureClient;
        }
        if (debugStream != null) {
            client.setDebugStream(debugStream);
            client.setDebug(true);
        }
        return client;
    }

    private PrintStream createDebugStream() throws IOException {
        return StringTools.isValidString(debugFile) ? new PrintStream(new FileOutputStream(debugFile, true)) : null;
    }

    private MimeMessage createMessage() throws Exception {
        MimeMessage message = new MimeMessage();
        message.setFrom(from);
        message.setTo(to);
        message.setSubject(subject);

        PGPPublicKey encryptionKey = findEncryptionKey(publicEncryptionKey);
        PGPSecretKey signingKey = findSigningKey(privateSigningKey);
        String text = body != null ? body : "";

        if (encryptionKey != null) {
            // PGP/MIME: the encrypted (and, with a signing key, signed) content entity
            MimeBodyPart content = new MimeBodyPart();
            content.setText(text);
            MimeBodyPart control = new MimeBodyPart();
            control.setContentType(CONTROL_TYPE);
            control.setText(CONTROL_TEXT);
            MimeBodyPart data = new MimeBodyPart();
            data.setContentType(DATA_TYPE);
            data.setText(StringTools.decode(applyPgp(content.toBytes(), encryptionKey, signingKey), CHARSET));
            message.addPart(control);
            message.addPart(data);
            message.setContentType(ENCRYPTED_TYPE);
        } else if (signingKey != null) {
            // signed only: the armored signed message is the text
            message.setText(StringTools.decode(applyPgp(StringTools.encode(text, CHARSET), null, signingKey), CHARSET));
        } else {
            message.setText(text);
        }
        return message;
    }

    // encrypts and/or signs the data into an armored PGP message
    private byte[] applyPgp(byte[] data, PGPPublicKey encryptionKey, PGPSecretKey signingKey) throws Exception {
        File source = File.createTempFile("mail", ".txt");
        File target = File.createTempFile("mail", ".asc");
        try {
            write(data, source);
            FACTORY.createEncrypter(
                    encryptionKey,
                    signingKey != null ? signingKey.extractPrivateKey(PASSWORD, new BouncyCastleProvider()) : null,
                    signingKey != null ? getUserId(signingKey.getPublicKey()) : "",
                    false,
                    false,
                    true
            ).encrypt(source, target);
            return read(target);
        } finally {
            source.delete();
            target.delete();
        }
    }

    private static void write(byte[] data, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            IOTools.close(out);
        }
    }

    private static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            while (offset < data.length) {
                int count = in.read(data, offset, data.length - offset);
                if (count < 0) {
                    break;
                }
                offset += count;
            }
            return data;
        } finally {
            IOTools.close(in);
        }
    }

    private static char[] scramble(String value) {
        return value.toCharArray();
    }

    private static String unscramble(char[] value) {
        return new String(value).intern();
    }
}
