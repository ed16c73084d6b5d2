/*
 * Supplies the settings that HttpService's constructor reads once, with each getter feeding one
 * final field. These cover the scheme flags, the redirection URL, the UI toggles and the
 * connection timeout. They also include resource bundles keyed by language code, icon bytes keyed
 * by image name, the auto-logout timeout, the upload forms and the data file behind the email
 * transfer repository.
 */
package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptor;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.serialization.DataFile;

import java.util.List;
import java.util.Map;

public interface HttpService$Importer {

    boolean getHttpAllowed();
    
    boolean getHttpsAllowed();

    String getRedirectionUrl();
    
    boolean getShowLoginInfo();

    boolean getShowAccountLink();

    boolean getShowButtonsShortcuts();
   
    boolean getShowSearch();

    long getConnectionTimeout();

    Map<String, TaggedProperties> getLanguages();

    Map<String, byte[]> getIcons();

    AutoLogoutTimeout getAutoLogoutTimeout();

    boolean getShowTransferType();

    boolean getDocumentViewerEnabled();

    boolean getUseFlashUploadComponent();

    List<Form> getUploadForms();

    DataFile<EmailFileDescriptor[]> getEmailTransferDataFile();

}
