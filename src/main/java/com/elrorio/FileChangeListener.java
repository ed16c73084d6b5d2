/*
 * Callback that LineEndingConverter invokes with a FilePairEvent after it converts a file.
 */
package com.elrorio;

import java.util.EventListener;

public interface FileChangeListener extends EventListener {
	public void onFileChanged(FilePairEvent evt);
}
