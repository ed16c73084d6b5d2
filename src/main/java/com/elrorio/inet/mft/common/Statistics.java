package com.elrorio.inet.mft.common;

import java.util.Date;

/**
 * Activity counters of a domain since it started: sessions, logins, files and bytes moved, and the state of its
 * transfer quotas (null where no quota is set).
 */
public class Statistics {

    private Date startDate;
    private Date stopDate;
    private int currentSessions;
    private int totalSessions;
    private int currentUsers;
    private int totalLogins;
    private long bytesUploaded;
    private long filesUploaded;
    private long bytesDownloaded;
    private long filesDownloaded;
    private long filesDeleted;
    private Long uploadsQuota;
    private Long currentUploads;
    private Long downloadsQuota;
    private Long currentDownloads;
    private Long transfersQuota;
    private Long currentTransfers;

    public Statistics() {
        startDate = new Date();
    }

    public Statistics(Statistics that) {
        startDate = that.startDate;
        stopDate = that.stopDate;
        currentSessions = that.currentSessions;
        totalSessions = that.totalSessions;
        currentUsers = that.currentUsers;
        totalLogins = that.totalLogins;
        bytesUploaded = that.bytesUploaded;
        filesUploaded = that.filesUploaded;
        bytesDownloaded = that.bytesDownloaded;
        filesDownloaded = that.filesDownloaded;
        filesDeleted = that.filesDeleted;
        uploadsQuota = that.uploadsQuota;
        currentUploads = that.currentUploads;
        downloadsQuota = that.downloadsQuota;
        currentDownloads = that.currentDownloads;
        transfersQuota = that.transfersQuota;
        currentTransfers = that.currentTransfers;
    }

    public synchronized void stop() {
        stopDate = new Date();
    }

    public synchronized void sessionStarted() {
        currentSessions++;
        totalSessions++;
    }

    public synchronized void sessionClosed() {
        if (currentSessions > 0) {
            currentSessions--;
        }
    }

    public synchronized void userLogin(String username) {
        currentUsers++;
        totalLogins++;
    }

    public synchronized void userLogout(String username) {
        if (currentUsers > 0) {
            currentUsers--;
        }
    }

    public synchronized void fileUploaded(long bytes) {
        filesUploaded++;
        bytesUploaded += bytes;
    }

    public synchronized void fileDownloaded(long bytes) {
        filesDownloaded++;
        bytesDownloaded += bytes;
    }

    public synchronized void fileDeleted() {
        filesDeleted++;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getStopDate() {
        return stopDate;
    }

    public void setStopDate(Date stopDate) {
        this.stopDate = stopDate;
    }

    public int getCurrentSessions() {
        return currentSessions;
    }

    public void setCurrentSessions(int currentSessions) {
        this.currentSessions = currentSessions;
    }

    public int getTotalSessions() {
        return totalSessions;
    }

    public void setTotalSessions(int totalSessions) {
        this.totalSessions = totalSessions;
    }

    public int getCurrentUsers() {
        return currentUsers;
    }

    public void setCurrentUsers(int currentUsers) {
        this.currentUsers = currentUsers;
    }

    public int getTotalLogins() {
        return totalLogins;
    }

    public void setTotalLogins(int totalLogins) {
        this.totalLogins = totalLogins;
    }

    public long getBytesUploaded() {
        return bytesUploaded;
    }

    public void setBytesUploaded(long bytesUploaded) {
        this.bytesUploaded = bytesUploaded;
    }

    public long getFilesUploaded() {
        return filesUploaded;
    }

    public void setFilesUploaded(long filesUploaded) {
        this.filesUploaded = filesUploaded;
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public void setBytesDownloaded(long bytesDownloaded) {
        this.bytesDownloaded = bytesDownloaded;
    }

    public long getFilesDownloaded() {
        return filesDownloaded;
    }

    public void setFilesDownloaded(long filesDownloaded) {
        this.filesDownloaded = filesDownloaded;
    }

    public long getFilesDeleted() {
        return filesDeleted;
    }

    public void setFilesDeleted(long filesDeleted) {
        this.filesDeleted = filesDeleted;
    }

    public Long getUploadsQuota() {
        return uploadsQuota;
    }

    public void setUploadsQuota(Long uploadsQuota) {
        this.uploadsQuota = uploadsQuota;
    }

    public Long getCurrentUploads() {
        return currentUploads;
    }

    public void setCurrentUploads(Long currentUploads) {
        this.currentUploads = currentUploads;
    }

    public Long getDownloadsQuota() {
        return downloadsQuota;
    }

    public void setDownloadsQuota(Long downloadsQuota) {
        this.downloadsQuota = downloadsQuota;
    }

    public Long getCurrentDownloads() {
        return currentDownloads;
    }

    public void setCurrentDownloads(Long currentDownloads) {
        this.currentDownloads = currentDownloads;
    }

    public Long getTransfersQuota() {
        return transfersQuota;
    }

    public void setTransfersQuota(Long transfersQuota) {
        this.transfersQuota = transfersQuota;
    }

    public Long getCurrentTransfers() {
        return currentTransfers;
    }

    public void setCurrentTransfers(Long currentTransfers) {
        this.currentTransfers = currentTransfers;
    }

}
