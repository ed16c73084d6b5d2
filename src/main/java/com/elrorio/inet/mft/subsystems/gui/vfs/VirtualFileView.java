/*
 * Passive form for one virtual file entry. The presenter fills and reads its fields through paired
 * getters and setters, and user actions arrive through the Listener that show registers. The
 * fields cover the virtual path, a choice between a local real path and a reverse proxy, and flags
 * for creation, indexing, denial and security. There are also ten permission checkboxes in the
 * same order as the AccessPermissionsFormat positions.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

public interface VirtualFileView {

	void show(Listener listener);

	void hide();

	String getPath();

	void setPath(String path);

	void setPathEnabled(boolean enabled);

	String getRealPath();

	void setRealPath(String path);

	void setRealPathSelected(boolean selected);

	boolean isRealPathSelected();

	/**
	 * Supplies the list of choices, while getReverseProxy and setReverseProxy read and set the
	 * current one.
	 */
	void setReverseProxies(String... reverseProxies);

	String getReverseProxy();

	void setReverseProxy(String reverseProxy);

	void setReverseProxySelected(boolean selected);

	boolean isReverseProxySelected();

	boolean isCreateIfNotExists();

	void setCreateIfNotExists(boolean enabled);

	boolean isIndexable();

	void setIndexable(boolean enabled);

	boolean isDenied();

	void setDenied(boolean denied);

	boolean isSecured();

	void setSecured(boolean secured);

	boolean isFileDownloadingSelected();

	void setFileDownloadingSelected(boolean selected);

	boolean isFileUploadingSelected();

	void setFileUploadingSelected(boolean selected);

	boolean isFileDeletionSelected();

	void setFileDeletionSelected(boolean selected);

	boolean isFileAppendingSelected();

	void setFileAppendingSelected(boolean selected);

	boolean isFileListingSelected();

	void setFileListingSelected(boolean selected);

	boolean isFileRenamingSelected();

	void setFileRenamingSelected(boolean selected);

	boolean isDirectoriesListingSelected();

	void setDirectoriesListingSelected(boolean selected);

	boolean isDirectoryMakingSelected();

	void setDirectoryMakingSelected(boolean selected);

	boolean isDirectoryDeletionSelected();

	void setDirectoryDeletionSelected(boolean selected);

	boolean isSubdirectoriesBrowsingSelected();

	void setSubdirectoriesBrowsingSelected(boolean selected);

	void selectRealPath();

	void addVariable(String variable);

	void showBadPathError();

	void showBadRealPathError();

	void showBadReverseProxyError();

	void showPathExistsError();

	/**
	 * Each callback receives the view itself, so one listener can tell which form raised the
	 * event.
	 */
	public interface Listener {

		void onSubmit(VirtualFileView view);

		void onCancel(VirtualFileView view);

		void onSelectRealPath(VirtualFileView view);

		void onAddVariable(VirtualFileView view);

	}

}
