package com.elrorio.inet.ftp2;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.activation.MimeType;
import javax.activation.MimetypesFileTypeMap;

/**
 * FtpClient is the implementation of an FTP client. It allows for the uploading, 
 * downloading, renaming, deleting, creation and removal of files and directories.
 * By default, the client performs an automatic login. This behaviour may be 
 * changed setting the autoLogin parameter of the connect method. To manually
 * perform a login it is necessary to call the login method.
 */

public class FtpClient2 extends BaseFtpClient {
    private static final int IPV4_LENGTH = 4;
    private static final int IPV6_LENGTH = 16;
    
    /** An immutable empty label. */
    private static final String emptyLabel = "";

	/** An immutable empty charset A. */ 
    private static final String emptyCharsetA = "";

	/** An immutable empty charset B. */ 
	private static final String emptyCharsetB = "";
    
    /** An immutable empty prefix. */
    private static final String emptyPrefix = "";
    
    /** An immutable empty suffix. */
    private static final String emptySuffix = "";

    private static final String LINE_SEPARATOR = decodeString(toCharArray(""));
	
    private static final int defaultZero = 0;

    private static final ListingParser listingParser = new DefaultListingParser();

	private static final RegexFactory regexFactory = new Perl5RegexFactory();

    /** A collection of predefined messages given by the client. */
    private static final String[] messages;

    static {
        String[] strings = new String[64];
        strings[0] = decodeString(toCharArray(""));
        strings[1] = decodeString(toCharArray(""));
        strings[2] = decodeString(toCharArray(""));
        strings[3] = decodeString(toCharArray(""));
        strings[4] = decodeString(toCharArray(""));
        strings[5] = decodeString(toCharArray(""));
        strings[6] = decodeString(toCharArray(""));
        strings[7] = decodeString(toCharArray(""));
        strings[8] = decodeString(toCharArray(""));
        strings[9] = decodeString(toCharArray(""));
        strings[10] = decodeString(toCharArray(""));
        strings[11] = decodeString(toCharArray(""));
        strings[12] = decodeString(toCharArray(""));
        strings[13] = decodeString(toCharArray(""));
        strings[14] = decodeString(toCharArray(""));
        strings[15] = decodeString(toCharArray(""));
        strings[16] = decodeString(toCharArray(""));
        strings[17] = decodeString(toCharArray(""));
        strings[18] = decodeString(toCharArray(""));
        strings[19] = decodeString(toCharArray(""));
        strings[20] = decodeString(toCharArray(""));
        strings[21] = decodeString(toCharArray(""));
        strings[22] = decodeString(toCharArray(""));
        strings[23] = decodeString(toCharArray(""));
        strings[24] = decodeString(toCharArray(""));
        strings[25] = decodeString(toCharArray(""));
        strings[26] = decodeString(toCharArray(""));
        strings[27] = decodeString(toCharArray(""));
        strings[28] = decodeString(toCharArray(""));
        strings[29] = decodeString(toCharArray(""));
        strings[30] = decodeString(toCharArray(""));
        strings[31] = decodeString(toCharArray(""));
        strings[32] = decodeString(toCharArray(""));
        strings[33] = decodeString(toCharArray(""));
        strings[34] = decodeString(toCharArray(""));
        strings[35] = decodeString(toCharArray(""));
        strings[36] = decodeString(toCharArray(""));
        strings[37] = decodeString(toCharArray(""));
        strings[38] = decodeString(toCharArray(""));
        strings[39] = decodeString(toCharArray(""));
        strings[40] = decodeString(toCharArray(""));
        strings[41] = decodeString(toCharArray(""));
        strings[42] = decodeString(toCharArray(""));
        strings[43] = decodeString(toCharArray(""));
        strings[44] = decodeString(toCharArray(""));
        strings[45] = decodeString(toCharArray(""));
        strings[46] = decodeString(toCharArray(""));
        strings[47] = decodeString(toCharArray(""));
        strings[48] = decodeString(toCharArray(""));
        strings[49] = decodeString(toCharArray(""));
        strings[50] = decodeString(toCharArray(""));
        strings[51] = decodeString(toCharArray(""));
        strings[52] = decodeString(toCharArray(""));
        strings[53] = decodeString(toCharArray(""));
        strings[54] = decodeString(toCharArray(""));
        strings[55] = decodeString(toCharArray(""));
        strings[56] = decodeString(toCharArray(""));
        strings[57] = decodeString(toCharArray(""));
        strings[58] = decodeString(toCharArray(""));
        strings[59] = decodeString(toCharArray(""));
        strings[60] = decodeString(toCharArray(""));
        strings[61] = decodeString(toCharArray(""));
        strings[62] = decodeString(toCharArray(""));
        strings[63] = decodeString(toCharArray(""));
        messages = strings;
    }

	private static char[] toCharArray(String s) {
		char[] chars = s.toCharArray();
		
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 'g');
		}
		
		return chars;
	}

	private static String decodeString(char[] source) {
		char[] result = source;
		
		for (int i = 0, n = result.length; i < n; i++) {
			char original = result[i];
			
			int offset = 103;
			
			switch (i % 5) {
			case 0:
				offset = 80;
				break;
			case 1:
				offset = 49;
				break;
			case 2:
				offset = 126;
				break;
			case 3:
				offset = 39;
				break;
			case 4:
				offset = 103;
				break;
			}
			
			result[i] = (char) (original ^ offset);
		}
		
		return new String(result).intern();
	}
	
    /** True when passive mode is used for data connections, otherwise false. */
    private boolean usePassive = true;

	private String reply = emptyLabel;
    
    /** The transfer type to be used by the client, initial is binary. */
    private int transferType = 2;
    
    /** Number of times to retry a failed command. */ 
    private int retryCount = defaultZero;
    
    /** Minimum port number to be used when using a range of ports. */
    private int portMin = defaultZero;
    
    /** Maximum port number to be used when using a range of ports. */
    private int portMax = defaultZero;
    
    /** Connection object to represent command connection. */
    private Connection2 controlConnection;
    
    /** Connection object to represent data connection. */
    private Connection2 dataConnection;

    private BufferedReader controlReader;
    private BufferedWriter controlWriter;
    private String overrideHost;
    private String currentDirectory;
    private boolean echoCommands = true;
    
    private String addressOverride = null;
    private boolean extendedPassive = false;
    private boolean useIPv6 = false;
    private boolean failOnError = false;
    private boolean quitOnDisconnect = false;
    private Vector features;
    
    /** Constructs an FtpClient with the given control and data connection objects. */
    public FtpClient2(Connection2 control, Connection2 data) {
    	super();
    	
    	port = 21; // Control Connection port number
        controlConnection = control;
        dataConnection = data;
        features = new Vector();
    }
    
    /** Constructs an FtpClient with the default connection objects. */
    public FtpClient2() {
        this(new SocketConnection2(), new SocketConnection2());
    }
    
    /**
     * Obtains the last server reply.
     * @return the reply as a String.
     */
    public String getReply() {
        return reply;
    }
    
    /**
     * Opens a connection to the given FTP server and performs an automatic login.
     * this is equivalent to connect(true).
     * @throws FtpException if an error occurs while trying to connect.
     */
    @Override
    public synchronized void connect() throws FtpException {
        connect(true);
    }
    
    /**
     * Opens a connection to the given FTP server. If autoLogin is true the user and
     * password are used to perform a login, otherwise to perform a login it is necessary
     * to call the login method manually.
     * @param autoLogin indicates whether to perform an auto login.
     * @throws FtpException if an error occurs while trying to connect.
     */
    @Override
    public synchronized void connect(boolean autoLogin) throws FtpException {
    	overrideHost = null;
    	boolean wasConnected = checkConnection();
    	if (wasConnected) {
            closeConnections();
        }
        
        if (proxyHost == null) {
            controlConnection.connect(hostname, port, timeout, socketSettings);
        } else {
            controlConnection.connect(hostname, port, timeout, socketSettings, proxyHost, proxyPort, proxyUsername, proxyPassword, proxyType);
        }        
        fireEvent(new ConnectingEvent(this, hostname));
        openStreams();
        readReply();        
        if (hasMoreReplyLines()) {
            readReply();
        }        
        if (autoLogin) {
            login();
        }
        
        loadFeatures();
        
        
        try {
			this.currentDirectory = getWorkingDirectory();
        } catch(Exception e) {}
        
        if (quitOnDisconnect) {
        	enableOptionIfSupported();
        } else {
        	dataConnection.setCompressed(false);
        }
        
    }
    
    
    
    private void loadFeatures() {
		try {
    		this.features = getFeatures();
    	} catch (FtpException e) {
    		features = new Vector();
    	}
	}

	/**
     * Performs a login via the given user and password.
     * @throws FtpException if an error occurs while trying to perform the login.
     */
    @Override
    public synchronized void login() throws FtpException {
        sendLogin();
        
        if (ftp.getListingParser() == null) {
        	try {    	
        		String systemReply = executeCommand(messages[4]);
        		StringTokenizer token = new StringTokenizer(systemReply);
        		token.nextToken(); // discard code
        		
        		String value = token.nextToken();
        		
	       		if (value.equalsIgnoreCase(messages[10])) {
	       			ftp.setListingParser(new UnixListParser());
	       		} else if (value.equalsIgnoreCase(messages[12])) {
	       			ftp.setListingParser(new WindowsListParser());
	       		} else if (value.equalsIgnoreCase(messages[11])) {
	       			ftp.setListingParser(new OS400ListParser());
	       		} else if (value.equalsIgnoreCase(messages[13])) {
	       			ftp.setListingParser(new VmsListParser());
	       		} else {
	       			ftp.setListingParser(new UnixListParser());
	       		}
        	} catch (Exception e) {}
        }
        
        sendCommand(messages[1]);
    }
           
	/**
     * Shuts down any connections to the FTP server.
     */
    @Override
    public synchronized void closeConnections() {
        
        // close any data connection when running
        if (dataConnection.isConnected()) {
            dataConnection.close();
        }
        
        if (controlConnection.isConnected()) {
            closeControlConnection();
            fireEvent(new DisconnectingEvent(this, hostname));
        }
        
    }
    
    /**
     * Verifies whether there is a connection established to the FTP server.
     * @return true if connected to the server, otherwise false.
     */
    @Override
    public synchronized boolean checkConnection() {
    	boolean connected = controlConnection.isConnected();
        boolean readyForNoop = false;
        
        if (connected) {
        	try {
        		noop();
        		readyForNoop = true;
        	} catch (FtpException e) {
        		readyForNoop = e.getMessage().startsWith(emptyLabel);
        	}
		}
        
        if (connected && !readyForNoop) {
            fireEvent(new ConnectionCheckEvent(ftp, hostname));
        }
        
        return (connected && readyForNoop);
    }
    
    /**
     * Writes an FTP command and reads the reply without checking it for errors.
     * @param command the command to be executed
     * @return the server reply as a String.
     * @throws FtpException if an error occurs while trying to read the reply. 
     */
    @Override
    public synchronized String executeRaw(String command) throws FtpException {
        writeCommand(command);
        checkReplyStatus();
        if (hasMoreReplyLines()) {
            checkReplyStatus();
        }
        return reply;
    }
    
    /**
     * Sends an FTP command and returns the server reply.
     * @param command the command to send.
     * @return the server reply as a String.
     * @throws FtpException if the reply indicates an error or cannot be read.
     */
    @Override
    public synchronized String executeCommand(String command) throws FtpException {
        sendCommand(command);
        if (hasMoreReplyLines()) {
            readReply();
        }
        return reply;
    }   
    
    @Override
    public boolean hasFeature(String featureIdentifier) {
    	featureIdentifier = featureIdentifier.trim();
    	
    	for (int i = 0; i < features.size(); i++) {
    		String currentFeature = features.get(i).toString().trim();
    		if (currentFeature.startsWith(featureIdentifier)) {
    			return true;
    		}
    	}
    	
    	return false;
    }

    /**
     * Opens an output stream given a remote file name and an offset. The offset
     * is used to support resuming the uploading of a file.
     * @param remote the name with which to store the file on the server.
     * @param appendFile indicates whether to add to the end of an existing file with the same name.
     * @param offset indicates the number of bytes into the local file from where to read.
     * @return an OutputStream with which the calling object can write to the remote host.
     * @throws FtpException if an error occurs while trying to open the stream.
     */
    @Override
    public synchronized OutputStream openUploadStream(String remote, boolean appendFile, long offset) 
    throws FtpException {
        Assert.notNull(remote, messages[28]);        
        String storeCommand = (appendFile ? messages[33] : messages[32]) + remote;
        
        if (offset <= 0) {
            openDataConnection(storeCommand);            
        } else {        
            String restCommand = messages[29] + offset;            
        	openDataConnection(restCommand);            
            storeCommand = messages[32] + remote;            
        	sendCommand(storeCommand);
        }
        
        return new UploadStream(this, dataConnection);
    }
        
    @Override
    public synchronized String upload(InputStream in, String remote) throws FtpException {
        return uploadStream(in, remote, false, 0, 0, true);
    }
    
    private synchronized String getBaseName(String localName) {
        String fileName = emptyLabel;
        int startIndex = 0;
        
        for (startIndex = localName.length() - 1; startIndex > 0 && localName.charAt(startIndex - 1) != '/'; startIndex--);
        
        fileName = localName.substring(startIndex, localName.length());
        
        return fileName;
    }
    
    private synchronized String findListingEntry(String listing, String localName) {
        String remote = emptyLabel;
        
        if (localName != null && listing != null) {                        
            String attr = getBaseName(localName);            
            StringTokenizer token = new StringTokenizer(listing);                        
            
            while (token.hasMoreElements()) {
                String nextValue = (String) token.nextElement();                                
                if (nextValue.indexOf(attr) != -1) {
                    remote = nextValue;
                    break;
                }
            }
            
            // get the last token
            if (remote.equals(emptyLabel)) {
                StringTokenizer lastToken = new StringTokenizer(listing);
                while (lastToken.hasMoreElements()) {
                    remote = (String) lastToken.nextElement();
                }                
            }
            
        } else if (localName == null && listing != null) {
            StringTokenizer token = new StringTokenizer(listing);
            
            while (token.hasMoreElements()) {
                remote = (String) token.nextElement();
            }            
        }
        
        if (remote.endsWith(emptyLabel)) {
            remote = remote.substring(0, remote.length() - 1);
        }
        
        return remote;
    }
    
    /**
     * Submits the given input stream to the remote location specified. The appendFile
     * flag indicates whether to add to the end of a file if it already exists at the
     * given location. Moreover, the offset instructs the method how far to skip into
     * the local file before writing to the remote host. The length of the transfer is
     * indicated by the 'length' parameter. When storeUnique is true the server chooses
     * the remote name, which is taken from its reply and returned.
     * @param in the input stream to read from.
     * @param remote the name with which to store the file on the server.
     * @param appendFile indicates whether to add to the end of an existing file with the same name.
     * @param offset indicates the number of bytes into the local file from where to read.
     * @param length the length of the transfer (see the description above).
     * @param storeUnique indicates whether the server chooses the remote name.
     * @return the remote name taken from the server reply, or an empty string.
     * @throws FtpException if an error occurs while trying to upload the file.
     */
    @Override
    public synchronized String uploadStream(
        InputStream in,
        String remote,
        boolean appendFile,
        long offset, long length, boolean storeUnique
       
    ) throws FtpException {    	
        String storeCommand;    	
        String remoteName = emptyLabel;
        
        skipBytes(in, offset);
        
        if (autoMode) {
        	adjustTransferTypeForFile();
        }
        
        /* open the output stream */
        try {
            if (storeUnique) {
                if (remote != null) {
                    openDataConnection(messages[45] + remote);
                } else {
                    openDataConnection(messages[46]);
                }
                remoteName = findListingEntry(reply, remote);                
            } else {
                storeCommand = (appendFile ? messages[33] : messages[32]) + remote;
                if (offset <= 0) {
                    openDataConnection(storeCommand);            
                } else {        
                    String restCommand = messages[29] + offset;            
                	openDataConnection(restCommand);            
                    storeCommand = messages[32] + remote;            
                	sendCommand(storeCommand);
                }
            }
            
            OutputStream out = dataConnection.getOutputStream();
            long currentPosition = System.currentTimeMillis();
            long bytesWritten = copyStream(in, out, 0, offset, length);
            long totalTime = System.currentTimeMillis() - currentPosition;
            
            if (remote == null) {
                fireEvent(new UploadCompleteEvent(ftp, remoteName, currentDirectory, bytesWritten, totalTime));    
            } else {
                fireEvent(new UploadCompleteEvent(ftp, remote, currentDirectory, bytesWritten, totalTime));
            }
        } finally {
        	dataConnection.close();
        	if (hasMoreReplyLines()) { readReply(); }
        }
        
        return remoteName;
    }
    
    /**
     * Opens an input stream to the given remote file using the offset specified
     * @param remote the name of the file on the server.
     * @param offset the skip offset in bytes.
     * @return an InputStream from which to read to remote data.
     * @throws FtpException if an error occurs while trying to open the stream.
     */
    @Override
    public synchronized InputStream openDownloadStream(String remote, long offset) throws FtpException {
        Assert.notNull(remote, messages[28]);
        if (offset <= 0) {
            openDataConnection(messages[30] + remote);            
        } else {        
            String restCommand = messages[29] + offset;            
        	openDataConnection(restCommand);            
        	sendCommand(messages[30] + remote);
        }
                
        return new DownloadStream(this, dataConnection);                            
    }
    
    /**
     * Downloads the given file name to the OutputStream provided. The offset
     * is used to support downloads continuing from a previous failed download attempt.
     * @param out the output stream with which to write the data.
     * @param remote the name of the file on the server.
     * @param offset the skip offset in bytes.     
     * @throws FtpException if an error occurs while trying to perform the download.
     */
    @Override
    public synchronized void download(OutputStream out, String remote, long offset)     
    throws FtpException 
    {
        long fileSize = -1;
        
        try {
        	fileSize = getSize(remote);        	
		} catch (FtpException ex) {
			if (failOnError) {
				throw ex;
			}
		}
        
        if (autoMode) {
            adjustTransferTypeForFile();
        }        
        
        try {
	        if (offset <= 0) {
	            openDataConnection(messages[30] + remote);            
	        } else {        
	            String restCommand = messages[29] + offset;            
	        	openDataConnection(restCommand);            
	        	sendCommand(messages[30] + remote);
	        }
	        
	        InputStream in = dataConnection.getInputStream();
	                        
	        long currentPosition = System.currentTimeMillis();
	        long bytesWritten = copyStream(in, out, 1, offset, fileSize);
	        long totalTime = System.currentTimeMillis() - currentPosition;	                    
	        
	        fireEvent(new DownloadCompleteEvent(ftp, remote, currentDirectory, bytesWritten, totalTime));
	     }
	     finally {
	        dataConnection.close();
	        if (hasMoreReplyLines()) { readReply(); }
	     }
    }
    
    /**
     * Obtains the file size for the given remote file.
     * @param remote the name of the file on the server.
     * @return the size of the file as a long.
     * @throws FtpException if an error occurs while trying to get the size.
     */
    @Override
    public synchronized long getSize(String remote) throws FtpException {
        sendCommand(messages[61] + remote);
        StringTokenizer tokens = new StringTokenizer(reply);
        tokens.nextToken(); // discard the return code                
        String value = tokens.nextToken(); // get the actual size
        long size = -1;
        
        try {
            size = Long.parseLong(value);
        } catch (NumberFormatException nfe) {
            throw new FtpException(messages[60] + value); 
        }
        
        return size;
    }
    
    /**
     * Obtains the modification time for the given remote file.
     * @param remote the name of the file on the server.
     * @return the modification time of the file.
     * @throws FtpException if an error occurs while trying to get the time.
     */    
    @Override
    public synchronized Date getModificationTime(String remote) throws FtpException {
        sendCommand(messages[49] + remote);
        StringTokenizer tokens = new StringTokenizer(reply);
        tokens.nextToken(); // discard the return code                
        String value = tokens.nextToken(); // get the actual date
        SimpleDateFormat dateFormat = new SimpleDateFormat(messages[24]);
        dateFormat.setTimeZone(TimeZone.getTimeZone(messages[50]));
        Date lastMod = null;       
        
        try {            
            lastMod = dateFormat.parse(value);
        } catch (ParseException pe) {
            throw new FtpException(messages[59] + value); 
        }
        
        return lastMod;
    }

    @Override
    public synchronized void setModificationTime(String remote, Date value) throws FtpException {
    	String d = new SimpleDateFormat(messages[24]).format(value);
    	sendCommand(messages[44] + d + " " + remote);
    }
    
    @Override
    public synchronized void setModificationTimeLocal(String remote, Date value) throws FtpException {
    	String d = new SimpleDateFormat(messages[24]).format(value);
    	sendCommand(messages[23] + d + " " + remote);
    }
    
    @Override
    public synchronized void setModificationTimeUtc(String remote, Date value) throws FtpException {
    	TimeZone timeZone = TimeZone.getTimeZone(messages[50]);
    	SimpleDateFormat dateFormat = new SimpleDateFormat(messages[24]);
    	dateFormat.setTimeZone(timeZone);
        
    	String d = dateFormat.format(value);
        sendCommand(messages[49] + d + " " + remote);
    }

    /**
     * Deletes the given remote file name from the server.
     * @param remote the name of the file on the server.
     * @throws FtpException if an error occurs while trying to delete the file.
     */
    @Override
    public synchronized void deleteFile(String remote) throws FtpException {
        sendCommand(messages[57] + remote);
        fireEvent(new DeleteEvent(this, remote, currentDirectory));
    }
    
    /**
     * Performs a rename from the remote file remoteFrom to remoteTo.
     * @param remoteFrom the remote file name which needs to be renamed.
     * @param remoteTo the name to be used by remoteFrom after the rename.
     * @throws FtpException if an error occurs while trying to rename the file.
     */
    @Override
    public synchronized void rename(String remoteFrom, String remoteTo)
    throws FtpException 
    {
        sendCommand(messages[15] + remoteFrom);
        sendCommand(messages[16] + remoteTo);        
        fireEvent(new RenameEvent(this, remoteFrom, remoteTo, currentDirectory));    
    }

    /**
     * Obtains the directory listing from the remote server.
     * @param listArgs the passed in arguments to the remote list command.
     * @return the raw listing text.
     * @throws FtpException if an error occurs while trying to get the listing.
     */
    @Override
    public synchronized String getRawListing(String listArgs) throws FtpException {
        String message = messages[7];
        String listCommand = message + (listArgs != null && listArgs.length() > 0 ? " " + listArgs : emptyLabel);
        StringBuffer listBuffer = new StringBuffer();
                        
        try {
        	openDataConnection(listCommand);
	        InputStreamReader dataReader = getDataInputStream(dataConnection.getInputStream());
            BufferedReader reader = new BufferedReader(dataReader);
	        String temp = null;
	        String lineSeparator = LINE_SEPARATOR;
	        
	        while ((temp = reader.readLine()) != null) {
	            listBuffer.append(temp).append(lineSeparator);
	        }
        } catch (IOException ioe) {
        	throw new FtpException(ioe.getMessage(), ioe);
		}
        finally {
	        dataConnection.close();
	        if (hasMoreReplyLines()) { readReply(); }            
        }
        
        return listBuffer.toString();
    }

    /**
     * Obtains the directory listing from the remote server.
     * @param listArgs the passed in arguments to the remote list command.
     * @return the vector of directory entries.
     * @throws FtpException if an error occurs while trying to get the listing.
     */
    @Override
    public synchronized Vector listEntries(String listArgs) throws FtpException {
        
        String message = messages[7];
        String listCommand = message + (listArgs != null && listArgs.length() > 0 ? " " + listArgs : "");
        Vector container = null;
                                
        try {
	        openDataConnection(listCommand);	        
	        InputStreamReader dataReader = getDataInputStream(dataConnection.getInputStream());
	        BufferedReader reader = new BufferedReader(dataReader);
	        ListingParser parser = ftp.getListingParser();
            
	        container = new Vector();
	        for (Enumeration e = parser.parse(reader); e.hasMoreElements();) {
	            container.addElement(e.nextElement());
	        } 
	        fireEvent(new ListEvent(ftp, container.elements()));
	    }
	    catch (IOException ex) {
	        throw new FtpException(ex.getMessage(), ex);
	    }
        finally {
            dataConnection.close();
            if (hasMoreReplyLines()) { readReply(); }            
        }
        
        return container;
    }

	@Override
	public DirectoryEntry2 parseListing(String listLine)
		throws FtpException {
		
		ListEntryParser parser = new ListEntryParser();
		parser.setArgument(listLine);
		parser.process(new ReplyReader(this));
		
		return parser.getEntry();
	}

    /**
     * Lists the entries of a given remote directory whose names match the regex pattern.
     * @param remoteDirectory The directory to list.
     * @param pattern A regex pattern to filter any matches.
     * @return A Vector containing the matching directory entries.
     */
    @Override
    public Vector listMatching(String remoteDirectory, String pattern) throws FtpException {
    	
        Regex nameRegex = compileRegex(pattern);
        Vector container = null;
        
        try {
            String listCommand = messages[58] + remoteDirectory;
             
            openDataConnection(listCommand);
            InputStreamReader dataReader = getDataInputStream(dataConnection.getInputStream());
            BufferedReader reader = new BufferedReader(dataReader);
            
            container = new Vector();
            
            ListingParser parser = FtpClient2.listingParser;
            
            for (Enumeration e = parser.parse(reader); e.hasMoreElements();) {
                DirectoryEntry2 entry = (DirectoryEntry2) e.nextElement();         
                if (nameRegex.matches(entry.getName())) {                            
                    container.addElement(entry);
                }                                 
            }
            
            fireEvent(new ListEvent(ftp, container.elements()));
        } catch (IOException ioe) {
            throw new FtpException(ioe.getMessage(), ioe);
        }
        finally {
            dataConnection.close();
            if (hasMoreReplyLines()) { readReply(); }            
        }
        
        return container;
    }
    
    @Override
    public Vector listDirectory(String remoteDirectory) throws FtpException {
    	return listMatching(remoteDirectory, (String) null);
    }
    
    @Override
    public Vector getFeatures() throws FtpException {
        FeatureParser parser = new FeatureParser();
		parser.process(new ReplyReader(this));
		    	
		Vector result = new Vector(Arrays.asList(
                parser.getFeatures()));

		return result;
    }
    
    /**
     * Obtains the names listed in the given remote directory.
     * @param listArgs the passed in arguments to the remote list command.
     * @return the vector of names.
     * @throws FtpException if an error occurs while trying to get the listing.
     */
    @Override
    public synchronized Vector listNames(String listArgs) throws FtpException {
        
        String message = messages[37];
        String listCommand = message + (listArgs != null && listArgs.length() > 0 ? " " + listArgs : "");
        Vector container = null;
                                
        try {
	        openDataConnection(listCommand);	        
	        InputStreamReader dataReader = getDataInputStream(dataConnection.getInputStream());
	        BufferedReader reader = new BufferedReader(dataReader);	        	            
	        container = new Vector();
	        String name = null;
	        
	        while ((name = reader.readLine()) != null) {
	            container.addElement(name);
	        } 
	        
	    }
	    catch (IOException ex) {
	        throw new FtpException(ex.getMessage(), ex);
	    }
        finally {
            dataConnection.close();
            if (hasMoreReplyLines()) { readReply(); }            
        }
        
        return container;
    }

    /**
     * Obtains the current working directory form the remote server.
     * @return the remote working directory.
     * @throws FtpException if an error occurs while trying to get the directory.
     */    
    @Override
    public synchronized String getWorkingDirectory() throws FtpException {
        
        sendCommand(messages[21]);
        
        try {
            return reply.substring(reply.indexOf("") + 1, reply.lastIndexOf(""));
        } catch (Exception ex) {
            throw new FtpException(messages[20], ex);
        }
        
        
    }
    
    /**
     * Changes the remote directory to a new one.
     * @param newDirectory the new directory.
     * @throws FtpException if an error occurs while trying to change directories.
     */
    @Override
    public synchronized void changeDirectory(String newDirectory) throws FtpException {
    	
    	String changeCommand = messages[38] + newDirectory;
    	
    	sendCommand(changeCommand);    	
    	currentDirectory = getWorkingDirectory();    	
    	fireEvent(new DirectoryChangedEvent(this, currentDirectory));
    }
    
    /**
     * Changes the remote directory to the parent of the current one.
     * @throws FtpException if an error occurs while trying to change directories.
     */    
    @Override
    public synchronized void changeToParentDirectory() throws FtpException {
        sendCommand(messages[53]);
        currentDirectory = getWorkingDirectory();
        fireEvent(new DirectoryChangedEvent(this, currentDirectory));
    }
    
    @Override
    public synchronized void setFailOnError(boolean flag) {
    	this.failOnError = flag;
    }
    
    @Override
    public synchronized boolean isFailOnError() {
    	return failOnError;
    }
    
    /**
     * Creates a new directory on the server.
     * @param newDirectory the new directory.
     * @throws FtpException if an error occurs while trying to make the directory.
     */
    @Override
    public synchronized void makeDirectory(String newDirectory) throws FtpException {
        sendCommand(messages[19] + newDirectory);
        fireEvent(new MakeDirectoryEvent(this, newDirectory, currentDirectory));
    }
    
    /**
     * Removes a given remote directory. When recursive is true its contents are
     * removed as well.
     * @param remoteDirectory the remote directory to remove.
     * @param recursive allow for the removal of any sub-directories. 
     * @throws FtpException if an error occurs while trying to remove the directory;
     */
    @Override
    public synchronized void removeDirectory(String remoteDirectory, boolean recursive) throws FtpException {
        
        if (recursive) {
            deleteDirectoryTree(remoteDirectory);
        } else {
            sendCommand(messages[27] + remoteDirectory);
            fireEvent(new RemoveDirectoryEvent(this, remoteDirectory, currentDirectory));
        }
        
    }
    
    /**
     * Obtains the current status of the FTP server.
     * @return a String object containing the status text only.
     * @throws FtpException if an error occurs while trying to obtain the status.
     */
    @Override
    public synchronized String getStatusText() throws FtpException {
        sendCommand(messages[4]);
        String statusReply = reply;
        statusReply = statusReply.substring(statusReply.indexOf(" ")).trim();
        return statusReply;
    }
    
    /**
     * Pings the FTP server.
     * @return the server reply as a string.
     * @throws FtpException if no valid reply is received.
     */
    @Override
    public synchronized String noop() throws FtpException {
    	sendCommand(messages[54]);
    	return reply;
    }

    /**
     * Obtains the current transfer type; 0 is returned while the automatic mode is on.
     * @return the current transfer type.
     */
    @Override
    public synchronized int getTransferType() {
        if (autoMode) {
            return 0;
        }        
        return transferType;
    }    


    /**
     * Determines whether to use extended passive mode.
     */
    @Override
    public synchronized void setExtendedPassive(boolean useEpsv) {
        this.extendedPassive = useEpsv;
    }
    
    /**
     * Determines whether extended passive mode is used.
     */
    @Override
    public synchronized boolean isExtendedPassive() {
        return this.extendedPassive;
    }

    /**
     * Determines whether IPv6 addresses are used in active mode.
     */
    @Override
    public synchronized boolean isUseIPv6() {
        return this.useIPv6;
    }    
    
    /**
     * Determines whether to use IPv6 addresses in active mode.
     */
    @Override
    public synchronized void setUseIPv6(boolean useIPv6) {
        this.useIPv6 = useIPv6;
    }    

    /**
     * Sets the transfer type for this ftp client to the given value.
     * @param type the new transfer type.
     * @throws FtpException if an error occurs while trying to set the value.
     */
    @Override
    public synchronized void setTransferType(int type) throws FtpException {
        switch (type) {
            case 0:
	            // do nothing for auto
	            break;
	            
            case 1:
                if (transferType != 1) {
                    sendCommand(messages[2]);                    
                }
                break;
                
            case 2:
                if (transferType != 2) {
                    sendCommand(messages[1]);
                }
                break;
                
            default:
                throw new FtpException(messages[0] + type);                                
        }
        
        transferType = type;
    }

    /**
     * Sets the appropriate transfer setting for a file by examining the MIME type
     * of the file. If the MIME type is not defined or the type is not well-formed 
     * then an exception is thrown.
     * @throws FtpException if an error occurs while trying to set the value.
     */
    private synchronized void adjustTransferTypeForFile() throws FtpException {        
        MimetypesFileTypeMap fileTypeMap = new MimetypesFileTypeMap();
        String type = fileTypeMap.getContentType(currentFileName);
        
        try {
            MimeType mimeType = new MimeType(type);                        
            String primaryType = mimeType.getPrimaryType();
            boolean binaryFile = primaryType.equals(messages[6]);
                
            if (binaryFile && transferType == 2) {
                setTransferType(1);                        
            } else if (!binaryFile && transferType != 2) {
                setTransferType(2);
            }                    
            
        } catch (Exception ex) {
            throw new FtpException(messages[5], ex);
        }        
    }

    /**
     * Determines whether passive mode is used.
     */
    @Override
    public synchronized boolean isUsePassive() {
        return usePassive;
    }

    /**
     * Determines whether to use passive mode.
     */
    @Override
    public synchronized void setUsePassive(boolean value) {
        usePassive = value;        
    }
    
    /**
     * Overrides the default send buffer size for the transfer socket.
     * @param value the new send buffer size for use by the transfer socket.
     */
    @Override
    public synchronized void setSendBufferSize(int value) {
        dataConnection.setSendBufferSize(value);
    }

    /**
     * Overrides the default receive buffer size for the transfer socket.
     * @param value the new receive buffer size for use by the transfer socket.
     */    
    @Override
    public synchronized void setReceiveBufferSize(int value) {
        dataConnection.setReceiveBufferSize(value);
    }

    /**
     * Sets a replacement address to be used when a passive data connection
     * is opened, instead of the address given in the server reply.
     * @param addressOverride a replacement address.
     */    
    @Override
    public synchronized void setAddressOverride(String addressOverride) throws FtpException {
        if (isValidAddressOverride(addressOverride)) {
            this.addressOverride = addressOverride;
        } else {
            throw new FtpException(messages[25]);
        }
    }

    @Override
    public synchronized void setQuitOnDisconnect(boolean value) {
        this.quitOnDisconnect = value;
    }
    
    @Override
    public synchronized boolean isQuitOnDisconnect() {
        return this.quitOnDisconnect;
    }

    @Override
    public synchronized int getReplyCode() {
        try {
			return Integer.parseInt(reply.substring(0, 3));
        } catch (Exception ex) {
        	return -1;
        }
    }
    
    /**
     * Obtains the current number of times that the client will retry a failed command.
     * @return the current retry count value.
     */
    @Override
    public synchronized int getRetryCount() {
        return retryCount;
    }
    
    @Override
    public synchronized void setEchoCommands(boolean value) {
    	this.echoCommands = value;
    }
    
    @Override
    public synchronized boolean isEchoCommands() {
    	return this.echoCommands;
    }
    
    /**
     * Sets the retry count of a failed command to the given value.
     * @param retryCount the new retry count.
     */
    @Override
    public synchronized void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
    
    /**
     * Obtains the minimum port number to be used when establishing a data connection.
     * @return the minimum port number to be used.
     */
    @Override
    public synchronized int getPortMin() {
        return portMin;
    }

    /**
     * Obtains the maximum port number to be used when establishing a data connection.
     * @return the maximum port number to be used.
     */
    @Override
    public synchronized int getPortMax() {
        return portMax;
    }
    
    /**
     * Sets the minimum port number to be used when establishing a data connection.
     * @param value new minimum port number.
     */
    @Override
    public synchronized void setPortMin(int value) {
        if (value > portMax) {
            throw new IllegalArgumentException(messages[34]);
        }        
        portMin = value;
    }

    /**
     * Sets the maximum port number to be used when establishing a data connection.
     * @param value the new maximum port number.
     */
    @Override
    public synchronized void setPortMax(int value) {
        if (value < portMin) {
            throw new IllegalArgumentException(messages[55]);
        }
        portMax = value;
    }

    
    /**
     * Sends the user name, the password (unless the login already completed)
     * and the account to the server.
     */
	private synchronized void sendLogin() throws FtpException {
        sendCommand(messages[41] + username);
        
        int replyCode = 0;
        
        try {
            replyCode = getReplyCode();
        } catch (Exception ex) {
            throw new FtpException(messages[42] + reply);
        }
        
        if (replyCode != 230) {
            if (this.password != null) {
	            sendCommand(messages[43] + password);
            }
        }
        
        if (this.account != null) {
            sendCommand(messages[40] + account);
        }
    }
        
    /**
     * Sends the given command together with its arguments.
     * @param command The command to be sent.
     * @param args The arguments of the command.
     */    
    @Override
    public synchronized void sendCommandWithArgs(String command, String args)
    throws FtpException {

        
        sendCommand(messages[18] + command + messages[17] + emptyLabel + args + emptyLabel);
    }
    

    
    /**
     * Sends the closing command to the FTP server and closes the connection.
     */
    private void closeControlConnection() {
        try {
            sendCommand(messages[22]);
        } catch (Exception ex) {
	        //do nothing
        }
    	controlConnection.close();
    	controlReader = null;
    	controlWriter = null;    	
    }
    
    /**
     * Writes an FTP command to the control connection.
     */
    public void writeCommand(String command) throws FtpException {
        checkConnected();
        fireEvent(new SendCommandEvent(ftp, command));
        try {
        	controlWriter.write(command + LINE_SEPARATOR);
        	controlWriter.flush();
        	
        	echoLine(command);
        } catch (IOException ex) {
			throw new FtpIOException(ex.getMessage(), ex);
		} 
    }

	private void sendCommand(String command) throws FtpException {
        writeCommand(command);
        readReply();
    }
    

    private void enableOptionIfSupported() throws FtpException {
    	if (hasFeature(messages[14])) {
    		writeCommand(messages[14]);
    		readReply();
    		dataConnection.setCompressed(true);
    	} else {
    		dataConnection.setCompressed(false);
    	}
    }
    
    

    
    private void readReply() throws FtpException {                
        checkReplyStatus();
        if (isErrorReply()) {
            throw new FtpException(reply);
        }
    }

    /**
     * Reads a complete reply, including any continuation lines, from the
     * control connection.
     */
    @Override
    public void checkReplyStatus() throws FtpException {
        reply = "";
        StringBuffer replyBuffer = new StringBuffer();
        try {
            String line = controlReader.readLine();
            if (line != null && line.trim().equals("")) {
                do {
                    line = controlReader.readLine();
                } while (line != null && line.equals(""));
            }
            echoLine(line);
            if (line != null) {
                replyBuffer.append(line).append(LINE_SEPARATOR);
            }
            if (isMultilineReply(line)) {
                readMultilineReply(replyBuffer);
            }
        } catch (IOException ex) {
            throw new FtpIOException(ex.getMessage(), ex);
        }
        reply = replyBuffer.toString();
        fireEvent(new ReplyEvent(ftp, reply));
    }
    
    /**
     * Creates the reader and the writer of the control connection.
     */
    private void openStreams() throws FtpException {
    	try {
            InputStream inputStream = controlConnection.getInputStream();
    		OutputStream outputStream = controlConnection.getOutputStream();
    		
    		if (encoding != null) {
    		    controlReader = new BufferedReader(new InputStreamReader(inputStream, encoding));
    		    controlWriter = new BufferedWriter(new OutputStreamWriter(outputStream, encoding));
    		} else {
    		    controlReader = new BufferedReader(new InputStreamReader(inputStream));
    		    controlWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
    		} 		
    	} catch (UnsupportedEncodingException ex) {
			throw new FtpException(ex.getMessage(), ex);
		}
    }
    
    /**
     * Copies all data from the given input to the given output stream. The flag download
     * indicates to the method whether or not to fire either a 'download' or 'upload' DataEvent.
     */
    private long copyStream(InputStream in, OutputStream out, int downloadFlag, long offset, long fileLength) 
    throws FtpException
    {	
        BufferedInputStream buffIn = new BufferedInputStream(in);
        BufferedOutputStream buffOut = new BufferedOutputStream(out);
        long currentByteCount = 0;
      
        try {
            currentByteCount =
                transferType == 2
                ? copyBinary(buffIn, buffOut, downloadFlag, offset, fileLength)
                : copyAscii(buffIn, buffOut, downloadFlag, offset, fileLength);
        } catch (IOException ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
        
        return currentByteCount;
    }
         

    /**
     * Binary-based copy. 
     */
    private long copyBinary(BufferedInputStream in, BufferedOutputStream out, int downloadFlag, long offset, long fileLength)
    throws IOException
    {
        int bytesRead;
        byte[] buffer = new byte[bufferSize];
        int totalWritten = defaultZero;
        long totalByteCount = offset;
        
        while ((bytesRead = in.read(buffer)) != -1) {
            if (cancelled) break;
            
            out.write(buffer, 0, bytesRead);
            out.flush();
            totalByteCount += bytesRead;

            if (shouldReportProgress()) {
                fireEvent(new TransferProgressEvent(ftp, currentFileName, currentFilePath, downloadFlag, totalByteCount, fileLength));
            }
        }
                        
        return totalByteCount;
    }


    /**
     * Text-based copy which replaces line separators and converts the
     * character set of every other byte.
     */
    private long copyAscii(BufferedInputStream in, BufferedOutputStream out, int downloadFlag, long offset, long fileLength)
    throws IOException, FtpException
    {
        long totalByteCount = offset;
        long nextTransferEvent = offset + bufferSize;
        
        String lineSep = System.getProperties().getProperty(messages[63]);
        
        byte[] sourceBytes = null;
        byte[] replacementBytes = null;
        
        if (downloadFlag == 0) {
			sourceBytes = lineSep.getBytes();
        	replacementBytes = LINE_SEPARATOR.getBytes(); 
        } else {
			sourceBytes = LINE_SEPARATOR.getBytes();
			replacementBytes = lineSep.getBytes();
        }
        
        int sourceIndex = 0;
        
        byte[] singleByteBuffer = new byte[bufferSize];        
        int bytesRead;
        ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
        
        while ((bytesRead = in.read(singleByteBuffer)) != -1) {
            if (cancelled) break;

            for (int i = 0; i < bytesRead; i++) {
                if (singleByteBuffer[i] == sourceBytes[sourceIndex]) {
                    sourceIndex++;
                    
                    if (sourceIndex == sourceBytes.length) {
                        outBuffer.write(replacementBytes);
                        totalByteCount += replacementBytes.length;
						sourceIndex = 0;                        
                    }
                } else {
                    if (sourceIndex > 0) {
					    outBuffer.write(sourceBytes, 0, sourceIndex);
					    totalByteCount += sourceIndex;
					    sourceIndex = 0;
                    } else if (downloadFlag == 0) {
                    	singleByteBuffer[i] = (byte) convertByte(singleByteBuffer[i], getLocalCharset(), getRemoteCharset());                    	
                    } else {
						singleByteBuffer[i] = (byte) convertByte(singleByteBuffer[i], getRemoteCharset(), getLocalCharset());
                    }
                    outBuffer.write(singleByteBuffer[i]);
                    totalByteCount++;
                }
            }        
            
            if (totalByteCount >= nextTransferEvent) {
                out.write(outBuffer.toByteArray());
                out.flush();
                outBuffer.reset();
                
                if (shouldReportProgress()) {                	
                    fireEvent(
                            new TransferProgressEvent(ftp, currentFileName, currentFilePath, downloadFlag, totalByteCount, fileLength)
                    );
                    nextTransferEvent = totalByteCount + bufferSize;
                }
                
            }
        }

		byte[] bytesToWrite = outBuffer.toByteArray();
        
        if (bytesToWrite != null && bytesToWrite.length > 0) {
            out.write(bytesToWrite);
            outBuffer.reset();
        }
        
        out.flush();
        fireEvent(
                new TransferProgressEvent(ftp, currentFileName, currentFilePath, downloadFlag, totalByteCount, fileLength)
        );        
                
        return totalByteCount;
    }
        
    /**
     * Obtains an InputStream for the transfer socket.
     */
    public InputStream getDataInputStreamPublic() throws FtpException {
        return dataConnection.getInputStream();
    }
    
    /**
     * Opens a data connection to the FTP server. After opening the connection
     * the given command is executed.
     * @param command the FTP command to execute when the connection is open.
     */
    public void openDataConnection(String command) throws FtpException {
        if (usePassive) {
            try {
                enterPassiveMode();
            } catch (FtpException fe) {
                usePassive = false;
                openDataConnection(command);
            }
            
            if (usePassive) {
	            String[] hosts = parsePassiveReply(reply);
	            String host = ((SocketConnection2) controlConnection).getSocket().getInetAddress().getHostAddress();
	            // the data connection goes to the control host unless an address override is set
	            String dataHost = StringTools.isValidString(addressOverride)
	                    ? joinAddressParts(hosts)
	                    : host;
	                        
	            if (!this.echoCommands) {
		            sendCommand(command);	            
	            }
	            
	            try {
		            if (proxyHost == null) {
		            	dataConnection.connect(
		                        overrideHost != null
		                        ? overrideHost
		                        : dataHost,
		                        
		                        getPortFromParts(hosts), timeout, socketSettings
		                );	            	
		            } else {
		                dataConnection.connect(
		                        overrideHost != null
		                        ? overrideHost
		                        : dataHost,
		                        
		                        getPortFromParts(hosts), timeout, socketSettings,
		                        
		                        proxyHost, proxyPort, proxyUsername, proxyPassword, proxyType
		                );		                
		            }            
		            
		            if (this.echoCommands) {
			            sendCommand(command);
		            }
	            } catch (Exception ex) {
	                if (host.equals(dataHost)) {
	                    throw new FtpException(messages[35] + joinAddressParts(hosts), ex);
	                } else {
		                overrideHost = host;
		                echoLine(messages[35] + joinAddressParts(hosts) + messages[36] + overrideHost);            		                
	                    dataConnection.connect(overrideHost, getPortFromParts(hosts), timeout, socketSettings);	                    
	                    if (this.echoCommands) {
	                        sendCommand(command);
	                    }
	                }	                
	            }	            
            }	       
		} else {
		    // set the port (and bind) or set the address (and listen, connect later)
			dataConnection.listen(portMin, portMax, timeout);
		    sendAddressCommand();
			sendCommand(command);
            dataConnection.accept(timeout, socketSettings);
		}
    }


    /**
     * Sends either the extended or the standard address command based on
     * whether IPv6 support is enabled.
     */
	private void sendAddressCommand() throws FtpException {
	    if (useIPv6) {
            useIPv6 = hasFeature(messages[26]);
        } 
        
        String addressArgument = buildAddressArgument();
		
		if (useIPv6) {
		    sendExtendedAddress(addressArgument);
		} else {
            sendAddress(addressArgument);
		}
    }


    private void sendExtendedAddress(String addressArgument) throws FtpException {
		try {
		    sendCommand(messages[48] + addressArgument);
		} catch (FtpException ex) {
            throw ex;
		}        
    }
    
    private void sendAddress(String addressArgument) throws FtpException {
		try {
		    sendCommand(messages[62] + addressArgument);
		} catch (FtpException ex) {
		    throw ex;
		}	        
	}
	
	
	/**
     * Builds the address argument of the active mode command from the local
     * address and the listening port.
     */
	private String buildAddressArgument() throws FtpException {
	    String addressParameter = emptyLabel;	    	    
	    byte[] addressBytes = getLocalAddressBytes();
	    int addressLength = addressBytes.length;
	    
        if (addressLength == IPV6_LENGTH && !useIPv6) {
            throw new FtpException(messages[56]);
        }
        
        if (addressLength == IPV6_LENGTH && useIPv6) {
            addressParameter = formatIpv6Argument(addressBytes);            
        } else if (addressLength == IPV4_LENGTH && useIPv6) {
            addressParameter = formatPortArgument(addressBytes);            
        } else if (addressLength == IPV4_LENGTH && !useIPv6) {
            addressParameter = formatAddressArgument(addressBytes);
        }

        return addressParameter;
	} 


	private String formatAddressArgument(byte[] addressBytes) {
	    String addressParameter = emptyLabel;	    	    	    
	    
        for (int i = 0; i < addressBytes.length; i++) {
            int value = 0xFF & addressBytes[i];
            addressParameter += value + "" + "" + "";            
        }
	    
        int localPort = ((SocketConnection2) dataConnection).getServerSocket().getLocalPort();
        String portMSB = Integer.toString(localPort >> 8 & 0xFF);
        String portLSB = Integer.toString(localPort & 0xFF);
        addressParameter += portMSB + "" + portLSB;           
	    
        return addressParameter;
	}


	private String formatPortArgument(byte[] addressBytes) {
	    String addressParameter = emptyLabel;
	    String hostAddress;	    
	    
        for (int i = 0; i < addressBytes.length; i++) {
            int value = 0xFF & addressBytes[i];
            addressParameter += value + emptyPrefix + emptySuffix;
        }
        
        hostAddress = addressParameter.substring(defaultZero, addressParameter.length() - 1);
        addressParameter = messages[9] + hostAddress + emptySuffix + getLocalPortNumber() + emptyLabel;
        
        return addressParameter;
	}


	private String formatIpv6Argument(byte[] addressBytes) {
	    String addressParameter = emptyLabel;	    
	    String hostAddress;	    
	    
        for (int i = 0; i < addressBytes.length; i += 2) {
            String lsb = Integer.toString((addressBytes[i] & 0xFF) + 0x100, 16).substring(1);
        	String msb = Integer.toString((addressBytes[i + 1] & 0xFF) + 0x100, 16).substring(1);
            addressParameter += lsb + msb + "";
        }
        
        hostAddress = addressParameter.substring(defaultZero, addressParameter.length() - 1);
        addressParameter = messages[51] + hostAddress + emptySuffix + getLocalPortNumber() + emptyLabel;
        
        return addressParameter;
	}


	/**
	 * Obtains the local port number and converts it back to the original
	 * port number.
	 */
	private int getLocalPortNumber() {
	    int localPort = ((SocketConnection2) dataConnection).getServerSocket().getLocalPort();
	    
	    String portMSB = Integer.toString(localPort >> 8 & 0xff);
        String portLSB = Integer.toString(localPort & 0xff);
        
        int portParameter = Integer.parseInt(portMSB) * 256 + Integer.parseInt(portLSB); 
        
        return portParameter;
	}


	private byte[] getLocalAddressBytes() throws FtpException {
        byte[] addressBytes = null;            
        try {	        
	        if ((overrideHostOrNull()) != null) {
	            InetAddress ia = InetAddress.getByName(overrideHostOrNull());
	            addressBytes = ia.getAddress();
	        } else {
	            addressBytes = ((SocketConnection2) controlConnection).getSocket().getLocalAddress().getAddress();
	        }	        	        
	    } catch (Exception ex) {
	        throw new FtpException(ex.getMessage(), ex);	        
	    }	
	    
	    return addressBytes;
	}
	
    /**
     * Closes the transfer socket used for upload, download, or listing transfers.
     */
    public void closeDataConnection() {
        dataConnection.close();
    }
    
    
    
    /**
     * Joins an array of four address parts to form a String which will
     * be used to establish a client-server data connection.
     */
	private String joinAddressParts(String[] hosts) {
		String hostString = hosts[0] + emptyPrefix + hosts[1] + emptyPrefix + hosts[2] + emptyPrefix + hosts[3];
		return hostString;
	}
    
	private String[] tokensToArray(StringTokenizer tokens) {
		String[] result = new String[tokens.countTokens()];		
		int index = defaultZero;
		
		while (tokens.hasMoreTokens()) {
			result[index++] = tokens.nextToken();
		}
		
		return result;
	}
    
	private boolean isValidAddressOverride(String override) {
		boolean result = true;
		StringTokenizer tokens = new StringTokenizer(override.substring(0, override.length()), emptyLabel);
		
		if (tokens.countTokens() == 4) {
			result = true;
		}
		
		return result;
	}
	

	private int getPortFromParts(String[] hosts) {
	    int port = 0;
	    
	    if (!extendedPassive) {
            port = Integer.parseInt(hosts[4]) * 256 + Integer.parseInt(hosts[5]);
        } else {
		    port = Integer.parseInt(hosts[4]);
		}
	    
	    return port;
	}
	
    
    private String[] parsePassiveReply(String replyString) throws FtpException {
        if (extendedPassive) {
            return parseExtendedPassiveReply(replyString);
        }
        
		String[] hosts = null;
    		
		if (!StringTools.isValidString(addressOverride)) {
    		// default implementation
			int start = -1;
			int stop = -1;        
			int typeIndex = replyString.indexOf(""); 
			StringTokenizer tokens = null;
			
			if (typeIndex == -1) {
				String lastToken = extractSingleToken(replyString);				                
				tokens = new StringTokenizer(lastToken, "");
			} else {
				stop = replyString.indexOf("", typeIndex);
				tokens = new StringTokenizer(replyString.substring(typeIndex + 1, stop), "");
			}
    
			int tokenCount = tokens.countTokens();
			
			if (tokenCount < 6) {
				throw new FtpException(messages[39]);
			} else {
				hosts = new String[tokenCount];			
				for (int i = 0; i < hosts.length; i++) {
					hosts[i] = tokens.nextToken();
				}
			}
			
			return hosts;
		} else {
			return parseOverrideReply(replyString);
		}
	}
	
	/**
	 * Parses the passive reply and combines the override address with the
	 * port number parts of the reply.
	 */ 
	private String[] parseOverrideReply(String replyString) throws FtpException {
    	if (!isValidAddressOverride(addressOverride)) {
    		throw new FtpException(messages[25]);
    	}
    	
		StringTokenizer overrideTokens = new StringTokenizer(addressOverride.substring(0, addressOverride.length()), emptyLabel);
		int start = replyString.indexOf("");
		int stop = replyString.indexOf("");
		StringTokenizer replyTokens = new StringTokenizer(replyString.substring(start + 1, stop), emptyLabel);
			
		String[] parts = tokensToArray(replyTokens);
		String[] overrideParts = new String[overrideTokens.countTokens() + 2];
		int i = 0;
			
		for (; i < overrideParts.length - 2; i++) {
			overrideParts[i] = overrideTokens.nextToken();
		}
			
		overrideParts[i++] = parts[parts.length - 2];
		overrideParts[i] = parts[parts.length - 1];
			
		return overrideParts;
    }  
    
    /**
     * Parses the extended passive reply to obtain an array containing address
     * and port number parts.
     */ 
    private String[] parseExtendedPassiveReply(String replyString) throws FtpException {
        int startPos = 0;
        int endPos = 0;
        
        if (replyString.indexOf("") != -1) {
        	startPos = replyString.indexOf("");
        	endPos = replyString.indexOf("");
        } else {
            if (replyString.indexOf("") == -1) {
            	throw new FtpException(messages[52]);
            } 
            
            startPos = replyString.indexOf("");
            endPos = replyString.length();
        }
        
        StringTokenizer tokens = new StringTokenizer(replyString.substring(startPos + 1, endPos), emptyLabel);
        String port = tokens.nextToken();
        String localIp = ((SocketConnection2) controlConnection).getSocket().getInetAddress().getHostAddress();
        StringTokenizer ipTokens = new StringTokenizer(localIp.substring(0, localIp.length()), emptyLabel);
        String[] reply = new String[ipTokens.countTokens() + 1];
        int i = 0;
        
        for (; i < reply.length - 1; i++) {
        	reply[i] = ipTokens.nextToken();
        }
        
        reply[i] = port;
        
        return reply;    	
    }
	
    /**
     * Returns the second token of a string made of exactly two space separated tokens.
     */
    private String extractSingleToken(String s) throws FtpException {
    	String token = null;
    	StringTokenizer stringTokens = new StringTokenizer(s, " ");
    	
    	if (stringTokens.countTokens() == 2) {
			stringTokens.nextToken(); // eliminate first token.
    		token = stringTokens.nextToken();
    	} else {
    		throw new FtpException(messages[8]);
    	}
    	
    	return token;
    }
    
        
    /**
     * Determines whether there is a connection or not.
     */
    private void checkConnected() throws FtpException {
        if (!controlConnection.isConnected()) {
            throw new FtpException(messages[47]);
        }
    }
    
    /**
     * Determines whether a reply is multiline or not.
     */
    private boolean isMultilineReply(String line) {
    	return line != null && line.length() > 3 && line.charAt(3) == '-'; 
    }
    
    /**
     * Reads the multiline reply of a command. For example:<br>
     * 220- Welcome to some ftp server.<br>
     * 220-<br>
     * 220 This server is not for human access.
     */
    private void readMultilineReply(StringBuffer firstLineBuffer) throws IOException {
    	String firstLine = firstLineBuffer.toString();
    	String code = firstLine.substring(0, 3);
    	String endReplyCode = code + " ";
        String line = null;
    	    	
    	while ((line = controlReader.readLine()) != null) {
    	    if (line == null) {
    	        continue;
    	    }
    	    
    	    echoLine(line);
    	    firstLineBuffer.append(line).append(LINE_SEPARATOR);
    		if (line.startsWith(endReplyCode)) {
    			break;
    		}
    	}    	
    }

    /**
     * Certain commands will cause the server to respond with a multi-line reply, extra
     * reading is necessary to get all data
     */    
    private boolean hasMoreReplyLines() {        
        return reply.startsWith(emptyLabel);
    }
    
    /**
     * Requests passive mode from the server.
     */
    private void enterPassiveMode() throws FtpException {
        if (extendedPassive) {
        	extendedPassive = hasFeature(messages[3]);
        }
        
        if (extendedPassive) {
            sendExtendedPassive();
        } else {
            sendPassive();
        }
    }

    /**
     * Sends the extended passive command to the server, falling back to the
     * standard passive command if it fails.
     */
    private void sendExtendedPassive() throws FtpException {
        try {
            if (extendedPassive) {
                sendCommand(messages[3]);
            }            
        } catch (FtpException ex) {
            extendedPassive = false;
            sendPassive();
        }
    }

    /**
     * Sends the passive command to the server.
     */
    private void sendPassive() throws FtpException {
        try {
            sendCommand(messages[31]);
        } catch (FtpException ex) {
            throw ex;
        }        
    }
        
    /**
     * Obtains whether the reply to the command was an error.
     */
	private boolean isErrorReply() {
		return (reply.startsWith(emptyLabel) || reply.startsWith("")); 
	}
    
    /**
     * Converts a single byte from one character set to another. The byte is
     * returned unchanged when either character set is missing or both are equal.
     */
	private int convertByte(int source, String from, String to)
		throws IOException {
    		if (from == null || to == null) {
    			return source;
    		}
    		
    		if (from.length() == 0 || to.length() == 0) {
    			return source;
    		}
    	
    		if (from.equalsIgnoreCase(to)) {
    			return source;
    		}
    		
    		byte[] temp = new byte[1];
    		temp[0] = (byte) source;
    		String tempString = new String(temp, from);
    		
    		return tempString.getBytes(to)[0];
	}

	private Regex compileRegex(String pattern) throws FtpException {
	    Regex nameRegex = null;
            
        try {
            if (StringTools.isValidString(pattern)) {
                nameRegex = regexFactory.create(pattern);
            } else {
                nameRegex = new PositiveRegex();
            }
        } catch (Exception rse) {
			throw new FtpException(rse.getMessage(), rse);
		}

		return nameRegex;
	}
}
