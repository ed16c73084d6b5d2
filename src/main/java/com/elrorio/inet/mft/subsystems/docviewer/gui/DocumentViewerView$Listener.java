/*
 * Callbacks through which a view talks to its controller: onStart hands over the view, after which
 * the configuration can be read, applied or discarded, and Verifiable adds the validity check.
 */
package com.elrorio.inet.mft.subsystems.docviewer.gui;

import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerConfiguration;
import com.elrorio.util.gui.tools.Verifiable;

public interface DocumentViewerView$Listener extends Verifiable {
	public void onStart(DocumentViewerView view);

	public DocumentViewerConfiguration getConfiguration();

	public void applyChanges();

	public void discardChanges();
}
