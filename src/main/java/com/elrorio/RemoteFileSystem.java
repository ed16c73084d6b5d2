package com.elrorio;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;

/**
 * Represents the public interface for interacting with a remote file system.
 * <p/>
 * Allows the caller to retrieve files, list directories, retrieve metadata, and perform
 * file transfers.
 *
 */
public interface RemoteFileSystem {
    /** File type: regular file. */
    static final int TYPE_FILE = 0;
    static final int TYPE_DIRECTORY = 1;
    static final int TYPE_LINK = 2;
    static final String CURRENT_DIR = ".";
    static final String PARENT_DIR = "..";

    /**
     * Connects to the remote file system.
     *
     * @throws FileTransferException if a connection error occurs
     */
    void connect() throws FileTransferException;

    /**
     * Changes the current remote directory.
     *
     * @param remoteDir the remote directory to change to
     * @throws FileTransferException if the directory cannot be accessed
     */
    void changeDirectory(String remoteDir) throws FileTransferException;

    /**
     * Changes the current remote directory, optionally creating it if it does not exist.
     *
     * @param remoteDir the remote directory to change to
     * @param create whether to create the directory if it does not exist
     * @throws FileTransferException if the directory cannot be accessed
     */
    void changeDirectoryOrCreate(String remoteDir, boolean create) throws FileTransferException;

    /**
     * Creates the specified directory on the remote system.
     *
     * @param remoteDir the directory to create
     * @throws FileTransferException if creation fails
     */
    void makeDirectory(String remoteDir) throws FileTransferException;

    /**
     * Disconnects from the remote file system.
     *
     * @throws FileTransferException if disconnection fails
     */
    void disconnect() throws FileTransferException;

    /**
     * Downloads a remote file to the given output stream.
     *
     * @param out the output stream to write data to
     * @param remoteFileToDownload the remote file to download
     * @throws FileTransferException if download fails
     */
    void downloadTo(OutputStream out, String remoteFileToDownload) throws FileTransferException;

    /**
     * Resolves a local file reference for the given remote file.
     *
     * @param remoteFile the remote file
     * @return the corresponding local file
     */
    File resolveLocalFile(String remoteFile) throws FileTransferException;

    /**
     * Resolves a file reference for the given directory and file name.
     *
     * @param localDirectory the local directory
     * @param remoteFile     the remote file
     * @return the corresponding local file
     */
    File resolveFile(String localDirectory, String remoteFile) throws FileTransferException;

    /**
     * Deletes the specified remote file.
     *
     * @param remoteFile the remote file to delete
     * @throws FileTransferException if deletion fails
     */
    void deleteFile(String remoteFile) throws FileTransferException;

    /**
     * Sets permissions on the specified remote file or directory.
     *
     * @param remotePath  the remote path
     * @param permissions the permissions to set
     * @param recursive   whether to apply recursively
     * @throws FileTransferException if setting permissions fails
     */
    void setPermissions(String remotePath, int permissions, boolean recursive) throws FileTransferException;

    /**
     * Returns true if the client is currently connected to the remote file system.
     */
    boolean isConnected();

    /**
     * Returns the current log stream.
     */
    PrintStream getLog();

    /**
     * Returns the current remote directory.
     */
    String getCurrentDirectory() throws FileTransferException;

    /**
     * Lists the files in the current remote directory.
     *
     * @return an enumeration of remote files
     */
    Enumeration listFiles() throws FileTransferException;

    /**
     * Lists the files in the specified remote directory.
     *
     * @param remoteDir the remote directory
     * @return an enumeration of remote files
     */
    Enumeration listFilesIn(String remoteDir) throws FileTransferException;

    /**
     * Returns the remote server type.
     */
    String getServerType() throws FileTransferException;

    /**
     * Returns the checksum for the specified file.
     *
     * @param filename the file name
     * @return the checksum
     */
    String getFileChecksum(String filename) throws FileTransferException;

    /**
     * Returns the size of the specified file in bytes.
     *
     * @param remoteFileName the file name
     * @return the file size in bytes
     */
    long getFileSizeBytes(String remoteFileName) throws FileTransferException;

    /**
     * Returns the last modified date of the specified file.
     *
     * @param remoteFileName the file name
     * @return the last modified date
     */
    Date getModifiedDate(String remoteFileName) throws FileTransferException;

    /**
     * Sets the last modified date of the specified file.
     * 
     * @param remoteFileName the file name
     * @param modifiedDate   the date to set
     */
    void setModifiedDate(String remoteFileName, Date modifiedDate) throws FileTransferException;

    /**
     * Returns the remote host name.
     *
     * @return the host name
     */
    String getHostName();

    /**
     * Returns the local working directory.
     *
     * @return the local directory
     */
    File getLocalDirectory();

    /**
     * Lists the root directories of the remote file system.
     *
     * @return an enumeration of roots
     */
    Enumeration listRoots();

    /**
     * Returns the timeout.
     *
     * @return the timeout
     */
    int getTimeout();

    /**
     * Lists directories in the current remote directory.
     *
     * @return an enumeration of directories
     */
    Enumeration listDirectories() throws FileTransferException;

    /**
     * Lists files in the current remote directory matching the specified pattern.
     *
     * @param filter the file filter
     * @return an enumeration of matching remote files
     */
    Enumeration listFilesMatching(String filter) throws FileTransferException;

    /**
     * Returns true if ASCII mode is enabled for data transfers.
     *
     * @return true if ASCII mode is enabled
     */
    boolean isAscii();

    /**
     * Returns the remote system character encoding.
     *
     * @return the remote encoding
     */
    String getEncoding();

    /**
     * Returns the remote port.
     *
     * @return the remote port
     */
    int getPort();

    /**
     * Returns the number of times to retry a failed operation.
     *
     * @return the retry count
     */
    int getRetries();

    /**
     * Returns the login user name.
     *
     * @return the username
     */
    String getUserName();

    /**
     * Sets the remote system character encoding.
     *
     * @param charset the charset for the remote system
     */
    void setRemoteCharset(String charset);

    /**
     * Returns the login password.
     *
     * @return the password
     */
    String getPassword();

    /**
     * Resets the client.
     */
    void reset();

    /**
     * Returns true if the client is in passive mode.
     *
     * @return true if in passive mode
     */
    boolean isPassiveMode();

    /**
     * Returns true if the client is using secure mode.
     *
     * @return true if secure mode
     */
    boolean isSecureMode();

    /**
     * Removes the specified directory on the remote system.
     *
     * @param directoryName the name of the directory to remove
     */
    void removeDirectory(String directoryName) throws FileTransferException;

    /**
     * Creates a symbolic link on the remote system.
     *
     * @param linkName the name of the symbolic link
     */
    void createSymlink(String linkName) throws FileTransferException;

    /**
     * Resolves a remote file by name.
     *
     * @param fileName the name of the file to resolve
     * @return the resolved file
     */
    File resolveRemoteFile(String fileName);

    /**
     * Removes the specified file on the remote system.
     *
     * @param fileName the name of the file to remove
     */
    void removeFile(String fileName) throws FileTransferException;

    /**
     * Deletes all files in the given enumeration.
     *
     * @param files the files to delete
     */
    void deleteAll(Enumeration files) throws FileTransferException;

    /**
     * Changes the permissions of the specified remote file.
     *
     * @param remoteFileName the name of the remote file
     */
    void changePermissions(String remoteFileName) throws FileTransferException;

    /**
     * Copies all files in the given enumeration.
     *
     * @param files the files to copy
     */
    void copyAll(Enumeration files) throws FileTransferException;

    /**
     * Moves a file on the remote system.
     *
     * @param remoteFileName the name of the remote file to move
     */
    void moveFile(String remoteFileName) throws FileTransferException;

    /**
     * Renames a file on the remote system.
     *
     * @param oldFile the current name of the file
     * @param newFile the new name for the file
     */
    void renameFile(String oldFile, String newFile) throws FileTransferException;

    /**
     * Flushes pending data.
     */
    void flush();

    /**
     * Sets the remote file size for the specified upload file.
     *
     * @param uploadFile the file to upload
     * @param fileSize   the size to set for the remote file
     */
    void setFileSize(String uploadFile, long fileSize) throws FileTransferException;

    /**
     * Sets the remote file size for the specified upload file and remote file.
     *
     * @param uploadFile     the file to upload
     * @param remoteFileName the name of the remote file
     * @param fileSize       the size to set for the remote file
     */
    void setFileSizeAt(String uploadFile, String remoteFileName, long fileSize) throws FileTransferException;

    /**
     * Sets the last modified time of the specified file.
     *
     * @param targetFile the file whose last modified time will be set
     * @param lastModifiedMillis the last modified time in milliseconds
     */
    void setLastModified(File targetFile, long lastModifiedMillis) throws FileTransferException;

    /**
     * Truncates the specified remote file to the given size.
     *
     * @param remoteFileName the name of the remote file
     * @param targetSize     the size to truncate the file to
     */
    void truncateFile(String remoteFileName, long targetSize) throws FileTransferException;

    /**
     * Quits the current session.
     */
    void quit() throws FileTransferException;

    /**
     * Enables or disables binary transfer mode.
     *
     * @param binaryMode true to enable binary mode; false for ASCII mode
     */
    void setBinary(boolean binaryMode) throws FileTransferException;

    /**
     * Sends a no-op command to the server.
     */
    void noop() throws FileTransferException;

    /**
     * Sets passive mode.
     *
     * @param passiveMode true to enable passive mode
     */
    void setPassiveMode(boolean passiveMode);

    /**
     * Sets the log stream.
     *
     * @param log the log stream to set
     */
    void setLogStream(PrintStream log);

    /**
     * Changes the owner of a file.
     *
     * @param newOwner the new owner of the file
     */
    void changeOwner(String newOwner) throws FileTransferException;

    /**
     * Aborts the current transfer operation.
     */
    void abort() throws FileTransferException;

    /**
     * Sets the local encoding for data transfers.
     *
     * @param localEncoding the encoding to use
     */
    void setLocalEncoding(String localEncoding);

    /**
     * Uploads the specified file to the remote system.
     *
     * @param fileToUpload the file to upload
     */
    void uploadFile(File fileToUpload);

    /**
     * Enables or disables secure mode for data transfers.
     *
     * @param secureMode true to enable secure mode; false otherwise
     */
    void setSecureMode(boolean secureMode);

    /**
     * Sets the server type.
     *
     * @param serverType the server type
     */
    void setServerType(String serverType);

    /**
     * Sets the port.
     *
     * @param port the port to use
     */
    void setPort(int port);

    /**
     * Sets the number of retries for a failed file transfer operation.
     *
     * @param numRetries the number to retry operations
     */
    void setRetries(int numRetries);

    /**
     * Sets the proxy host.
     *
     * @param proxyHost the host name of the proxy server
     */
    void setProxyHost(String proxyHost);

    /**
     * Writes bytes to the specified remote file.
     *
     * @param bytes the bytes to write
     * @param remoteFileName the name of the remote file
     */
    void writeBytes(byte[] bytes, String remoteFileName) throws FileTransferException;

    /**
     * Writes bytes to the specified remote file, optionally appending.
     *
     * @param bytes the bytes to write
     * @param remoteFileName the name of the remote file
     * @param append whether to append to the file
     */
    void writeBytesAppend(byte[] bytes, String remoteFileName, boolean append) throws FileTransferException;

    /**
     * Downloads the specified file from the remote system.
     *
     * @param remoteFileToDownload the file to download
     */
    void downloadFile(File remoteFileToDownload) throws FileTransferException;

    /**
     * Uploads the specified file to the remote system with an option.
     *
     * @param fileToUpload the file to upload
     * @param option the upload option
     */
    void uploadFileOption(File fileToUpload, boolean option) throws FileTransferException;

    /**
     * Uploads the specified file to a specific remote path.
     *
     * @param remotePath the remote path
     * @param fileToUpload the file to upload
     */
    void uploadTo(String remotePath, File fileToUpload) throws FileTransferException;

    /**
     * Uploads the specified file to the remote system with a specified name.
     *
     * @param fileToUpload the file to upload
     * @param remoteFileName the name of the remote file
     */
    void uploadAs(File fileToUpload, String remoteFileName) throws FileTransferException;

    /**
     * Uploads the specified file to the remote system with a specified name, optionally appending.
     *
     * @param fileToUpload the file to upload
     * @param remoteFileName the name of the remote file
     * @param append whether to append to the remote file
     */
    void uploadAsAppend(File fileToUpload, String remoteFileName, boolean append) throws FileTransferException;

    /**
     * Sets the login password.
     *
     * @param password the password to set
     */
    void setPassword(String password) throws FileTransferException;

    /**
     * Creates a directory on the remote system with the specified name.
     *
     * @param directoryName the name of the directory to create
     * @param recursive whether to create parent directories recursively
     */
    void createDirectory(String directoryName, boolean recursive) throws FileTransferException;

    /**
     * Copies the specified file.
     *
     * @param sourceFile the file to copy
     * @param destinationFile the destination file
     */
    void copyFile(String sourceFile, String destinationFile) throws FileTransferException;

    /**
     * Appends data to the specified remote file.
     *
     * @param append the data to append
     * @param remoteFileName the name of the remote file
     * @param isText whether the data is text
     */
    void appendFile(String append, String remoteFileName, boolean isText) throws FileTransferException;

    /**
     * Gets a server message for the specified argument.
     *
     * @param serverMessage the server message argument
     */
    String getServerMessage(String serverMessage) throws FileTransferException;

    /**
     * Computes the checksum for the specified file.
     *
     * @param fileName the file to compute the checksum for
     */
    String computeChecksum(File fileName) throws FileTransferException;

    /**
     * Reads from the specified input stream.
     *
     * @param stream the input stream to read from
     * @param fileName the name of the file
     */
    String readStream(InputStream stream, String fileName) throws FileTransferException;

    /**
     * Deletes the specified local file.
     *
     * @param fileToDelete the file to delete
     */
    void deleteLocalFile(File fileToDelete) throws FileTransferException;

    /**
     * Downloads the specified file from the remote system to a specified local path.
     *
     * @param remoteFile the file to download
     * @param localPath the path to save the file
     */
    void downloadAs(File remoteFile, String localPath) throws FileTransferException;

    /**
     * Uploads the specified file to the remote system with options.
     *
     * @param fileToUpload the file to upload
     * @param option the upload option
     * @param append whether to append to the remote file
     * @param remotePath the remote path
     */
    void uploadWithOptions(File fileToUpload, int option, boolean append, String remotePath) throws FileTransferException;

    /**
     * Adds a remote event listener.
     *
     * @param listener the listener to add
     */
    void addEventListener(RemoteEventListener listener);

    /**
     * Sets the transfer mode for data transfers.
     *
     * @param mode the transfer mode to set
     */
    void setTransferMode(int mode);

    /**
     * Gets the status of the remote file system.
     */
    int getStatus();

    /**
     * Removes a remote event listener.
     *
     * @param listener the listener to remove
     */
    void removeEventListener(RemoteEventListener listener);

    /**
     * Sets a status value.
     *
     * @param name the status name
     * @param status the status to set
     */
    void setStatus(String name, int status);

    /**
     * Copies a file from a remote host to a local file.
     *
     * @param remoteHost the remote host to copy from
     * @param localFile the local file to copy to
     */
    void copyFileTo(String remoteHost, String localFile);

    /**
     * Sets the charset for data transfers.
     *
     * @param charset the charset to set
     */
    void setCharset(String charset);

    /**
     * Closes the connection to the remote file system.
     */
    void close();

    /**
     * Opens an input stream for the specified remote file at the given offset.
     *
     * @param remoteFileName the name of the remote file
     * @param offset the offset to start reading from
     */
    InputStream openInputStream(String remoteFileName, long offset) throws FileTransferException;

    /**
     * Gets the handle of the remote file system.
     */
    Object getHandle();

    /**
     * Opens an output stream for the specified remote file at the given offset, optionally appending.
     *
     * @param remoteFileName the name of the remote file
     * @param offset the offset to start writing to
     * @param append whether to append to the file
     */
    OutputStream openOutputStream(String remoteFileName, long offset, boolean append) throws FileTransferException;
}
