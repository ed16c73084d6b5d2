/*
 * Converts an AccessPermissions object to and from a fixed ten-character string with one position
 * per flag. Each position holds its own letter when the flag is allowed and '-' otherwise. format
 * and parse use the same position order, so parse(format(p)) gives back the same ten flags.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.AccessPermissions;

public class AccessPermissionsFormat {

	/**
	 * Letters repeat across positions: 'R' marks downloading at index 0 and directory deletion at
	 * index 8, and 'D' marks file deletion at 2 and directory listing at 6. This stays unambiguous
	 * only because parse checks each character at its fixed index.
	 */
	private static final char FILE_DOWNLOADING = 'R';
	private static final char FILE_UPLOADING = 'W';
	private static final char FILE_DELETION = 'D';
	private static final char FILE_APPENDING = 'A';
	private static final char FILE_LISTING = 'F';
	private static final char FILE_RENAMING = 'N';
	private static final char DIR_LISTING = 'D';
	private static final char DIR_MAKING = 'M';
	private static final char DIR_DELETION = 'R';
	private static final char DIR_BROWSING = 'I';
	private static final char DISABLED = '-';

	/**
	 * Example: allowing only downloading and file listing gives "R---F-----", and allowing
	 * everything gives "RWDAFNDMRI".
	 */
	public String format(AccessPermissions permissions) {
		StringBuffer text = new StringBuffer();
		text.append(permissions.isFileDownloadingAllowed() ? FILE_DOWNLOADING : DISABLED);
		text.append(permissions.isFileUploadingAllowed() ? FILE_UPLOADING : DISABLED);
		text.append(permissions.isFileDeletionAllowed() ? FILE_DELETION : DISABLED);
		text.append(permissions.isFileAppendingAllowed() ? FILE_APPENDING : DISABLED);
		text.append(permissions.isFileListingAllowed() ? FILE_LISTING : DISABLED);
		text.append(permissions.isFileRenamingAllowed() ? FILE_RENAMING : DISABLED);
		text.append(permissions.isDirectoriesListingAllowed() ? DIR_LISTING : DISABLED);
		text.append(permissions.isDirectoryMakingAllowed() ? DIR_MAKING : DISABLED);
		text.append(permissions.isDirectoryDeletionAllowed() ? DIR_DELETION : DISABLED);
		text.append(permissions.isSubdirectoriesBrowsingAllowed() ? DIR_BROWSING : DISABLED);
		return text.toString();
	}

	/**
	 * The text needs at least ten characters, or charAt throws StringIndexOutOfBoundsException,
	 * and characters past the tenth are ignored. Any character other than the exact expected
	 * letter reads as not allowed, including a lowercase letter or a letter valid only at another
	 * position.
	 */
	public AccessPermissions parse(String text) {
		AccessPermissions permissions = new AccessPermissions();
		permissions.setFileDownloadingAllowed(text.charAt(0) == FILE_DOWNLOADING);
		permissions.setFileUploadingAllowed(text.charAt(1) == FILE_UPLOADING);
		permissions.setFileDeletionAllowed(text.charAt(2) == FILE_DELETION);
		permissions.setFileAppendingAllowed(text.charAt(3) == FILE_APPENDING);
		permissions.setFileListingAllowed(text.charAt(4) == FILE_LISTING);
		permissions.setFileRenamingAllowed(text.charAt(5) == FILE_RENAMING);
		permissions.setDirectoriesListingAllowed(text.charAt(6) == DIR_LISTING);
		permissions.setDirectoryMakingAllowed(text.charAt(7) == DIR_MAKING);
		permissions.setDirectoryDeletionAllowed(text.charAt(8) == DIR_DELETION);
		permissions.setSubdirectoriesBrowsingAllowed(text.charAt(9) == DIR_BROWSING);
		return permissions;
	}

}
