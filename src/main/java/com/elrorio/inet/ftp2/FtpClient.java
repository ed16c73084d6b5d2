package com.elrorio.inet.ftp2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.activation.MimetypesFileTypeMap;

/**
 * The FTP client of the workflow actions and of the synchronization scripts: a control connection
 * to the server, data connections in passive (PASV) or active (PORT) mode, listings read with MLSD
 * where the server offers it and with LIST and the listing parsers otherwise. Each step is reported
 * to the {@link EventVisitor}s added.
 */
public class FtpClient {
    public static final int DEFAULT_PORT = 21;

    private static final int BUFFER_SIZE = 8192;
    private static final String CRLF = "\r\n";
    private static final String CHECKSUM_FEATURE = "XCRC";
    private static final MimetypesFileTypeMap typeMap = new MimetypesFileTypeMap();

    private String host;
    private String user;
    private String password;
    private int port = DEFAULT_PORT;
    private int timeout;
    private boolean passive = true;
    private boolean ascii;
    private boolean auto;
    private boolean debug;
    private PrintStream debugStream;
    private File localDirectory = new File(".");
    private String homeDirectory;
    private final Vector listeners = new Vector();

    private Socket socket;
    private BufferedReader reader;
    private OutputStream writer;
    private Vector features;
    private ListingParser parser;

    public FtpClient() {
    }

    public FtpClient(String host, String user, String password, int port) {
        this.host = host;
        this.user = user;
        this.password = password;
        if (port > 0)
            this.port = port;
    }

    // --- settings

    public void addListener(EventVisitor listener) {
        listeners.addElement(listener);
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    /** Sets host and, after a colon, port. */
    public void setAddress(String address) {
        int colon = address.lastIndexOf(':');
        if (colon > 0 && address.indexOf(':') == colon) {
            host = address.substring(0, colon);
            port = Integer.parseInt(address.substring(colon + 1).trim());
        } else {
            host = address;
        }
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    /** Connect and read timeout in milliseconds (0: none). */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    /** Passive (true) or active data connections. */
    public void setEnabled(boolean passive) {
        setPassive(passive);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDebugLogging(boolean debug) {
        setDebug(debug);
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    public void setLogStream(PrintStream logStream) {
        setDebugStream(logStream);
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setLocalDirectory(File localDirectory) {
        this.localDirectory = localDirectory;
    }

    public void changeLocalDirectory(File localDirectory) {
        setLocalDirectory(localDirectory);
    }

    public void setLocalDir(File localDirectory) {
        setLocalDirectory(localDirectory);
    }

    /** The remote directory to change to after login (at once if connected). */
    public void setHomeDirectory(String homeDirectory) throws FtpException {
        this.homeDirectory = homeDirectory;
        if (isConnected())
            changeDirectory(homeDirectory);
    }

    public void setBinary() throws FtpException {
        ascii = false;
        auto = false;
        if (isConnected())
            sendCommand("TYPE I");
    }

    public void setBinaryMode() throws FtpException {
        setBinary();
    }

    public void setAscii() throws FtpException {
        ascii = true;
        auto = false;
        if (isConnected())
            sendCommand("TYPE A");
    }

    public void setAsciiMode() throws FtpException {
        setAscii();
    }

    /** Chooses ASCII for files of a text content type and binary for the rest, file by file. */
    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    // --- connection

    public boolean isConnected() {
        return socket != null && !socket.isClosed();
    }

    /** The control connection. */
    public Socket getConnection() {
        return socket;
    }

    protected Socket createSocket(String host, int port) throws IOException {
        Socket s = new Socket();
        s.connect(new InetSocketAddress(host, port), timeout);
        return s;
    }

    /** Called after the server's greeting, before login: a secured client switches to TLS here. */
    protected void secureControlConnection() throws FtpException {
    }

    /** Called after login. */
    protected void loggedIn() throws FtpException {
    }

    /** Gives the data connection socket its final form (a secured client wraps it in TLS). */
    protected Socket prepareDataSocket(Socket dataSocket) throws IOException {
        return dataSocket;
    }

    protected void setControlSocket(Socket controlSocket) throws IOException {
        socket = controlSocket;
        socket.setSoTimeout(timeout);
        reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
        writer = new BufferedOutputStream(socket.getOutputStream());
    }

    public void connect() throws FtpException {
        fire(new ConnectingEvent(this, host));
        try {
            setControlSocket(createSocket(host, port));
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
        features = null;
        parser = null;
        check(readReply());
        secureControlConnection();
        String reply = command("USER " + user);
        if (code(reply) == 331)
            reply = command("PASS " + password);
        check(reply);
        if (code(reply) != 230 && code(reply) != 202)
            throw new FtpErrorException(reply);
        loggedIn();
        sendCommand(ascii ? "TYPE A" : "TYPE I");
        if (homeDirectory != null && homeDirectory.length() > 0)
            changeDirectory(homeDirectory);
    }

    public void disconnect() throws FtpException {
        if (socket == null)
            return;
        fire(new DisconnectingEvent(this, host));
        try {
            if (!socket.isClosed())
                command("QUIT");
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closed anyway
            }
        }
    }

    // --- commands and replies

    /** Sends a command and reads its reply, which must not be an error (4xx, 5xx). */
    public String sendCommand(String command) throws FtpException {
        return check(command(command));
    }

    protected String command(String command) throws FtpException {
        if (!isConnected())
            throw new FtpException("not connected");
        fire(new SendCommandEvent(this, command.startsWith("PASS ") ? "PASS ****" : command));
        try {
            writer.write((command + CRLF).getBytes("ISO-8859-1"));
            writer.flush();
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
        return readReply();
    }

    /** Reads a whole reply, all lines of a multi-line one. */
    protected String readReply() throws FtpException {
        try {
            String line = reader.readLine();
            if (line == null)
                throw new FtpException("connection closed");
            StringBuffer reply = new StringBuffer(line);
            if (line.length() > 3 && line.charAt(3) == '-') {
                String end = line.substring(0, 3) + ' ';
                do {
                    line = reader.readLine();
                    if (line == null)
                        throw new FtpException("connection closed");
                    reply.append('\n').append(line);
                } while (!line.startsWith(end));
            }
            String text = reply.toString();
            fire(new ReplyEvent(this, text));
            return text;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    protected static int code(String reply) {
        try {
            return Integer.parseInt(reply.substring(0, 3));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String lastLine(String reply) {
        return reply.substring(reply.lastIndexOf('\n') + 1);
    }

    protected static String check(String reply) throws FtpException {
        int code = code(reply);
        if (code < 100 || code >= 400)
            throw new FtpErrorException(reply);
        return reply;
    }

    private void fire(FtpEvent event) {
        if (debug && debugStream != null && (event instanceof SendCommandEvent || event instanceof ReplyEvent))
            debugStream.println(event instanceof ReplyEvent ? ((ReplyEvent) event).getReply()
                    : ((SendCommandEvent) event).getCommand());
        for (int i = 0; i < listeners.size(); i++)
            event.accept((EventVisitor) listeners.elementAt(i));
    }

    // --- features

    private Vector getFeatures() throws FtpException {
        if (features == null) {
            features = new Vector();
            String reply = command("FEAT");
            if (code(reply) == 211) {
                StringTokenizer lines = new StringTokenizer(reply, "\n");
                while (lines.hasMoreTokens()) {
                    String line = lines.nextToken();
                    if (line.startsWith(" ")) {
                        line = line.trim();
                        int space = line.indexOf(' ');
                        features.addElement((space < 0 ? line : line.substring(0, space)).toUpperCase());
                    }
                }
            }
        }
        return features;
    }

    public boolean isFeatureSupported(String feature) throws FtpException {
        return feature != null && getFeatures().contains(feature.trim().toUpperCase());
    }

    /** True if the server lists any feature (FEAT). */
    public boolean hasFeatures() throws FtpException {
        return !getFeatures().isEmpty();
    }

    public boolean hasFeature(String feature) throws FtpException {
        return isFeatureSupported(feature);
    }

    // --- directories

    public String getDir() throws FtpException {
        String reply = sendCommand("PWD");
        int start = reply.indexOf('"');
        int end = reply.lastIndexOf('"');
        if (start < 0 || end <= start)
            throw new FtpErrorException(reply);
        return reply.substring(start + 1, end).replace("\"\"", "\"");
    }

    public void changeDirectory(String path) throws FtpException {
        sendCommand("CWD " + path);
        fire(new DirectoryChangedEvent(this, path));
    }

    public void setDir(String path) throws FtpException {
        changeDirectory(path);
    }

    public void setRemotePath(String path) throws FtpException {
        changeDirectory(path);
    }

    public void makeDirectory(String path) throws FtpException {
        sendCommand("MKD " + path);
        fire(new MakeDirectoryEvent(this, name(path), parent(path)));
    }

    public void makeDir(String path) throws FtpException {
        makeDirectory(path);
    }

    /** Removes a directory, with everything in it if recursive. */
    public void deleteDir(String path, boolean recursive) throws FtpException {
        if (recursive) {
            String current = getDir();
            changeDirectory(path);
            try {
                Enumeration entries = getDirListing();
                while (entries.hasMoreElements()) {
                    DirectoryEntry2 entry = (DirectoryEntry2) entries.nextElement();
                    String name = entry.getName();
                    if (name.equals(".") || name.equals(".."))
                        continue;
                    if (entry.isDirectory())
                        deleteDir(name, true);
                    else
                        deleteFile(name);
                }
            } finally {
                changeDirectory(current);
            }
        }
        sendCommand("RMD " + path);
        fire(new RemoveDirectoryEvent(this, name(path), parent(path)));
    }

    public void deleteFile(String path) throws FtpException {
        sendCommand("DELE " + path);
        fire(new DeleteEvent(this, name(path), parent(path)));
    }

    public void removeFile(String path) throws FtpException {
        deleteFile(path);
    }

    /** Deletes a file, or a directory (with its content if recursive). */
    public void removeEntry(String path, boolean recursive) throws FtpException {
        if (isDirectory(path))
            deleteDir(path, recursive);
        else
            deleteFile(path);
    }

    /** Deletes the files of the current directory whose names match the regular expression. */
    public void deleteMatchingFiles(String regex) throws FtpException {
        Enumeration entries = list(regex);
        while (entries.hasMoreElements()) {
            DirectoryEntry2 entry = (DirectoryEntry2) entries.nextElement();
            if (!entry.isDirectory())
                deleteFile(entry.getName());
        }
    }

    private boolean isDirectory(String path) throws FtpException {
        String current = getDir();
        if (code(command("CWD " + path)) != 250)
            return false;
        changeDirectory(current);
        return true;
    }

    public void rename(String oldName, String newName) throws FtpException {
        String reply = sendCommand("RNFR " + oldName);
        if (code(reply) != 350)
            throw new FtpErrorException(reply);
        sendCommand("RNTO " + newName);
        fire(new RenameEvent(this, oldName, newName, parent(oldName)));
    }

    public void renameFile(String oldName, String newName) throws FtpException {
        rename(oldName, newName);
    }

    public long getFilesize(String path) throws FtpException {
        String reply = lastLine(sendCommand("SIZE " + path));
        try {
            return Long.parseLong(reply.substring(4).trim());
        } catch (RuntimeException e) {
            throw new FtpErrorException(reply);
        }
    }

    /** The remote name a local file is stored under. */
    public String getRemoteName(String localName) {
        return new File(localName).getName();
    }

    // --- listings

    /** The entries ({@link DirectoryEntry2}) of the current directory. */
    public Enumeration getDirListing() throws FtpException {
        return listEntries(null);
    }

    /** The entries of the current directory whose names match the regular expression. */
    public Enumeration list(String regex) throws FtpException {
        Pattern pattern = Pattern.compile(regex);
        Vector matching = new Vector();
        for (Enumeration entries = listEntries(null); entries.hasMoreElements(); ) {
            DirectoryEntry2 entry = (DirectoryEntry2) entries.nextElement();
            if (pattern.matcher(entry.getName()).matches())
                matching.addElement(entry);
        }
        return matching.elements();
    }

    /** The server's listing text (LIST) of a path. */
    public String getListing(String path) throws FtpException {
        return new String(receive(path == null ? "LIST" : "LIST " + path, false), StandardCharsets.ISO_8859_1);
    }

    protected Enumeration listEntries(String path) throws FtpException {
        Vector entries = new Vector();
        try {
            if (isFeatureSupported("MLST")) {
                BufferedReader lines = new BufferedReader(new StringReader(
                        new String(receive(path == null ? "MLSD" : "MLSD " + path, false), StandardCharsets.UTF_8)));
                for (Enumeration e = new DefaultListingParser().parse(lines); e.hasMoreElements(); )
                    entries.addElement(e.nextElement());
            } else {
                BufferedReader lines = new BufferedReader(new StringReader(getListing(path)));
                for (Enumeration e = getParser().parse(lines); e.hasMoreElements(); )
                    entries.addElement(e.nextElement());
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
        fire(new ListEvent(this, entries.elements()));
        return entries.elements();
    }

    /** The listing parser for the server's system type (SYST). */
    private ListingParser getParser() throws FtpException {
        if (parser == null) {
            String system = command("SYST").toUpperCase();
            if (system.indexOf("WINDOWS") >= 0)
                parser = new WindowsListParser();
            else if (system.indexOf("VMS") >= 0)
                parser = new VmsListParser();
            else if (system.indexOf("OS/400") >= 0)
                parser = new OS400ListParser();
            else
                parser = new UnixListParser();
        }
        return parser;
    }

    // --- data connections

    /** Opens the data connection for a command and sends it; the server's preliminary reply is read. */
    protected Socket openDataConnection(String command) throws FtpException {
        try {
            if (passive) {
                String reply = sendCommand("PASV");
                int open = reply.indexOf('(');
                int close = reply.indexOf(')', open);
                if (open < 0 || close < 0)
                    throw new FtpErrorException(reply);
                StringTokenizer numbers = new StringTokenizer(reply.substring(open + 1, close), ",");
                int[] n = new int[6];
                for (int i = 0; i < 6; i++)
                    n[i] = Integer.parseInt(numbers.nextToken().trim());
                String address = n[0] + "." + n[1] + "." + n[2] + "." + n[3];
                if (address.equals("0.0.0.0"))
                    address = socket.getInetAddress().getHostAddress();
                Socket data = new Socket();
                data.connect(new InetSocketAddress(address, n[4] * 256 + n[5]), timeout);
                data.setSoTimeout(timeout);
                check(command(command));
                return prepareDataSocket(data);
            }
            ServerSocket listener = new ServerSocket(0, 1, socket.getLocalAddress());
            try {
                listener.setSoTimeout(timeout);
                byte[] a = socket.getLocalAddress().getAddress();
                int p = listener.getLocalPort();
                sendCommand("PORT " + (a[0] & 0xff) + "," + (a[1] & 0xff) + "," + (a[2] & 0xff) + ","
                        + (a[3] & 0xff) + "," + (p >> 8) + "," + (p & 0xff));
                check(command(command));
                Socket data = listener.accept();
                data.setSoTimeout(timeout);
                return prepareDataSocket(data);
            } finally {
                listener.close();
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } catch (RuntimeException e) {
            throw new FtpException(e.toString(), e);
        }
    }

    /** Reads the data of a command (RETR, LIST, MLSD) into memory. */
    private byte[] receive(String command, boolean convert) throws FtpException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        Socket data = openDataConnection(command);
        try {
            copy(data.getInputStream(), out, convert, false, null, null, -1);
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            close(data);
        }
        check(readReply());
        return out.toByteArray();
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // nothing more to do
        }
    }

    private static String latin1() {
        return "ISO-8859-1";
    }

    /**
     * Copies a stream; in ASCII mode line ends go from CRLF to the local form (download) or
     * from the local form to CRLF (upload).
     */
    private long copy(InputStream in, OutputStream out, boolean asciiDownload, boolean asciiUpload,
                      String name, String path, long total) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        byte[] lineEnd = System.getProperty("line.separator").getBytes(latin1());
        long count = 0;
        int previous = -1;
        int n;
        while ((n = in.read(buffer)) != -1) {
            if (asciiDownload) {
                for (int i = 0; i < n; i++) {
                    int b = buffer[i];
                    if (previous == '\r' && b != '\n')
                        out.write('\r');
                    if (b == '\n')
                        out.write(lineEnd);
                    else if (b != '\r')
                        out.write(b);
                    previous = b;
                }
            } else if (asciiUpload) {
                for (int i = 0; i < n; i++) {
                    int b = buffer[i];
                    if (b == '\n' && previous != '\r')
                        out.write('\r');
                    out.write(b);
                    previous = b;
                }
            } else {
                out.write(buffer, 0, n);
            }
            count += n;
            if (name != null)
                fire(new TransferProgressEvent(this, name, path, ascii ? 1 : 0, count, total));
        }
        if (asciiDownload && previous == '\r')
            out.write('\r');
        out.flush();
        return count;
    }

    /** Sets the type a file is sent in: in auto mode ASCII for text content types. */
    private boolean prepareType(String name) throws FtpException {
        if (auto) {
            boolean text = typeMap.getContentType(name).startsWith("text/");
            if (text != ascii) {
                sendCommand(text ? "TYPE A" : "TYPE I");
                ascii = text;
            }
        }
        return ascii;
    }

    private File localFile(String name) {
        File file = new File(name);
        return file.isAbsolute() ? file : new File(localDirectory, name);
    }

    // --- downloads

    /** Downloads a remote file into the local directory under the local name given. */
    public void download(String localName, String remotePath) throws FtpException {
        retrieve(localFile(localName), remotePath, 0);
    }

    /** Continues the download of a remote file into the local file of its name at the offset given. */
    public void resumeDownload(String remotePath, long offset) throws FtpException {
        retrieve(localFile(name(remotePath)), remotePath, offset);
    }

    public void resumeFile(String remotePath, long offset) throws FtpException {
        resumeDownload(remotePath, offset);
    }

    private void retrieve(File local, String remotePath, long offset) throws FtpException {
        long start = System.currentTimeMillis();
        boolean text = prepareType(local.getName());
        if (offset > 0)
            sendCommand("REST " + offset);
        Socket data = openDataConnection("RETR " + remotePath);
        long count;
        try {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(local, offset > 0));
            try {
                count = copy(data.getInputStream(), out, text, false, name(remotePath), parent(remotePath), -1);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            close(data);
        }
        check(readReply());
        fire(new DownloadCompleteEvent(this, name(remotePath), parent(remotePath), count,
                System.currentTimeMillis() - start));
    }

    /**
     * Downloads a remote directory with its content into a directory of the same name in the local
     * directory; each file is tried up to retryLimit more times, retryInterval seconds apart.
     */
    public void downloadDirectory(String remoteDirectory, int retryLimit, int retryInterval, boolean checksum)
            throws FtpException {
        File target = new File(localDirectory, name(remoteDirectory));
        target.mkdirs();
        String current = getDir();
        File previousLocal = localDirectory;
        changeDirectory(remoteDirectory);
        localDirectory = target;
        try {
            Enumeration entries = getDirListing();
            while (entries.hasMoreElements()) {
                DirectoryEntry2 entry = (DirectoryEntry2) entries.nextElement();
                String name = entry.getName();
                if (name.equals(".") || name.equals(".."))
                    continue;
                if (entry.isDirectory()) {
                    downloadDirectory(name, retryLimit, retryInterval, checksum);
                    continue;
                }
                for (int i = 0; ; i++) {
                    try {
                        download(name, name);
                        if (checksum && isFeatureSupported(CHECKSUM_FEATURE))
                            verifyChecksum(localFile(name), name);
                        break;
                    } catch (FtpException e) {
                        if (i >= retryLimit)
                            throw e;
                        pause(retryInterval);
                    }
                }
            }
        } finally {
            localDirectory = previousLocal;
            changeDirectory(current);
        }
    }

    // --- uploads

    public void upload(File file) throws FtpException {
        store(file, file.getName(), 0, false);
    }

    public void uploadAs(File file, String remoteName) throws FtpException {
        store(file, remoteName, 0, false);
    }

    /** Appends the part of the local file past offset (the remote file's size) to the remote file. */
    public void resumeUpload(File file, long offset) throws FtpException {
        store(file, file.getName(), offset, true);
    }

    /** Uploads a file, or a directory (with its content if recursive). */
    public void uploadEntry(File file, boolean recursive) throws FtpException {
        uploadEntryAs(file, file.getName(), recursive);
    }

    public void uploadEntryAs(File file, String remoteName, boolean recursive) throws FtpException {
        if (!file.isDirectory()) {
            uploadAs(file, remoteName);
            return;
        }
        command("MKD " + remoteName);
        if (!recursive)
            return;
        String current = getDir();
        changeDirectory(remoteName);
        try {
            File[] files = file.listFiles();
            for (int i = 0; files != null && i < files.length; i++)
                uploadEntry(files[i], true);
        } finally {
            changeDirectory(current);
        }
    }

    /** Uploads the files of the local directory whose names match the mask (* and ? wildcards). */
    public void uploadFilesIn(String mask) throws FtpException {
        StringBuffer regex = new StringBuffer();
        for (int i = 0; i < mask.length(); i++) {
            char c = mask.charAt(i);
            if (c == '*')
                regex.append(".*");
            else if (c == '?')
                regex.append('.');
            else
                regex.append(Pattern.quote(String.valueOf(c)));
        }
        Pattern pattern = Pattern.compile(regex.toString());
        File[] files = localDirectory.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile() && pattern.matcher(files[i].getName()).matches())
                upload(files[i]);
        }
    }

    /**
     * Uploads a local directory with its content into a directory of the same name in the current
     * remote directory; each file is tried up to retryLimit more times, retryInterval seconds apart.
     */
    public void uploadDirectory(File directory, int retryLimit, int retryInterval, boolean checksum,
                                FileFilter filter) throws FtpException {
        command("MKD " + directory.getName());
        String current = getDir();
        changeDirectory(directory.getName());
        try {
            File[] files = filter == null ? directory.listFiles() : directory.listFiles(filter);
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].isDirectory()) {
                    uploadDirectory(files[i], retryLimit, retryInterval, checksum, filter);
                    continue;
                }
                for (int j = 0; ; j++) {
                    try {
                        upload(files[i]);
                        if (checksum && isFeatureSupported(CHECKSUM_FEATURE))
                            verifyChecksum(files[i], files[i].getName());
                        break;
                    } catch (FtpException e) {
                        if (j >= retryLimit)
                            throw e;
                        pause(retryInterval);
                    }
                }
            }
        } finally {
            changeDirectory(current);
        }
    }

    private void store(File file, String remoteName, long offset, boolean append) throws FtpException {
        long start = System.currentTimeMillis();
        boolean text = prepareType(file.getName());
        long count;
        try {
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            try {
                if (offset > 0 && in.skip(offset) != offset)
                    throw new FtpException("cannot skip to " + offset);
                Socket data = openDataConnection((append ? "APPE " : "STOR ") + remoteName);
                try {
                    OutputStream out = data.getOutputStream();
                    count = copy(in, out, false, text, remoteName, null, file.length());
                    out.close();
                } finally {
                    close(data);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
        check(readReply());
        fire(new UploadCompleteEvent(this, name(remoteName), parent(remoteName), count,
                System.currentTimeMillis() - start));
    }

    // --- checksums

    /** Compares the CRC32 of a local file with the server's (XCRC) for the remote file. */
    public void verifyChecksum(File local, String remotePath) throws FtpException {
        String reply = lastLine(sendCommand(CHECKSUM_FEATURE + " " + remotePath));
        long remote;
        try {
            remote = Long.parseLong(reply.substring(4).trim(), 16);
        } catch (RuntimeException e) {
            throw new FtpErrorException(reply);
        }
        long localSum;
        try {
            InputStream in = new FileInputStream(local);
            try {
                localSum = new StreamChecksum().computeChecksum(in, local.length());
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
        if (remote != localSum)
            throw new FtpException("checksum mismatch: " + local.getName() + " " + Long.toHexString(localSum)
                    + ", " + remotePath + " " + Long.toHexString(remote));
    }

    public void transfer(File local, String remotePath) throws FtpException {
        verifyChecksum(local, remotePath);
    }

    // --- streams

    /** The content of a remote file from an offset; closing the stream ends the transfer. */
    public InputStream openInputStream(String remotePath, long offset) throws FtpException {
        if (offset > 0)
            sendCommand("REST " + offset);
        final Socket data = openDataConnection("RETR " + remotePath);
        try {
            return new FilterInputStream(data.getInputStream()) {
                private boolean closed;

                public void close() throws IOException {
                    if (closed)
                        return;
                    closed = true;
                    FtpClient.close(data);
                    finishTransfer();
                }
            };
        } catch (IOException e) {
            close(data);
            throw new FtpException(e.getMessage(), e);
        }
    }

    /** A stream written to a remote file (at an offset, or appended); closing it ends the transfer. */
    public OutputStream openOutputStream(String remotePath, long offset, boolean append) throws FtpException {
        if (offset > 0 && !append)
            sendCommand("REST " + offset);
        final Socket data = openDataConnection((append ? "APPE " : "STOR ") + remotePath);
        try {
            return new FilterOutputStream(data.getOutputStream()) {
                private boolean closed;

                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }

                public void close() throws IOException {
                    if (closed)
                        return;
                    closed = true;
                    try {
                        out.flush();
                    } finally {
                        FtpClient.close(data);
                    }
                    finishTransfer();
                }
            };
        } catch (IOException e) {
            close(data);
            throw new FtpException(e.getMessage(), e);
        }
    }

    private void finishTransfer() throws IOException {
        try {
            check(readReply());
        } catch (FtpException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Stores a stream under a name the server chooses (STOU) and returns that name. */
    public String storeUnique(InputStream in) throws FtpException {
        Socket data = openDataConnection("STOU");
        try {
            OutputStream out = data.getOutputStream();
            copy(in, out, false, false, null, null, -1);
            out.close();
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            close(data);
        }
        String reply = check(readReply());
        String name = reply.substring(reply.lastIndexOf('\n') + 1);
        name = name.length() > 4 ? name.substring(4).trim() : "";
        int colon = name.lastIndexOf(": ");
        if (colon >= 0)
            name = name.substring(colon + 2);
        int space = name.lastIndexOf(' ');
        if (space >= 0)
            name = name.substring(space + 1);
        if (name.endsWith("."))
            name = name.substring(0, name.length() - 1);
        return name;
    }

    /** The modification time of a remote file (MDTM, UTC). */
    public Date getModifiedDate(String remotePath) throws FtpException {
        String reply = lastLine(sendCommand("MDTM " + remotePath));
        try {
            return timeFormat().parse(reply.substring(4).trim());
        } catch (Exception e) {
            throw new FtpErrorException(reply);
        }
    }

    /** Sets the modification time of a remote file (MFMT, UTC). */
    public void setModifiedDate(String remotePath, Date date) throws FtpException {
        sendCommand("MFMT " + timeFormat().format(date) + " " + remotePath);
    }

    private static SimpleDateFormat timeFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    // --- helpers

    private static String name(String path) {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    private static String parent(String path) {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash);
    }

    private static void pause(int seconds) {
        try {
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
