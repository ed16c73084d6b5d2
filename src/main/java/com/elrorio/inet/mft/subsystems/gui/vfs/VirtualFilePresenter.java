/*
 * Presenter contract for creating or editing one virtual file descriptor. create receives an array
 * of forbidden descriptors and edit receives the descriptor to change. The result comes back
 * through Listener as a completed descriptor or a cancellation, and each callback carries the
 * presenter as its first argument.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;

public interface VirtualFilePresenter {

	void create(Listener listener, VirtualFileDescriptor[] forbidden, String... variables);

	void edit(Listener listener, VirtualFileDescriptor file, String... variables);

	public interface Listener {

		void onCreateCompleted(VirtualFilePresenter listener, VirtualFileDescriptor descriptor);

		void onEditCompleted(VirtualFilePresenter listener, VirtualFileDescriptor descriptor);

		void onCancelled(VirtualFilePresenter listener);

	}

}
