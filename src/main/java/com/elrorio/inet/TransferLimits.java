package com.elrorio.inet;

import com.elrorio.inet.vfs.VfsFile;

/**
 * The transfer limits of a session: how many files it may upload and download,
 * and how large a file it may upload or download. A null limit is no limit.
 * The checks throw {@link ProtocolException} when a limit is passed.
 */
public class TransferLimits {

    private final Integer maxUploads;
    private final Integer maxDownloads;
    private final Long maxUploadSize;
    private final Long maxDownloadSize;

    public TransferLimits(Integer maxUploads, Integer maxDownloads, Long maxUploadSize, Long maxDownloadSize) {
        this.maxUploads = maxUploads;
        this.maxDownloads = maxDownloads;
        this.maxUploadSize = maxUploadSize;
        this.maxDownloadSize = maxDownloadSize;
    }

    /**
     * @param file  the file to download
     * @param count the number of files the session has downloaded so far
     */
    public void checkDownload(VfsFile file, int count) throws ProtocolException {
        if ((maxDownloads != null) && (count >= maxDownloads.intValue())) {
            throw new ProtocolException();
        }
        checkDownloadBytes(file.getLength());
    }

    /**
     * @param directory the file or directory to upload to
     * @param count     the number of files the session has uploaded so far
     */
    public void checkUpload(VfsFile directory, int count) throws ProtocolException {
        if ((maxUploads != null) && (count >= maxUploads.intValue())) {
            throw new ProtocolException();
        }
    }

    public void checkLimits(VfsFile directory, int count) throws ProtocolException {
        checkUpload(directory, count);
    }

    public void checkDownloadBytes(long bytes) throws ProtocolException {
        if ((maxDownloadSize != null) && (bytes > maxDownloadSize.longValue())) {
            throw new ProtocolException();
        }
    }

    public void checkUploadBytes(long bytes) throws ProtocolException {
        if ((maxUploadSize != null) && (bytes > maxUploadSize.longValue())) {
            throw new ProtocolException();
        }
    }
}
