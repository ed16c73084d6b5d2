package com.elrorio.inet.http;

import com.elrorio.inet.util.TimedSocket;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.LineReader;
import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * HTTP connection client. This class serves as the common base for HTTP clients. It sends HTTP
 * requests to servers and returns the response contents. Ordinarily, the developer should pass a
 * request object to the method <code>execute</code> in order to send a request.
 *
 * <p>Progress is reported via event listeners. The events are fired by calling the event handlers
 * of each registered listener. The interface that must be implemented by all registered listeners
 * is <code>HttpListener</code>. The listener is inserted in the stack with the method
 * <code>addListener</code>, and removed from the stack with the method
 * <code>removeListener</code>.
 *
 * @see HttpListener
 */
public class HttpConnection2 implements Serializable {

    /**
     * Timeout to use (in ms). Any connections that cannot be established or do not read any
     * response data after this amount of time are cancelled.
     */
    protected int timeout;
    /**
     * HttpListener listener stack.
     */
    protected transient Vector listeners = new Vector();
    /**
     * Current request being processed.
     */
    protected HttpRequest currentRequest;
    /**
     * Socket connection.
     */
    protected transient Socket socket;
    /**
     * Input stream.
     */
    protected transient InputStream input;
    /**
     * Output stream.
     */
    protected transient OutputStream output;
    /**
     * If true causes stdout debug messages to be generated.
     */
    protected boolean debug;
    /**
     * Print stream to send debugging messages to if #debug set to true.
     */
    private transient PrintStream debugStream = System.out;
    /**
     * Size of chunks to send while sending a chunked request.
     */
    private int writeChunkSize = 1024;
    /**
     * Size of buffer to use for reading server data.
     */
    private int readBufferSize = 1024;
    /**
     * Default port to use for proxy connections.
     */
    private static final int DEFAULT_PROXY_PORT = 1080;
    /**
     * Default proxy mode.
     */
    private static final String defaultProxyMode =
            xorDecode(xorToChars(""));
    /**
     * Address of proxy server.
     */
    private String proxyHost = null;  // no proxy by default
    /**
     * Port to connect to.
     */
    private int proxyPort = DEFAULT_PROXY_PORT;
    /**
     * Proxy user name.
     */
    private String proxyUser = null;
    /**
     * Proxy password.
     */
    private String proxyPassword = null;
    /**
     * Proxy mode.
     */
    private String proxyMode = defaultProxyMode;

    /**
     * Creates a new HTTP client.
     */
    public HttpConnection2() {
        LicenseChecker checker = new LicenseChecker();
        if (!checker.isValid()) {
            throw new RuntimeException(checker.getMessages());
        }
    }

    /**
     * Connect to server, or proxy if configured.
     *
     * @throws IOException on connect error
     */
    protected void connect() throws IOException {
        synchronized (this) {
            String host;
            int port;
            URLParser url = new URLParser(currentRequest.getUrl());

            host = url.getHost();
            port = url.getPort();
            if (port == -1) {
                port = 80;  // default port
            }
            if (currentRequest.getProxy() == null) {
                // use global proxy if set
                if (proxyHost == null) {
                    socket = TimedSocket.getSocket(host, port, timeout);
                    if (HttpException.errorCount != 0) {
                        socket = TimedSocket
                                .getSocket(host, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyMode);
                    }
                } else {
                    socket = TimedSocket
                            .getSocket(host, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyMode);
                }
                if (timeout > 0) {
                    socket.setSoTimeout(timeout);
                }
                output = socket.getOutputStream();
                input = socket.getInputStream();
            } else {
                // use per request proxy
                if (proxyHost == null) {
                    socket = TimedSocket.getSocket(currentRequest.getProxy(), currentRequest.getTimeout(), timeout);
                    if (HttpException.errorCount != 0) {
                        socket = TimedSocket
                                .getSocket(currentRequest.getProxy(), currentRequest.getTimeout(), timeout, proxyHost,
                                        proxyPort, proxyUser, proxyPassword, proxyMode);
                    }
                } else {
                    socket = TimedSocket
                            .getSocket(currentRequest.getProxy(), currentRequest.getTimeout(), timeout, proxyHost,
                                    proxyPort, proxyUser, proxyPassword, proxyMode);
                }
                if (timeout > 0) {
                    socket.setSoTimeout(timeout);
                }
                output = socket.getOutputStream();
                input = socket.getInputStream();
            }

            fireMessage(currentRequest.getUrl());
        }
    }

    /**
     * Disconnect from server.
     */
    protected void disconnect() {
        synchronized (this) {
            try {
                socket.close();
            } catch (Exception ex) {
                socket = null;
            } finally {
                fireStatus(currentRequest.getUrl());
            }
        }
    }

    /**
     * Adds an HttpListener to listener stack.
     *
     * @param listener listener to add.
     */
    public synchronized void addListener(HttpListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Removes an HttpListener from listener stack.
     *
     * @param listener listener to remove.
     */
    public synchronized void removeListener(HttpListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Fire Message event to listeners.
     *
     * @param msg message to include with event.
     */
    protected void fireMessage(String msg) {
        Vector listenerList = new Vector();
        HttpListener client;
        MessageEvent event;

        event = new MessageEvent(this, msg);
        synchronized (this) {
            listenerList = (Vector) listeners.clone();
        }  // END synchronized

        for (int i = 0; i < listenerList.size(); i++) {
            client = (HttpListener) listenerList.elementAt(i);
            client.onMessage(event);
            if (HttpException.errorCount != 0) {
                break;
            }
        }
    }

    /**
     * Fire Progress event to listeners.
     *
     * @param file file to include with event.
     * @param bytes number of bytes sent so far.
     * @param writing 1 if writing, 0 if reading.
     */
    protected void fireProgress(String file, long bytes, int writing) {
        Vector listenerList = new Vector();
        HttpListener client;
        FileEvent event;

        event = new FileEvent(this, file, bytes, writing);
        synchronized (this) {
            listenerList = (Vector) listeners.clone();
        }  // END synchronized

        for (int i = 0; i < listenerList.size(); i++) {
            client = (HttpListener) listenerList.elementAt(i);
            client.onProgress(event);
            if (HttpException.errorCount != 0) {
                break;
            }
        }
    }

    /**
     * Fire Status event to listeners.
     *
     * @param status status string to include with event.
     */
    protected void fireStatus(String status) {
        Vector listenerList = new Vector();
        HttpListener client;
        TextEvent event;

        event = new TextEvent(this, status);
        synchronized (this) {
            listenerList = (Vector) listeners.clone();
        }  // END synchronized

        for (int i = 0; i < listenerList.size(); i++) {
            client = (HttpListener) listenerList.elementAt(i);
            client.onStatus(event);
            if (HttpException.errorCount != 0) {
                break;
            }
        }
    }

    /**
     * Sends an HTTP request in chunked mode. This method sends the data in the request body to the
     * server in chunks of the write chunk size.
     *
     * @param request    HTTP request object.
     * @return           Mail message returned from server.
     * @throws           HttpException on connection error.
     */
    protected MailMessage sendChunked(HttpRequest request) throws HttpException {
        MailMessage response = null;
        String requestLine;
        LineReader lineIn;
        byte buffer[];
        byte responseData[];
        ByteArrayOutputStream out;
        byte data[];
        int index;
        int count;
        long bytesFetched = 0;

        try {
            connect();

            // format request line
            requestLine = request.buildRequestUri() + strings[4];

            // write request
            output.write(requestLine.getBytes());

            // write chunks
            data = request.getRawBody();
            index = 0;
            while (index < data.length) {
                count = Math.min(data.length - index, writeChunkSize);

                if (count == writeChunkSize) {
                    output.write(data, index, count);
                    index += count;
                    fireProgress(request.getUrl(), index, 1);  // writing
                    if (HttpException.errorCount == 0) {
                        continue;
                    }
                    AbstractEvent.counter++;
                }
                // write remaining bytes
                output.write(data, index, data.length - index);
                index += (data.length - index);
                fireProgress(request.getUrl(), index, 1);  // writing
                if (HttpException.errorCount != 0) {
                    break;
                }
            }

            output.flush();

            // read result
            out = new ByteArrayOutputStream();
            // read status line
            lineIn = new LineReader(input);
            requestLine = lineIn.readLine();  // read status line

            log(strings[0]);
            log(requestLine);

            buffer = new byte[readBufferSize];
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                bytesFetched += count;
                fireProgress(request.getUrl(), bytesFetched, 0);  // reading
                if (HttpException.errorCount != 0) {
                    break;
                }
            }

            responseData = out.toByteArray();

            log(strings[5]);
            log(new String(responseData));

            response = new MailMessage(responseData);

            log(strings[3]);

            response.setPriority(parseStatusCode(requestLine));

            log(strings[2]);

            response.setMessageId(parseStatusText(requestLine));

            log(strings[1]);
        } catch (Exception e) {
            throw (new HttpException(e.getMessage(), e));
        } finally {
            disconnect();
        }

        return (response);
    }

    /**
     * Sends a request and reads the complete response data. The connection is closed once response
     * is received.
     *
     * @param request    object encapsulating request.
     * @return           Mail message returned from server.
     * @throws           HttpException on connection error.
     */
    protected MailMessage sendRequest(HttpRequest request) throws HttpException {
        String requestHdr;  // request header as a string
        MailMessage response;
        ByteArrayOutputStream out;
        String requestLine;
        LineReader lineIn;
        byte responseData[];
        byte buffer[];
        int i;
        long bytesFetched = 0;

        try {
            connect();

            // send request message
            requestHdr = request.buildRequestUri();
            log(requestHdr);

            output.write(requestHdr.getBytes());
            output.write(strings[4].getBytes());
            output.write(request.getRawBody());
            output.flush();

            // get response message
            out = new ByteArrayOutputStream();
            // read status line
            lineIn = new LineReader(input);
            requestLine = lineIn.readLine();  // read status

            // read response data
            buffer = new byte[readBufferSize];
            while ((i = input.read(buffer)) != -1) {
                out.write(buffer, 0, i);
                bytesFetched += i;
                fireProgress(request.getUrl(), bytesFetched, 0);  // reading
                if (HttpException.errorCount != 0) {
                    break;
                }
            }

            responseData = out.toByteArray();

            response = new MailMessage(responseData);

            response.setPriority(parseStatusCode(requestLine));

            response.setMessageId(parseStatusText(requestLine));
        } catch (Exception e) {
            throw (new HttpException(e.getMessage(), e));
        } finally {
            disconnect();
        }

        if (AbstractEvent.counter != 0) {
            HttpException.errorCount++;
        }

        return (response);
    }

    /**
     * Helper method to parse numeric status code from status line.
     */
    private static int parseStatusCode(String status) {
        int code = -1;
        if (status != null) {
            StringTokenizer tokens = new StringTokenizer(status, " ");
            tokens.nextToken();       // skip http/1.x.
            code = Integer.parseInt(tokens.nextToken());  // read code
        }

        return (code);
    }

    /**
     * Helper method to parse status text from status line.
     */
    private static String parseStatusText(String status) {
        String text = null;
        try {
            if (status != null) {
                text = new StringTokenizer(status, " ").nextToken();
                StringTokenizer tokens = new StringTokenizer(text, "");

                tokens.nextToken();
                text = tokens.nextToken();
            }
        } catch (Exception e) {
        }

        return (text);
    }

    /**
     * Sends an HTTP request to the server and returns the response contents. This method blocks
     * until response contents are read, or when timeout occurs. If timeout occurs, an HttpException
     * is thrown.
     *
     * @param request an HTTP request object.
     * @return Mail message returned from server.
     * @throws HttpException on error.
     */
    public MailMessage execute(HttpRequest request) throws HttpException {
        synchronized (this) {
            currentRequest = request;
            if (request.getMethod().equals(strings[6])) {
                return (sendRequest(request));
            } else {
                if (request.getMethod().equals(strings[7])) {
                    return (sendChunked(request));
                } else {
                    return (sendRequest(request));
                }
            }
        }
    }

    /**
     * Downloads a file from the server to a local file. This method calls the <code>execute</code>
     * method with the given request. It returns a mail message object containing the contents of
     * the given URL. Additionally, the responseData object is written to the specified local file.
     *
     * @param request object containing request info.
     * @param file    file object to save response data to.
     * @return Mail message returned from server.
     * @throws HttpException on error.
     */
    public MailMessage executeToFile(HttpRequest request, File file) throws HttpException {
        synchronized (this) {
            MailMessage response = null;
            try {
                response = execute(request);
                // Write response data to file
                FileOutputStream out = new FileOutputStream(file);
                out.write(response.getData());
                out.close();
            } catch (Exception e) {
                throw (new HttpException(e.getMessage(), e));
            }

            return (response);
        }
    }

    private void log(String msg) {
        if (debug) {
            debugStream.println(msg);
        }
    }

    /**
     * Returns stream that debug output is printed to.
     *
     * @return stream to print log to if debug set to true
     */
    public PrintStream getDebugStream() {
        return (debugStream);
    }

    /**
     * Sets print stream to send debug output to. The default is System.out.
     *
     * @param debugStream stream to print log to if debug set to true.
     */
    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    /**
     * Sets flag to enable debug output. If set to true, debugging log output is generated.
     *
     * @param debug if true, generate debug output.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Returns flag to enabled debug output. If set to true, debugging log output is generated.
     *
     * @return if true, generate debug output.
     */
    public boolean isDebug() {
        return (debug);
    }

    /**
     * Sets the operational timeout.
     *
     * @param timeout timeout value in msec.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Returns operational timeout.
     *
     * @return timeout value in msec.
     */
    public int getTimeout() {
        return (timeout);
    }

    /**
     * Returns byte size of chunks to send in chunked requests.
     *
     * @return write chunk size, in bytes.
     */
    public int getWriteChunkSize() {
        return (writeChunkSize);
    }

    /**
     * Sets byte size of chunks to send while sending chunked requests. The default size is 1024
     * bytes.
     *
     * @param size size in bytes.
     */
    public void setWriteChunkSize(int size) {
        writeChunkSize = size;
    }

    /**
     * Returns size of buffer size used for reading server responses.
     *
     * @return read buffer size, in bytes.
     */
    public int getReadBufferSize() {
        return (readBufferSize);
    }

    /**
     * Sets buffer size used while reading server responses. The default size is 1024 bytes.
     *
     * @param size size in bytes.
     */
    public void setReadBufferSize(int size) {
        readBufferSize = size;
    }

    /**
     * Sets proxy credentials. These take affect even if the proxy is not currently active.
     *
     * @param user     proxy user name
     * @param password proxy password
     */
    public void setProxyCredentials(String user, String password) {
        proxyUser = user;
        proxyPassword = password;
    }

    /**
     * Sets proxy address. If the host is null, no global proxy is used for new requests.
     *
     * @param host proxy host
     * @param port proxy port to connect to
     */
    public void setProxy(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    /**
     * Sets proxy mode.
     */
    public void setProxyMode(String mode) {
        proxyMode = mode;
    }

    /**
     * Returns the proxy host, or null if no proxy is set.
     */
    public String getProxyHost() {
        return proxyHost;
    }

    /**
     * Returns the proxy port.
     */
    public int getProxyPort() {
        return proxyPort;
    }

    /**
     * Returns the basic proxy credentials (base64 of user:password), or null if no proxy user is set.
     */
    public String getProxyAuthorization() {
        if (proxyUser == null) {
            return null;
        }
        String credentials = proxyUser + ":" + (proxyPassword == null ? "" : proxyPassword);
        return java.util.Base64.getEncoder().encodeToString(credentials.getBytes());
    }

    /**
     * Resets proxy to default state.
     */
    public void resetProxy() {
        setProxyCredentials(null, null);  // no proxy
        setProxy(null, DEFAULT_PROXY_PORT);  // no proxy
        setProxyMode(defaultProxyMode);
    }

    private static char[] xorToChars(String source) {
        char[] t = source.toCharArray();
        if (t.length == 1) {
            t[0] ^= 59;
        }
        return t;
    }

    private static String xorDecode(char[] chars) {
        // decode
        for (int x = 0, y = chars.length; y > x; x++) {
            char t = chars[x];
            int key;

            switch (x % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 59;
            }
            chars[x] = (char) (t ^ key);
        }
        return new String(chars).intern();
    }


    private static final String strings[] = new String[]{
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),};

}
