/*
 * Callback for GetDocumentViewerConfigurationMsg; the message's accept casts the handler to this
 * type and calls handle with itself.
 */
package com.elrorio.inet.mft.subsystems.docviewer.management;

import com.elrorio.util.event.EventHandler;

public interface GetDocumentViewerConfigurationMsg$Handler extends EventHandler {
	void handle(GetDocumentViewerConfigurationMsg p0);
}
