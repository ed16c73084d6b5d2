/*
 * Contract between the list of virtual files and its listener. The view reports init and add, edit
 * and delete requests, and the listener changes the list through the index-based methods.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.CancellationException;

public interface VirtualFilesView {

	int getSelectedIndex();

	/**
	 * Each move returns the row's new index, or the same index when the row is already at that end
	 * of the list.
	 */
	int moveFileUp(int index);

	int moveFileDown(int index);

	void selectFile(int index);

	void addFile(VirtualFileDescriptor file);

	void replaceFile(VirtualFileDescriptor file, int index);

	void deleteFile(int index);

	void confirmDeletion(VirtualFileDescriptor file) throws CancellationException;

	VirtualFileDescriptor[] getFiles();

	void setFiles(VirtualFileDescriptor[] files);

	public interface Listener {

		void onInit(VirtualFilesView view);

		void onAddFile(VirtualFilesView view);

		void onEditFile(VirtualFilesView view, VirtualFileDescriptor file);

		void onDeleteFile(VirtualFilesView view, VirtualFileDescriptor file);

	}

}
