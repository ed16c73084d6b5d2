package com.elrorio.inet.events;

import com.elrorio.inet.MimeMessage;
import com.elrorio.inet.mime.MimePart;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The ImapClient class is a client for IMAP servers. It connects to a server,
 * logs in, manages folders, and downloads, appends and flags messages.
 * Registered listeners are notified of sent commands, server responses,
 * connections, disconnections, received messages and download progress.
 */
public class ImapClient
        implements Serializable
{
    protected transient BufferedInputStream inputStream;
    protected transient BufferedOutputStream outputStream;
    protected transient Vector listeners = new Vector();
    protected String currentFolder = "";
    protected String host = "";
    protected String password = "";
    protected String username = "";
    protected int securityMode = 0;
    protected int timeout = 30000;
    protected int port = 143;
    protected int soTimeout = 30000;
    protected int readTimeout = 30000;
    private transient PrintStream debugStream = System.out;
    private transient Socket socket;
    private boolean debug = false;
    private boolean deleteAfterFetch;
    private int tagCounter = 0;
    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE;
    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = DEFAULT_PROXY_TYPE;
    private static final byte CR = 13;
    private static final byte LF = 10;
    public static final int SECURITY_NONE = 0;
        /**
         * A control indicating that the client logs in with the
         * challenge-response (CRAM-MD5) login instead of the plain login.
         */
    public static final int SECURITY_STARTTLS = 1;
    public static final int ACTION_SET = 0;
    public static final int ACTION_ADD = 1;
    public static final int ACTION_REMOVE = 2;
    private static final String ACTION_NAMES[];
    public static final int FLAG_SEEN = 0;
    public static final int FLAG_ANSWERED = 1;
    public static final int FLAG_FLAGGED = 2;
    public static final int FLAG_DELETED = 3;
    public static final int FLAG_DRAFT = 4;
    public static final int FLAG_RECENT = 5;
    private static final String FLAG_NAMES[];
    private static final String LINE_SEPARATOR;
    private static final String MESSAGES[];

    static
    {
        String strings[] = new String[49];
        LINE_SEPARATOR = decode(prepare(""));
        DEFAULT_PROXY_TYPE = decode(prepare(""));
        strings[0] = decode(prepare(""));
        strings[1] = decode(prepare(""));
        strings[2] = decode(prepare(""));
        strings[3] = decode(prepare(""));
        strings[4] = decode(prepare(""));
        strings[5] = decode(prepare(""));
        strings[6] = decode(prepare(""));
        strings[7] = decode(prepare(""));
        strings[8] = decode(prepare(""));
        strings[9] = decode(prepare(""));
        strings[10] = decode(prepare(""));
        strings[11] = decode(prepare(""));
        strings[12] = decode(prepare(""));
        strings[13] = decode(prepare(""));
        strings[14] = decode(prepare(""));
        strings[15] = decode(prepare(""));
        strings[16] = decode(prepare(""));
        strings[17] = decode(prepare(""));
        strings[18] = decode(prepare(""));
        strings[19] = decode(prepare(""));
        strings[20] = decode(prepare(""));
        strings[21] = decode(prepare(""));
        strings[22] = decode(prepare(""));
        strings[23] = decode(prepare(""));
        strings[24] = decode(prepare(""));
        strings[25] = decode(prepare(""));
        strings[26] = decode(prepare(""));
        strings[27] = decode(prepare(""));
        strings[28] = decode(prepare(""));
        strings[29] = decode(prepare(""));
        strings[30] = decode(prepare(""));
        strings[31] = decode(prepare(""));
        strings[32] = decode(prepare(""));
        strings[33] = decode(prepare(""));
        strings[34] = decode(prepare(""));
        strings[35] = decode(prepare(""));
        strings[36] = decode(prepare(""));
        strings[37] = decode(prepare(""));
        strings[38] = decode(prepare(""));
        strings[39] = decode(prepare(""));
        strings[40] = decode(prepare(""));
        strings[41] = decode(prepare(""));
        strings[42] = decode(prepare(""));
        strings[43] = decode(prepare(""));
        strings[44] = decode(prepare(""));
        strings[45] = decode(prepare(""));
        strings[46] = decode(prepare(""));
        strings[47] = decode(prepare(""));
        strings[48] = decode(prepare(""));
        MESSAGES = strings;
        ACTION_NAMES = new String[] {
            decode(prepare("")), decode(prepare("")), decode(prepare(""))
        };
        FLAG_NAMES = new String[] {
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare(""))
        };
    }

    /**
     * Constructor for a default-constructed ImapClient object.<br>
     */
    public ImapClient()
    {
        LicenseChecker lc = new LicenseChecker();
        if(!lc.isValid()){
            throw new RuntimeException(lc.getMessages());
        }
    }

    /**
     * Constructor which takes in the IMAP host, and the IMAP user name, and the
     * password. This constructor produces the same ImapClient component as the
     * default constructor, but sets these three properties.
     *
     * @param host the string representing the IMAP host name or IP address.
     * @param username the string representing the IMAP user name.
     * @param password the string representing the IMAP password.
     */
    public ImapClient(String host, String username, String password)
    {
        this();
        this.host = host;
        this.username = username;
        setPassword(password);
    }

    public void setSecurityMode(int value){
    	boolean flag = WrappedException.flowFlag;
    	switch(value){
    	case SECURITY_NONE:
    		securityMode = value;
    		if(flag)
    			break;
    		return;
    	case SECURITY_STARTTLS:
    		break;
    	default:
    		securityMode = SECURITY_NONE;
    		return;
    	}
    	securityMode = value;
    	if(!flag)
    		return;
    	securityMode = SECURITY_NONE;
    }

    /**
     * The getSecurityMode method provides the security mode currently
     * in use by the underlying IMAP session
     * @return int This will match one of the SECURITY_XXX constants
     */
    public int getSecurityMode(){
    	return securityMode;
    }

    /**
     * Sets the timeout, in milliseconds, that is passed to TimedSocket when
     * the connection to the server is opened.
     *
     * @param timeout The connect timeout in milliseconds.
     * @see #getTimeout
     */
    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    /**
     * Returns the timeout, in milliseconds, that is used when the connection
     * to the server is opened.
     *
     * @return the connect timeout in milliseconds.
     * @see #setTimeout
     */
    public int getTimeout()
    {
        return timeout;
    }

    /**
     * Returns a flag indicating whether the ImapClient is currently connected
     * to the remote IMAP server. If this method returns true, then the
     * ImapClient is currently connected. If this method returns false, then the
     * ImapClient is not currently connected.
     *
     * @return true if the ImapClient is connected; false otherwise.
     * @see #connect
     */
    public boolean isConnected()
    {
        return inputStream != null;
    }

    /**
     * Sets the "debug" flag for this ImapClient. If this flag is true, then
     * the IMAP commands and responses of this ImapClient are echoed to the
     * debugStream contained within this ImapClient.
     *
     * @param debug true to set the debug flag, false to unset the debug flag.
     * @see #isDebug
     */
    public void setDebug(boolean debug)
    {
        this.debug = debug;
    }

    /**
     * Returns a flag indicating whether the ImapClient is currently operating
     * in debug mode. If the debug mode is currently enabled, then this method
     * will return the value true; otherwise this method will return false.
     *
     * @return the value true indicates that the ImapClient is currently being
     * operated in debug mode; the value false indicates that the ImapClient is
     * not being operated in debug mode.
     * @see #setDebug
     */
    public boolean isDebug()
    {
        return debug;
    }

    /**
     * Sets the debugStream PrintStream object contained in this ImapClient to
     * the new passed value. This stream is where information about the
     * transaction is sent, when the ImapClient is being operated in debug mode.
     * The default value for this property is System.out.
     *
     * @param debugStream the output stream to use when the ImapClient is being
     * operated in debug mode.
     * @see #getDebugStream
     */
    public void setDebugStream(PrintStream debugStream)
    {
        this.debugStream = debugStream;
    }

    /**
     * Returns the PrintStream contained in this ImapClient for the debug
     * output. This stream is initialized to System.out, but may be replaced
     * with a user-specified PrintStream.
     *
     * @return the debug output stream for this ImapClient, which is the stream
     * that is used when the ImapClient is being operated in debug mode.
     * @see #setDebugStream
     */
    public PrintStream getDebugStream()
    {
        return debugStream;
    }

    /**
     * Indicates to the ImapClient component that it should delete the messages
     * from the server after it has downloaded them to the client.
     *
     * @param value a boolean indicating whether the messages are to be deleted
     *        after they are downloaded from the server.
     */
    public void setDeleteAfterFetch(boolean value)
    {
        deleteAfterFetch = value;
    }

    /**
     * The isDeleteAfterFetch method indicates whether the ImapClient component
     * is set to delete messages from the server after they are downloaded.
     *
     * @return true if messages are to be deleted from the server after
     *         downloading; otherwise, false.
     */
    public boolean isDeleteAfterFetch()
    {
        return deleteAfterFetch;
    }

    /**
     * Sets the property for the IMAP host to which this ImapClient is (or will
     * be) connecting. The value of this property is a string representing a
     * fully-qualified host name or IP address.
     *
     * @param value the fully-qualified host name or IP address of the IMAP host
     *        to which the ImapClient is connecting.
     * @see #getHost
     */
    public void setHost(String value)
    {
        host = value;
    }

    /**
     * The getHost method is a property getter (get mutator) method that can be
     * used to determine what the host currently being used for the ImapClient
     * is set to.
     *
     * @return the string naming the host the ImapClient is using.
     * @see #setHost
     */
    public String getHost()
    {
        return host;
    }

    /**
     * Enumerates the mail folders on the IMAP server. To retrieve the name of
     * the mail folders, use the nextElement() method.
     *
     * @return Enumeration containing the folder names.
     * @exception WrappedException if a communication error occurs.
     * @see #listMessages
     */
    public Enumeration listFolders() throws WrappedException
    {
        boolean flag = WrappedException.flowFlag;
        Vector vec = new Vector();
        String folders = sendCommand(MESSAGES[23]);
        StringTokenizer tokenizer = new StringTokenizer(folders, LINE_SEPARATOR);
        while(tokenizer.hasMoreTokens())
        {
            String s = tokenizer.nextToken();
            if(s != null && s.length() > 10)
                vec.addElement(s.substring(10));
            if(flag)
                break;
        }
        return vec.elements();
    }

    /**
     * Calls search(String, String) with the default folder and pattern.
     *
     * @return an Enumeration containing the names parsed from the response.
     * @exception WrappedException if a communication error occurs.
     * @see #listFolders
     */
    public Enumeration search()
        throws WrappedException
    {
        return search((String) null, (String) null);
    }

    /**
     * Sends a listing command for the given folder and pattern, and returns
     * the names parsed from each line of the server response. A null or empty
     * folder or pattern is replaced by its default.
     *
     * @param folder Folder to list.
     * @param pattern Pattern to use.
     * @return Enumeration containing the names.
     * @exception WrappedException if a communication error occurs.
     * @see #listFolders
     */
    public Enumeration search(String folder, String pattern)
        throws WrappedException
    {
        boolean flag = WrappedException.flowFlag;
        Vector vec = new Vector();
        if(folder == null || folder.length() == 0)
            folder = MESSAGES[36];
        if(pattern == null || pattern.length() == 0)
            pattern = "";
        String messages = sendCommand(MESSAGES[35] + folder + " " + pattern);
        StringTokenizer tokenizer = new StringTokenizer(messages, LINE_SEPARATOR);
        while(tokenizer.hasMoreElements())
        {
            String s = tokenizer.nextToken();
            if(s.endsWith(""))
            {
                char chars[] = s.toCharArray();
                int i = -1;
                for(int j = chars.length - 2; j > 0; j--)
                {
                    if(chars[j] == '"')
                    {
                        i = j;
                        if(!flag)
                            break;
                    }
                    if(flag)
                        break;
                }

                s = s.substring(i + 1, s.length() - 1);
                if(flag)
                    s = s.substring(s.lastIndexOf(" ")).trim();
            } else
            {
                s = s.substring(s.lastIndexOf(" ")).trim();
            }
            if(s.startsWith("") && s.endsWith(""))
                s = s.substring(1, s.lastIndexOf(""));
            vec.addElement(s);
            if(flag)
                break;
        }
        return vec.elements();
    }

    /**
     * Downloads the message with the given number from the current IMAP folder
     * and returns the corresponding MimeMessage object. If the deleteAfterFetch
     * property is set to true, then the message with the given
     * number will be flagged for deletion, and will be removed from the current
     * folder when the next call to expunge() is made.
     *
     * @param messageNumber Number of the message to download.
     * @return a MimeMessage instance representing the given message.
     * @exception WrappedException if a communication or argument error occurs.
     * @see #setDeleteAfterFetch
     * @see #downloadAllMessages
     */
    public MimeMessage downloadMessage(int messageNumber)
        throws WrappedException
    {
        boolean flag = WrappedException.flowFlag;
        MimeMessage message = null;
        synchronized(this)
        {
            String response = null;
            String lastTag = "" + tagCounter++;
            String command = lastTag + " " + MESSAGES[10] + messageNumber + MESSAGES[3];
            try
            {
                if(!isConnected())
                    throw new WrappedException(MESSAGES[5]);
                outputStream.write((command + LINE_SEPARATOR).getBytes());
                outputStream.flush();
                fireCommandSent(command);
                logResponse(MESSAGES[2] + command);
                response = ImapClient.readLine(inputStream);
                logResponse(MESSAGES[4] + response);
                if(response.startsWith(lastTag + MESSAGES[8]) || response.startsWith(lastTag + MESSAGES[9]))
                    throw new WrappedException(response);
                while(!response.startsWith(MESSAGES[7] + messageNumber + MESSAGES[1]))
                {
                    response = ImapClient.readLine(inputStream);
                    logResponse(MESSAGES[4] + response);
                    if(flag)
                        break;
                }
                // the literal size is given between braces
                int start = response.indexOf('{');
                String ssize = response.substring(start + 1, response.indexOf('}', start));
                int size = Integer.parseInt(ssize);
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                int counter = 0;
                while(counter < size)
                {
                    int c = inputStream.read();
                    if(c == -1)
                        throw new EOFException();
                    byte b = (byte)c;
                    byteStream.write(b);
                    if(counter != 0 && counter % 1024 == 0)
                        fireProgress(messageNumber, counter, size);
                    counter++;
                    if(flag)
                        break;
                }
                fireProgress(messageNumber, size, size);
                message = new MimeMessage(byteStream.toByteArray());
                fireMessageReceived(message);
                do
                    response = ImapClient.readLine(inputStream);
                while(!response.startsWith(lastTag + MESSAGES[6]));
                logResponse(MESSAGES[4] + response);
                fireResponse(response);
                if(deleteAfterFetch)
                    deleteMessage(messageNumber);
            }
            catch(Exception e)
            {
                throw new WrappedException(e.getMessage(), e);
            }
        }
        if(AbstractEvent.dispatchDepth != 0)
            WrappedException.flowFlag = !flag;
        return message;
    }

    /**
     * Gets the number of messages within the current folder.
     *
     * @return the number of messages in the current folder, or -1 if the
     *         server response holds no count.
     * @exception WrappedException if a communication error occurs.
     */
    public int getMessageCount()
        throws WrappedException
    {
        int messageCount = -1;
        String command = MESSAGES[39];
        String criteria = quote(currentFolder) + MESSAGES[38];
        synchronized(this)
        {
            String response = extractResponseValue(command, sendCommand(command + " " + criteria));
            if(response != null)
                messageCount = Integer.parseInt(response.substring(response.indexOf(' ') + 1));
        }
        return messageCount;
    }

    /**
     * Looks through the parts returned by {@link #listMessages(int)} for the
     * given number and returns the first one whose name equals the given
     * name, ignoring case. If no part matches, then this method returns null.
     *
     * @param levels the number passed to listMessages.
     * @param folderName the name to search for. If this parameter is null,
     *        then this method will throw a WrappedException.
     * @return the matching com.elrorio.inet.mime.MimePart object, or null.
     * @exception WrappedException if a communication or argument error occurs.
     * @see #listMessages
     * @see com.elrorio.inet.mime.MimePart
     */
    public MimePart findFolder(int levels, String folderName)
        throws WrappedException
    {
        MimePart folder = null;
        if(folderName == null)
            throw new WrappedException(MESSAGES[34] + folderName);
        folderName = folderName.toLowerCase();
        Enumeration folders = listMessages(levels);
        do
        {
            if(!folders.hasMoreElements())
                break;
            MimePart nextFolder = (MimePart)folders.nextElement();
            if(nextFolder.getName().toLowerCase().equals(folderName))
            {
                folder = nextFolder;
                break;
            }
        } while(true);
        return folder;
    }

    /**
     * Fetches the message with the given number from the current folder and
     * returns an Enumeration of the com.elrorio.inet.mime.MimePart objects it
     * contains.
     *
     * @param levels Number of the message to fetch.
     * @exception WrappedException if a communication error occurs.
     * @see com.elrorio.inet.mime.MimePart
     */
    public Enumeration listMessages(int levels)
        throws WrappedException
    {
        boolean flag = WrappedException.flowFlag;
        Enumeration parts;
        synchronized(this)
        {
            String response = null;
            String lastTag = "" + tagCounter++;
            String command = lastTag + MESSAGES[48] + levels + MESSAGES[47];
            MimeMessage message;
            try
            {
                if(!isConnected())
                    throw new WrappedException(MESSAGES[5]);
                outputStream.write((command + LINE_SEPARATOR).getBytes());
                outputStream.flush();
                fireCommandSent(command);
                logResponse(MESSAGES[2] + command);
                response = ImapClient.readLine(inputStream);
                logResponse(MESSAGES[4] + response);
                if(response.startsWith(lastTag + MESSAGES[8]) || response.startsWith(lastTag + MESSAGES[9]))
                    throw new WrappedException(response);
                while(!response.startsWith(MESSAGES[7] + levels + MESSAGES[1]))
                {
                    response = ImapClient.readLine(inputStream);
                    logResponse(MESSAGES[4] + response);
                    if(flag)
                        break;
                }
                int start = response.indexOf('{');
                String ssize = response.substring(start + 1, response.indexOf('}', start));
                int size = Integer.parseInt(ssize);
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                int counter = 0;
                while(counter < size)
                {
                    int c = inputStream.read();
                    if(c == -1)
                        throw new EOFException();
                    byte b = (byte)c;
                    byteStream.write(b);
                    counter++;
                    if(flag)
                        break;
                }
                message = new MimeMessage(byteStream.toByteArray());
                do
                    response = ImapClient.readLine(inputStream);
                while(!response.startsWith(lastTag + MESSAGES[6]));
                logResponse(MESSAGES[4] + response);
                fireResponse(response);
            }
            catch(Exception e)
            {
                throw new WrappedException(e.getMessage(), e);
            }
            parts = message.getParts();
        }
        return parts;
    }

    /**
     * Gets the ids of all the messages that match the search query.
     *
     * @param searchQuery Query to search for.
     * @return an array containing the ids, or null if none match.
     * @exception WrappedException if a communication error occurs.
     * @see #listMessages
     */
    public int[] searchIds(String searchQuery)
        throws WrappedException
    {
        boolean flag = WrappedException.flowFlag;
        int retVal[] = null;
        Vector temp = new Vector();
        synchronized(this)
        {
            String response = sendCommand(MESSAGES[43] + searchQuery);
            int start = response.indexOf(MESSAGES[42]);
            int end = response.indexOf(LINE_SEPARATOR, start);
            StringTokenizer st = new StringTokenizer(response.substring(start, end));
            // skip the leading keyword
            st.nextToken();
            while(st.hasMoreTokens())
            {
                temp.add(new Integer(st.nextToken()));
                if(flag)
                    break;
            }

            if(temp.size() != 0)
                retVal = new int[temp.size()];
            int i = 0;
            while(i < temp.size())
            {
                retVal[i] = ((Integer)temp.elementAt(i)).intValue();
                i++;
                if(flag)
                    break;
            }
            return retVal;
        }
    }

    /**
     * Gets the message with the given id, and returns a HostFilter object
     * that contains the MimeMessage object, the id and the server response
     * to a second fetch command for the message.
     *
     * @param id Id of the message to get.
     * @return a HostFilter instance representing the given message.
     * @exception WrappedException if a communication or argument error occurs.
     * @see #downloadMessage
     */
    public HostFilter getMessage(int id)
        throws WrappedException
    {
        String flags = sendCommand(MESSAGES[10] + id + MESSAGES[41]);
        MimeMessage message = downloadMessage(id);
        return new HostFilter(message, id, flags);
    }

    /**
     * Downloads the messages with the given ids from the current IMAP folder
     * and returns an Enumeration of the corresponding MimeMessage objects. If
     * the deleteAfterFetch property is set to true, then the messages with the
     * given ids will be flagged for deletion, and will be removed from the
     * current folder when the next call to expunge() is made.
     *
     * @param ids IDs of the messages to download.
     * @return an Enumeration of the MimeMessage instances representing the
     *         messages.
     * @exception WrappedException if a communication or argument error occurs.
     * @see #setDeleteAfterFetch
     * @see #downloadMessage
     * @see #searchMessages
     * @see #downloadAllMessages
     */
    public Enumeration downloadMessages(int ids[])
        throws WrappedException
    {
        boolean flag = WrappedException.flowFlag;
        Vector messages = new Vector();
        synchronized(this)
        {
            if(ids != null)
            {
                int i = 0;
                do
                {
                    if(i >= ids.length)
                        break;
                    messages.add(downloadMessage(ids[i]));
                    i++;
                } while(!flag);
            }
            return messages.elements();
        }
    }

    /**
     * Downloads the messages from the current mailbox that match the given
     * search query.
     *
     * @param pattern conditions to use for searching.
     * @return an Enumeration of the MimeMessage objects for all the messages
     *         which match the search query.
     * @exception WrappedException if a communication or argument error occurs.
     * @see #downloadMessages
     * @see #downloadMessage
     * @see #downloadAllMessages
     */
    public Enumeration searchMessages(String pattern)
        throws WrappedException
    {
        return downloadMessages(searchIds(pattern));
    }

    /**
     * Downloads all the messages from the current mailbox to the client, and
     * returns an Enumeration containing each of the MimeMessage objects, in the
     * order of their message numbers. Prior to using this method, the user
     * should call selectFolder to set the current mailbox.
     *
     * @return an Enumeration of the MimeMessage objects for all the messages
     *         in the current folder.
     * @exception WrappedException if a communication or argument error occurs.
     * @see #downloadMessages
     * @see #downloadMessage
     * @see #selectFolder
     * @see #searchMessages
     */
    public Enumeration fetchAllMessages()
        throws WrappedException
    {
        boolean flag = WrappedException.flowFlag;
        Vector messages = new Vector();
        synchronized(this)
        {
            int messageCount = getMessageCount();
            int i = 1;
            while(i <= messageCount)
            {
                messages.addElement(downloadMessage(i));
                i++;
                if(flag)
                    break;
            }
            return messages.elements();
        }
    }

    /**
     * Gets all the messages with the given ids. Returns an Enumeration
     * containing each of the HostFilter objects, in the order of the given ids.
     *
     * @param ids Id array of the messages to get.
     * @return an Enumeration of the HostFilter objects for the given ids.
     * @exception WrappedException if a communication or argument error occurs.
     * @see #getMessage
     */
    public Enumeration getMessages(int ids[])
        throws WrappedException
    {
        boolean flag = WrappedException.flowFlag;
        Vector messages = new Vector();
        synchronized(this)
        {
            if(ids != null)
            {
                int i = 0;
                do
                {
                    if(i >= ids.length)
                        break;
                    messages.add(getMessage(ids[i]));
                    i++;
                } while(!flag);
            }
            return messages.elements();
        }
    }

    /**
     * Gets the messages from the current folder that match the search query.
     * Returns an Enumeration of the HostFilter objects for all the messages
     * which match the search query.
     *
     * @param query Query to search for.
     * @exception WrappedException if a communication or argument error occurs.
     * @see #getMessages
     * @see #getMessage
     * @see #getAllMessages
     * @see #searchMessages
     */
    public Enumeration getSearchMessages(String query)
        throws WrappedException
    {
        return getMessages(searchIds(query));
    }

    /**
     * Gets all the messages from the current folder. Returns an Enumeration
     * containing each of the HostFilter objects, in the order of their message
     * numbers. Prior to using this method, the user should call selectFolder
     * to set the current folder.
     *
     * @exception WrappedException if a communication or argument error occurs.
     * @see #getMessages
     * @see #getMessage
     * @see #getSearchMessages
     */
    public Enumeration getAllMessages()
        throws WrappedException
    {
        boolean flag = WrappedException.flowFlag;
        Vector messages = new Vector();
        synchronized(this)
        {
            int messageCount = getMessageCount();
            int i = 1;
            while(i <= messageCount)
            {
                messages.addElement(getMessage(i));
                i++;
                if(flag)
                    break;
            }
            return messages.elements();
        }
    }

    /**
     * Gets the ids of all the messages from the current folder. Returns a array
     * containing the ids.
     *
     * @return an array of IDs.
     * @exception WrappedException if a communication error occurs.
     * @see #getSearchMessages
     */
    public int[] getAllMessageIds()
        throws WrappedException
    {
        return searchIds(MESSAGES[22]);
    }

    /**
     * Downloads all the messages from the current mailbox to the client, and
     * returns an Enumeration containing each of the MimeMessage objects.
     * Prior to using this method, the user should call selectFolder to set the
     * current mailbox.
     *
     * @return an Enumeration of all the MimeMessage objects for the messages in
     *         the current mailbox.
     * @exception WrappedException if a communication or argument error occurs.
     * @see #downloadMessages
     * @see #downloadMessage
     * @see #searchMessages
     */
    public Enumeration downloadAllMessages()
        throws WrappedException
    {
        return downloadMessages(getAllMessageIds());
    }

    /**
     * Returns an Enumeration containing the HostFilter object instances
     * contained in the current mailbox of the IMAP client. Prior to calling
     * this method, the user should set the current mailbox by using the
     * selectFolder method.
     *
     * @return an Enumeration of all the HostFilter objects for the messages
     *         in the current mailbox.
     * @exception WrappedException if a communication error occurs.
     * @see #downloadAllMessages
     * @see #downloadMessages
     * @see #downloadMessage
     * @see #selectFolder
     * @see #searchMessages
     */
    public Enumeration getAllMessageObjects()
        throws WrappedException
    {
        return getMessages(getAllMessageIds());
    }

    /**
     * Sets the property for the password to be used by the ImapClient when
     * logging in to the IMAP server.
     *
     * @param value the password
     * @see #loginPlain
     * @see #loginCramMd5
     */
    public void setPassword(String value)
    {
        password = value;
    }

    /**
     * Sets the port on which the ImapClient is communicating with the IMAP
     * server. The default value for the port is 143, and thus generally need
     * not be altered.
     *
     * @param value the port for the IMAP server
     * @see #getPort
     */
    public void setPort(int value)
    {
        port = value;
    }

    /**
     * The getPort method is a property getter (get mutator) method that can be
     * used to determine what the port currently being used for the ImapClient
     * is set to.
     *
     * @return the port the ImapClient is using.
     * @see #setPort
     */
    public int getPort()
    {
        return port;
    }

    /**
     * Sets the value being used for the timeout of socket level read
     * operations, in milliseconds. It is applied to the socket after
     * connecting when it is greater than zero.
     *
     * @param soTimeout The timeout to use for all socket level read operation
     *        in milliseconds.
     * @see #getSoTimeout
     */
    public void setSoTimeout(int soTimeout)
    {
        this.soTimeout = soTimeout;
    }

    /**
     * The getSoTimeout method is a property getter (get mutator) method that
     * can be used to determine what the socket-level timeout currently being
     * used for the ImapClient is set to.
     *
     * @return the socket-level timeout the ImapClient is using.
     * @see #setSoTimeout
     */
    public int getSoTimeout()
    {
        return soTimeout;
    }

    /**
     * Sets the read timeout and applies the same value as the connect timeout
     * and the socket-level timeout.
     *
     * @param readTimeout a readTimeout value in milliseconds
     */
    public void setReadTimeout(int readTimeout)
    {
        this.readTimeout = readTimeout;
        setTimeout(readTimeout);
        setSoTimeout(readTimeout);
    }

    /**
     * Returns the read timeout last set on this ImapClient.
     *
     * @return int the read timeout, in milliseconds
     */
    public int getReadTimeout()
    {
        return readTimeout;
    }

    /**
     * The getMessageSize method is used to get the size in bytes of the
     * specified message number.
     *
     * @param messageNumber Number of the message to get the size of.
     * @return int the size (in bytes) of the specified message.
     * @exception WrappedException if a communication error occurs, or an
     *            argument error results.
     */
    public int getMessageSize(int messageNumber)
        throws WrappedException
    {
        try
        {
            String flagsInfo = sendCommand(MESSAGES[24] + messageNumber);
            StringTokenizer tokenizer = new StringTokenizer(flagsInfo);
            tokenizer.nextToken();
            tokenizer.nextToken();
            return Integer.parseInt(tokenizer.nextToken());
        }
        catch(Exception e)
        {
            throw new WrappedException(e.getMessage(), e);
        }
    }

    /**
     * The getMessageFlags method returns the numbers that follow the first two
     * tokens of the server response for the given message range.
     *
     * @param firstMessage the first message number.
     * @param lastMessage the last message number.
     * @return an integer array containing the numbers from the response.
     * @exception WrappedException if a communication or argument error occurs.
     * @see #downloadMessage
     */
    public int[] getMessageFlags(int firstMessage, int lastMessage)
        throws WrappedException
    {
        boolean flag = WrappedException.flowFlag;
        try
        {
            String response = sendCommand(MESSAGES[24] + firstMessage + "" + lastMessage);
            StringTokenizer tokenizer = new StringTokenizer(response);
            Vector result = new Vector();
            tokenizer.nextToken();
            tokenizer.nextToken();
            while(tokenizer.hasMoreElements())
            {
                result.addElement(new Integer(tokenizer.nextToken()));
                if(flag)
                    break;
            }
            int flags[] = new int[result.size()];
            int i = 0;
            do
            {
                if(i >= result.size())
                    return flags;
                flags[i] = ((Integer)result.elementAt(i)).intValue();
                i++;
            } while(!flag);
            return flags;
        }
        catch(Exception e)
        {
            throw new WrappedException(e.getMessage(), e);
        }
    }

    /**
     * Sets the property for the user name to be used by the ImapClient when
     * contacting the IMAP server. The user name is the name to use when
     * accessing the IMAP server.
     *
     * @param value the username for the account the ImapClient is using.
     * @see #loginPlain
     * @see #loginCramMd5
     * @see #getUsername
     */
    public void setUsername(String value)
    {
        username = value;
    }

    /**
     * Returns the IMAP user name for the user currently associated with this
     * IMAP component.<br>
     *
     * @return the username of the user currently associated with this
     * component.
     */
    public String getUsername()
    {
        return username;
    }

    /**
     * Adds a listener to this client.<br>
     *
     * @param l The InetListener to add.
     */
    public synchronized void addListener(InetListener l)
    {
        listeners.addElement(l);
    }

    public void setProxyCredentials(String user, String password){
    	proxyUser = user;
    	proxyPassword = password;
    }

    public void setProxy(String host, int port){
    	proxyHost = host;
    	proxyPort = port;
    }

    public void setProxyType(String type){
    	proxyType = type;
    }

    public void resetProxy(){
    	setProxyCredentials(null, null);
    	setProxy(null, DEFAULT_PROXY_PORT);
    	setProxyType(DEFAULT_PROXY_TYPE);
    }

    /**
     * Appends messages to a mailbox, in the order in which they occur in the
     * Enumeration.
     *
     * @param folder name of the folder to append to.
     * @param messages Enumeration of MimeMessage objects.
     * @exception WrappedException if a communication or argument error occurs.
     * @see #appendMessage
     */
    public void appendMessages(String folder, Enumeration messages)
        throws WrappedException
    {
        boolean flag = WrappedException.flowFlag;
        synchronized(this)
        {
            while(messages.hasMoreElements())
            {
                MimeMessage message = (MimeMessage)messages.nextElement();
                appendMessage(folder, message);
                if(flag)
                    break;
            }
        }
    }

    /**
     * Appends the given message to the given IMAP mailbox folder, on the
     * remote IMAP server.
     *
     * @param folder name of the folder to append to.
     * @param message MimeMessage to append to the folder.
     * @exception WrappedException if a communication error occurs.
     * @see #appendMessages
     */
    public void appendMessage(String folder, MimeMessage message)
        throws WrappedException
    {
        String lastTag = "" + tagCounter++;
        StringBuffer buffer = new StringBuffer();
        String response = null;
        String quotedFolder = quote(folder);
        try
        {
            byte bytes[] = message.toBytes();
            String command = lastTag + " " + MESSAGES[25] + quotedFolder + MESSAGES[26] + bytes.length + "";
            outputStream.write((command + LINE_SEPARATOR).getBytes());
            outputStream.flush();
            logResponse(MESSAGES[2] + command);
            fireCommandSent(command);
            response = ImapClient.readLine(inputStream);
            buffer.append(response + LINE_SEPARATOR);
            if(response.startsWith(lastTag + MESSAGES[8]) || response.startsWith(lastTag + MESSAGES[9]))
                throw new WrappedException(response);
            logResponse(MESSAGES[4] + response);
            outputStream.write(bytes);
            outputStream.write(LINE_SEPARATOR.getBytes());
            outputStream.flush();
            response = ImapClient.readLine(inputStream);
            buffer.append(response + LINE_SEPARATOR);
            if(response.startsWith(lastTag + MESSAGES[8]) || response.startsWith(lastTag + MESSAGES[9]))
                throw new WrappedException(response);
            logResponse(MESSAGES[4] + response);
            fireResponse(buffer.toString());
        }
        catch(Exception e)
        {
            throw new WrappedException(e.getMessage(), e);
        }
    }

    /**
     * Attempts to connect to the IMAP server with the current settings. If the
     * ImapClient object is already connected to the remote IMAP server prior
     * to invoking this method, then an error will be generated. If the method
     * succeeds, then the ImapClient object will be connected and logged in to
     * the remote IMAP server, and the connected property will reflect this
     * state.
     *
     * @exception WrappedException if the connect operation fails.
     * @see #isConnected
     * @see #disconnect
     */
    public void connect()
        throws WrappedException
    {
        boolean flag = WrappedException.flowFlag;
        String response = null;
        synchronized(this)
        {
            if(isConnected())
                throw new WrappedException(MESSAGES[19] + host + "" + port);
            try
            {
            	if(proxyHost==null)	{
            		socket = TimedSocket.getSocket(host, port, timeout);
            		if(flag)
            			socket = TimedSocket.getSocket(host, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
            	}else{
                    socket = TimedSocket.getSocket(host, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
            	}
                if(soTimeout > 0)
                    socket.setSoTimeout(soTimeout);
                inputStream = new BufferedInputStream(socket.getInputStream());
                outputStream = new BufferedOutputStream(socket.getOutputStream());
                fireConnected(host);
            }
            catch(UnknownHostException uhe)
            {
                throw new WrappedException(MESSAGES[18] + host, uhe);
            }
            catch(IOException ioe)
            {
                throw new WrappedException(ioe.toString(), ioe);
            }
            try
            {
                response = ImapClient.readLine(inputStream);
                logResponse(MESSAGES[4] + response);
                if(securityMode == SECURITY_STARTTLS) {
                    loginCramMd5();
                    if(flag)
                        loginPlain();
                } else
                    loginPlain();
                sendCommand(MESSAGES[20]);
                currentFolder = MESSAGES[17];
            }
            catch(IOException ioe)
            {
                throw new WrappedException(ioe.getMessage(), ioe);
            }
            catch(WrappedException e)
            {
                try
                {
                    socket.close();
                }
                catch(IOException ioe) { }
                inputStream = null;
                outputStream = null;
                socket = null;
                throw e;
            }
        }
    }

    /**
     * Disconnects from the IMAP server. If the ImapClient object is not
     * currently connected to a remote IMAP server, this method has no effect.
     *
     * @exception WrappedException if the disconnection fails
     * @see #connect
     */
    public void disconnect()
        throws WrappedException
    {
        if(isConnected())
        {
            try
            {
                sendCommand(MESSAGES[44]);
                sendCommand(MESSAGES[45]);
                socket.close();
            }
            catch(IOException e)
            {
                return;
            }
            finally
            {
                inputStream = null;
                outputStream = null;
                socket = null;
                fireDisconnected(host);
            }
        }
    }

    /**
     * Expunges the current folder, if it is a mailbox. If there are any
     * messages flagged for deletion in the mailbox folder, then these messages
     * are finally deleted from the mailbox folder.<br>
     *
     * @exception WrappedException if a communication or argument error occurs.
     * @see #deleteMessage
     * @see #flagMessages
     * @see #storeFlags
     */
    public void expunge()
        throws WrappedException
    {
        sendCommand(MESSAGES[40]);
    }

    /**
     * Method for issuing a raw command to the IMAP server. The ImapClient will
     * prepend a unique tag to the given command, issue it, and then return the
     * results. This can be used to send arbitrary commands to the remote IMAP
     * server.
     *
     * @param command Command string to send.
     * @return String containing the server response.
     * @exception WrappedException if an argument error occurs, or connection
     *            error occurs.
     */
    public String sendCommand(String command)
        throws WrappedException
    {
        StringBuffer response = new StringBuffer();
        String nextLine = null;
        String errorLine = null;
        String lastTag = "" + tagCounter++;
        String rawCommand = lastTag + " " + command;
        synchronized(this)
        {
            if(!isConnected())
                throw new WrappedException(MESSAGES[5]);
            try
            {
                outputStream.write((rawCommand + LINE_SEPARATOR).getBytes());
                outputStream.flush();
            }
            catch(IOException e)
            {
                throw new WrappedException(e.getMessage(), e);
            }
            fireCommandSent(rawCommand);
            logResponse(MESSAGES[2] + rawCommand);
            try
            {
                nextLine = ImapClient.readLine(inputStream);
                if(nextLine.startsWith(lastTag + MESSAGES[8]) || nextLine.startsWith(lastTag + MESSAGES[9]))
                    errorLine = nextLine;
                response.append(nextLine);
                response.append(LINE_SEPARATOR);
                logResponse(MESSAGES[4] + nextLine);
            }
            catch(IOException ioe)
            {
                throw new WrappedException(ioe.getMessage(), ioe);
            }
            if(errorLine != null)
                throw new WrappedException(errorLine);
            do
            {
                if(nextLine.startsWith(lastTag + MESSAGES[6]) || nextLine.trim().equals(""))
                    break;
                try
                {
                    nextLine = ImapClient.readLine(inputStream);
                    logResponse(MESSAGES[4] + nextLine);
                    if(!nextLine.startsWith(lastTag + MESSAGES[6]))
                    {
                        response.append(nextLine);
                        response.append(LINE_SEPARATOR);
                    }
                }
                catch(IOException e)
                {
                    throw new WrappedException(MESSAGES[30] + e.toString());
                }
            } while(true);
            fireResponse(response.toString());
            return response.toString();
        }
    }

    /**
     * Removes an event listener object previously registered with this
     * ImapClient. Once the listener has been de-registered, then it will no
     * longer receive any events fired by the ImapClient.
     *
     * @param l the InetListener to remove.
     *
     * @see InetListener
     * @see #addListener
     */
    public synchronized void removeListener(InetListener l)
    {
        listeners.removeElement(l);
    }

    /**
     * Changes the name of a given folder.
     *
     * @param oldFolderName name of the folder to be renamed.
     * @param newFolderName new name of the folder.
     * @exception WrappedException if a communication error occurs.
     */
    public void renameFolder(String oldFolderName, String newFolderName)
        throws WrappedException
    {
        String command = MESSAGES[46] + quote(oldFolderName) + " " + quote(newFolderName);
        sendCommand(command);
    }

    /**
     * Selects the given folder so that messages may be read from it. If the
     * given folder name specifies a folder that does not exist, then an error
     * will result.
     *
     * @param folder name of the folder to be selected.
     * @exception WrappedException if a communication error occurs.
     * @see #listMessages
     * @see #listFolders
     * @see #createFolder
     * @see #deleteFolder
     * @see #renameFolder
     */
    public void selectFolder(String folder)
        throws WrappedException
    {
        synchronized(this)
        {
            sendCommand(MESSAGES[37] + quote(folder));
            currentFolder = folder;
        }
    }

    /**
     * Changes the given flag of a single message.
     *
     * @param pattern number of the message.
     * @param action action to take on the given message.
     * @param flag flag to change.
     * @see #storeFlags
     */
    public void flagMessages(int pattern, int action, int flag)
        throws WrappedException
    {
        storeFlags(pattern, pattern, action, flag);
    }

    /**
     * Add, remove, or change the state of a flag. The valid action values are:
     * 
     * <PRE>
     * public static final int ACTION_ADD = 1;
     * public static final int ACTION_REMOVE = 2;
     * public static final int ACTION_SET = 0;
     * </PRE> 
     * 
     * The valid flag values are:
     * 
     * <PRE>
     * public static final int FLAG_ANSWERED = 1;
     * public static final int FLAG_DELETED = 3;
     * public static final int FLAG_DRAFT = 4;
     * public static final int FLAG_FLAGGED = 2;
     * public static final int FLAG_RECENT = 5;
     * public static final int FLAG_SEEN = 0;
     * </PRE> 
     * 
     * @param firstMessage first message to modify flags for.
     * @param lastMessage last message to modify flags for.
     * @param action the action to take on the given message.
     * @param flag the flag to change.
     * @see #flagRange
     * @see #flagMessages
     * @see #deleteMessage
     */
    public void storeFlags(int firstMessage, int lastMessage, int action, int flag)
        throws WrappedException
    {
        StringBuffer command = new StringBuffer();
        if(firstMessage > lastMessage)
            throw new WrappedException(MESSAGES[11]);
        if(firstMessage == lastMessage)
        {
            command.append(MESSAGES[14] + firstMessage);
            if(WrappedException.flowFlag)
                command.append(MESSAGES[14] + firstMessage + "" + lastMessage);
        } else
        {
            command.append(MESSAGES[14] + firstMessage + "" + lastMessage);
        }
        try
        {
            command.append(" " + ACTION_NAMES[action]);
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            throw new WrappedException(MESSAGES[16] + action + MESSAGES[15]);
        }
        try
        {
            command.append(MESSAGES[13] + FLAG_NAMES[flag] + "");
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            throw new WrappedException(MESSAGES[12] + flag + MESSAGES[15]);
        }
        sendCommand(command.toString());
    }

    /**
     * Flags all the messages from firstMessage to lastMessage for deletion.
     * Then deletes them for good after an expunge.
     *
     * @param firstMessage first message to flag.
     * @param lastMessage last message to flag.
     * @see #flagMessages
     * @see #deleteMessage
     * @see #expunge
     * @see #storeFlags
     */
    public void flagRange(int firstMessage, int lastMessage)
        throws WrappedException
    {
        storeFlags(firstMessage, lastMessage, ACTION_ADD, FLAG_DELETED);
    }

    /**
     * Flags a message for deletion. The message will not be deleted until an
     * expunge is issued. Prior to issuing this command, the caller should
     * select a mailbox by using the selectFolder method.<br>
     *
     * @param message Number of the message to delete.
     * @exception WrappedException if a communication or argument error occurs.
     * @see #flagMessages
     * @see #expunge
     * @see #selectFolder
     * @see #storeFlags
     */
    public void deleteMessage(int message)
        throws WrappedException
    {
        flagMessages(message, ACTION_ADD, FLAG_DELETED);
    }

    /**
     * Creates a new folder on the remote server.<br>
     *
     * @param folder name of the folder to create.
     * @exception WrappedException if a communication error occurs.
     * @see #renameFolder
     * @see #deleteFolder
     */
    public void createFolder(String folder)
        throws WrappedException
    {
        sendCommand(MESSAGES[33] + quote(folder));
    }

    /**
     * Deletes the given folder on the remote server.<br>
     *
     * @param folder name of the folder to delete.
     * @exception WrappedException if a communication error occurs.
     * @see #renameFolder
     * @see #createFolder
     */
    public void deleteFolder(String folder)
        throws WrappedException
    {
        sendCommand(MESSAGES[21] + quote(folder));
    }

    /**
     * Logs into the IMAP server using plain text logon. This means that
     * passwords are passed "in the clear", and can be easily snooped. If snoop
     * security is an issue, then the challenge-response equivalent of this
     * method, loginCramMd5, should be used instead. If the logon request is
     * unsuccessful, then a WrappedException is thrown.<br>
     *
     * @exception WrappedException if the plain login operation fails.
     * @see #loginCramMd5
     */
    protected void loginPlain()
        throws WrappedException
    {
        sendCommand(MESSAGES[0] + username + " " + password);
    }

    /**
     * Logs into the IMAP server using the MD5 challenge-response logon. The
     * server challenge is Base64-decoded, hashed with the password, and the
     * user name together with the hash is sent back Base64-encoded. If logon
     * fails, a WrappedException will result.
     *
     * @exception WrappedException if the client is not connected or the MD5
     * login operation fails.
     * @see #loginPlain
     */
    protected void loginCramMd5()
        throws WrappedException
    {
        boolean flag = WrappedException.flowFlag;
        StringBuffer response = new StringBuffer();
        String nextLine = null;
        String errorLine = null;
        String lastTag = "" + tagCounter++;
        String rawCommand = lastTag + " " + MESSAGES[32];
        synchronized(this)
        {
            if(!isConnected())
                throw new WrappedException(MESSAGES[5]);
            try
            {
                outputStream.write((rawCommand + LINE_SEPARATOR).getBytes());
                outputStream.flush();
            }
            catch(IOException e)
            {
                throw new WrappedException(e.getMessage(), e);
            }
            fireCommandSent(rawCommand);
            logResponse(MESSAGES[2] + rawCommand);
            try
            {
                String challenge = ImapClient.readLine(inputStream);
                if(challenge.startsWith(lastTag + MESSAGES[8]) || challenge.startsWith(lastTag + MESSAGES[9]))
                    errorLine = challenge;
                logResponse(MESSAGES[4] + challenge);
                StringTokenizer tokenizer = new StringTokenizer(challenge);
                tokenizer.nextToken();
                String salt = tokenizer.nextToken();
                Base64 base = new Base64();
                byte decodedSalt[] = base.decode(salt.toCharArray());
                MD5 md = new MD5(new String(decodedSalt), password);
                char responseChars[] = base.encode((username + " " + md.getHash()).getBytes());
                String responseString = new String(responseChars);
                logResponse(MESSAGES[2] + responseString);
                outputStream.write((responseString + LINE_SEPARATOR).getBytes());
                outputStream.flush();
                nextLine = ImapClient.readLine(inputStream);
                logResponse(nextLine);
                if(nextLine.startsWith(lastTag + MESSAGES[8]) || nextLine.startsWith(lastTag + MESSAGES[9]))
                    errorLine = nextLine;
            }
            catch(IOException ioe)
            {
                throw new WrappedException(MESSAGES[31], ioe);
            }
            if(errorLine != null)
                throw new WrappedException(errorLine);
            while(!nextLine.startsWith(lastTag + MESSAGES[6]))
            {
                try
                {
                    nextLine = ImapClient.readLine(inputStream);
                    logResponse(MESSAGES[4] + nextLine);
                    response.append(nextLine);
                    response.append(LINE_SEPARATOR);
                }
                catch(IOException e)
                {
                    throw new WrappedException(MESSAGES[30] + e.toString());
                }
            }
            fireResponse(response.toString());
        }
        if(flag)
            AbstractEvent.dispatchDepth++;
    }

    /**
     * Prints the given line to the debug stream when debugging is on. Matching
     * login lines of five tokens are printed without their last token.
     */
    protected void logResponse(String s)
    {
        boolean flag = WrappedException.flowFlag;
        if(!debug)
            return;
        if(s.indexOf(MESSAGES[27]) != -1 && s.startsWith(MESSAGES[29]))
        {
            StringTokenizer st = new StringTokenizer(s);
            if(st.countTokens() == 5)
            {
                String token1 = st.nextToken();
                String token2 = st.nextToken();
                String token3 = st.nextToken();
                String token4 = st.nextToken();
                debugStream.println(token1 + " " + token2 + " " + token3 + " " + token4 + MESSAGES[28]);
                if(flag)
                    debugStream.println(s);
            } else
            {
                debugStream.println(s);
            }
            if(!flag)
                return;
        }
        debugStream.println(s);
    }

    protected void fireCommandSent(String message)
    {
        boolean flag = WrappedException.flowFlag;
        Vector localListeners = new Vector();
        MessageEvent e = new MessageEvent(this, message);
        int i;
        synchronized(this)
        {
            localListeners = (Vector)listeners.clone();
            i = 0;
        }
        while(i < localListeners.size())
        {
            ((InetListener)localListeners.elementAt(i)).onMessage(e);
            i++;
            if(flag)
                break;
        }
    }

    protected void fireConnected(String host)
    {
        boolean flag = WrappedException.flowFlag;
        Vector localListeners = new Vector();
        ErrorEvent2 e = new ErrorEvent2(this, host);
        int i;
        synchronized(this)
        {
            localListeners = (Vector)listeners.clone();
            i = 0;
        }
        while(i < localListeners.size())
        {
            ((InetListener)localListeners.elementAt(i)).onError(e);
            i++;
            if(flag)
                break;
        }
    }

    protected void fireDisconnected(String host)
    {
        boolean flag = WrappedException.flowFlag;
        Vector localListeners = new Vector();
        WarningEvent e = new WarningEvent(this, host);
        int i;
        synchronized(this)
        {
            localListeners = (Vector)listeners.clone();
            i = 0;
        }
        while(i < localListeners.size())
        {
            ((InetListener)localListeners.elementAt(i)).onWarning(e);
            i++;
            if(flag)
                break;
        }
    }

    protected void fireProgress(int id, long current, long total)
    {
        boolean flag = WrappedException.flowFlag;
        Vector localListeners = new Vector();
        ProgressEvent e = new ProgressEvent(this, id, current, total);
        int i;
        synchronized(this)
        {
            localListeners = (Vector)listeners.clone();
            i = 0;
        }
        while(i < localListeners.size())
        {
            ((InetListener)localListeners.elementAt(i)).onProgress(e);
            i++;
            if(flag)
                break;
        }
    }

    protected void fireMessageReceived(MimeMessage m)
    {
        boolean flag = WrappedException.flowFlag;
        Vector localListeners = new Vector();
        ConnectionEvent e = new ConnectionEvent(this, m);
        int i;
        synchronized(this)
        {
            localListeners = (Vector)listeners.clone();
            i = 0;
        }
        while(i < localListeners.size())
        {
            ((InetListener)localListeners.elementAt(i)).onConnection(e);
            i++;
            if(flag)
                break;
        }
    }

    protected void fireResponse(String s)
    {
        boolean flag = WrappedException.flowFlag;
        Vector localListeners = new Vector();
        StateEvent e = new StateEvent(this, s);
        int i;
        synchronized(this)
        {
            localListeners = (Vector)listeners.clone();
            i = 0;
        }
        while(i < localListeners.size())
        {
            ((InetListener)localListeners.elementAt(i)).onState(e);
            i++;
            if(flag)
                break;
        }
    }

    protected static String readLine(InputStream s)
        throws IOException
    {
        boolean flag = WrappedException.flowFlag;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        // reads up to LF or end of stream, dropping CR; an end of stream before any byte is an EOFException
        while((c = s.read()) != 10 && c != -1)
        {
            if(c == 13)
                continue;
            buf.write((byte)c);
            if(flag)
                break;
        }
        if(c == -1 && buf.size() == 0)
            throw new EOFException();
        return buf.toString();
    }

    private static String extractResponseValue(String cmd, String response)
    {
        String rspValue = null;
        if(response.indexOf(cmd) != -1)
        {
            int firstIdx = response.indexOf('(');
            int lastIdx = response.indexOf(')', firstIdx + 1);
            if(firstIdx != -1 && lastIdx > firstIdx)
                rspValue = response.substring(firstIdx + 1, lastIdx);
        }
        return rspValue;
    }

    private static String quote(String s)
    {
        if(s.indexOf(" ") != -1)
        {
            return "" + s + "";
        } else
        {
            return s;
        }
    }

    private static char[] prepare(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x6b;
        return chars;
    }

    private static String decode(char chars[])
    {
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 29;
                break;
            case 1:
                key = 104;
                break;
            case 2:
                key = 100;
                break;
            case 3:
                key = 21;
                break;
            default:
                key = 107;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
