package com.elrorio.inet.vfs;

/**
 * The operations a virtual file grants: file downloading, uploading, deletion, appending, listing and renaming,
 * and directory listing, making, deletion and browsing of subdirectories.
 */
public class AccessPermissions {

    private boolean fileDownloadingAllowed;
    private boolean fileUploadingAllowed;
    private boolean fileDeletionAllowed;
    private boolean fileAppendingAllowed;
    private boolean fileListingAllowed;
    private boolean fileRenamingAllowed;
    private boolean directoriesListingAllowed;
    private boolean directoryMakingAllowed;
    private boolean directoryDeletionAllowed;
    private boolean subdirectoriesBrowsingAllowed;

    /**
     * Constructs permissions that grant every operation.
     */
    public AccessPermissions() {
        this(true, true, true, true, true, true, true, true, true, true);
    }

    public AccessPermissions(boolean fileDownloadingAllowed,
                             boolean fileUploadingAllowed,
                             boolean fileDeletionAllowed,
                             boolean fileAppendingAllowed,
                             boolean fileListingAllowed,
                             boolean fileRenamingAllowed,
                             boolean directoriesListingAllowed,
                             boolean directoryMakingAllowed,
                             boolean directoryDeletionAllowed,
                             boolean subdirectoriesBrowsingAllowed) {
        this.fileDownloadingAllowed = fileDownloadingAllowed;
        this.fileUploadingAllowed = fileUploadingAllowed;
        this.fileDeletionAllowed = fileDeletionAllowed;
        this.fileAppendingAllowed = fileAppendingAllowed;
        this.fileListingAllowed = fileListingAllowed;
        this.fileRenamingAllowed = fileRenamingAllowed;
        this.directoriesListingAllowed = directoriesListingAllowed;
        this.directoryMakingAllowed = directoryMakingAllowed;
        this.directoryDeletionAllowed = directoryDeletionAllowed;
        this.subdirectoriesBrowsingAllowed = subdirectoriesBrowsingAllowed;
    }

    public AccessPermissions(AccessPermissions that) {
        fileDownloadingAllowed = that.fileDownloadingAllowed;
        fileUploadingAllowed = that.fileUploadingAllowed;
        fileDeletionAllowed = that.fileDeletionAllowed;
        fileAppendingAllowed = that.fileAppendingAllowed;
        fileListingAllowed = that.fileListingAllowed;
        fileRenamingAllowed = that.fileRenamingAllowed;
        directoriesListingAllowed = that.directoriesListingAllowed;
        directoryMakingAllowed = that.directoryMakingAllowed;
        directoryDeletionAllowed = that.directoryDeletionAllowed;
        subdirectoriesBrowsingAllowed = that.subdirectoriesBrowsingAllowed;
    }

    public boolean isFileDownloadingAllowed() {
        return fileDownloadingAllowed;
    }

    public void setFileDownloadingAllowed(boolean fileDownloadingAllowed) {
        this.fileDownloadingAllowed = fileDownloadingAllowed;
    }

    public boolean isFileUploadingAllowed() {
        return fileUploadingAllowed;
    }

    public void setFileUploadingAllowed(boolean fileUploadingAllowed) {
        this.fileUploadingAllowed = fileUploadingAllowed;
    }

    public boolean isFileDeletionAllowed() {
        return fileDeletionAllowed;
    }

    public void setFileDeletionAllowed(boolean fileDeletionAllowed) {
        this.fileDeletionAllowed = fileDeletionAllowed;
    }

    public boolean isFileAppendingAllowed() {
        return fileAppendingAllowed;
    }

    public void setFileAppendingAllowed(boolean fileAppendingAllowed) {
        this.fileAppendingAllowed = fileAppendingAllowed;
    }

    public boolean isFileListingAllowed() {
        return fileListingAllowed;
    }

    public void setFileListingAllowed(boolean fileListingAllowed) {
        this.fileListingAllowed = fileListingAllowed;
    }

    public boolean isFileRenamingAllowed() {
        return fileRenamingAllowed;
    }

    public void setFileRenamingAllowed(boolean fileRenamingAllowed) {
        this.fileRenamingAllowed = fileRenamingAllowed;
    }

    public boolean isDirectoriesListingAllowed() {
        return directoriesListingAllowed;
    }

    public void setDirectoriesListingAllowed(boolean directoriesListingAllowed) {
        this.directoriesListingAllowed = directoriesListingAllowed;
    }

    public boolean isDirectoryMakingAllowed() {
        return directoryMakingAllowed;
    }

    public void setDirectoryMakingAllowed(boolean directoryMakingAllowed) {
        this.directoryMakingAllowed = directoryMakingAllowed;
    }

    public boolean isDirectoryDeletionAllowed() {
        return directoryDeletionAllowed;
    }

    public void setDirectoryDeletionAllowed(boolean directoryDeletionAllowed) {
        this.directoryDeletionAllowed = directoryDeletionAllowed;
    }

    public boolean isSubdirectoriesBrowsingAllowed() {
        return subdirectoriesBrowsingAllowed;
    }

    public void setSubdirectoriesBrowsingAllowed(boolean subdirectoriesBrowsingAllowed) {
        this.subdirectoriesBrowsingAllowed = subdirectoriesBrowsingAllowed;
    }

    public boolean equals(Object that) {
        if (this == that) return true;
        if (that == null || !getClass().equals(that.getClass())) return false;

        AccessPermissions permissions = (AccessPermissions)that;
        return fileDownloadingAllowed == permissions.fileDownloadingAllowed
            && fileUploadingAllowed == permissions.fileUploadingAllowed
            && fileDeletionAllowed == permissions.fileDeletionAllowed
            && fileAppendingAllowed == permissions.fileAppendingAllowed
            && fileListingAllowed == permissions.fileListingAllowed
            && fileRenamingAllowed == permissions.fileRenamingAllowed
            && directoriesListingAllowed == permissions.directoriesListingAllowed
            && directoryMakingAllowed == permissions.directoryMakingAllowed
            && directoryDeletionAllowed == permissions.directoryDeletionAllowed
            && subdirectoriesBrowsingAllowed == permissions.subdirectoriesBrowsingAllowed;
    }

    public int hashCode() {
        int result = 0;
        result = (result << 1) | (fileDownloadingAllowed ? 1 : 0);
        result = (result << 1) | (fileUploadingAllowed ? 1 : 0);
        result = (result << 1) | (fileDeletionAllowed ? 1 : 0);
        result = (result << 1) | (fileAppendingAllowed ? 1 : 0);
        result = (result << 1) | (fileListingAllowed ? 1 : 0);
        result = (result << 1) | (fileRenamingAllowed ? 1 : 0);
        result = (result << 1) | (directoriesListingAllowed ? 1 : 0);
        result = (result << 1) | (directoryMakingAllowed ? 1 : 0);
        result = (result << 1) | (directoryDeletionAllowed ? 1 : 0);
        result = (result << 1) | (subdirectoriesBrowsingAllowed ? 1 : 0);
        return result;
    }
}
