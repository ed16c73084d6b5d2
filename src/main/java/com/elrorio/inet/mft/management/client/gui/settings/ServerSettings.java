package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerConfiguration;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.TaggedProperties;

import java.util.Properties;

/**
 * The server's settings that the service configuration tree edits.
 */
public final class ServerSettings {

    private ManagerConfiguration managerConfiguration;
    private SecurityServiceConfiguration securityServiceConfiguration;
    private WebConfiguration webConfiguration;
    private DocumentViewerConfiguration documentViewerConfiguration;
    private TaggedProperties[] taggedProperties;
    private byte[] imageData;
    private final String[] webOptions;
    private String[] listItems;
    private EmailServiceConfiguration emailConfiguration;
    private Properties emailProperties;
    private FailoverServiceConfiguration failoverConfiguration;
    private SearchingServiceConfiguration searchingConfiguration;

    public ServerSettings(ManagerConfiguration managerConfiguration, SecurityServiceConfiguration securityServiceConfiguration,
            WebConfiguration webConfiguration, DocumentViewerConfiguration documentViewerConfiguration,
            TaggedProperties[] taggedProperties, byte[] imageData, String[] webOptions, String[] listItems,
            EmailServiceConfiguration emailConfiguration, Properties emailProperties,
            FailoverServiceConfiguration failoverConfiguration, SearchingServiceConfiguration searchingConfiguration) {
        this.managerConfiguration = managerConfiguration;
        this.securityServiceConfiguration = securityServiceConfiguration;
        this.webConfiguration = webConfiguration;
        this.documentViewerConfiguration = documentViewerConfiguration;
        this.taggedProperties = taggedProperties;
        this.imageData = imageData;
        this.webOptions = webOptions;
        this.listItems = listItems;
        this.emailConfiguration = emailConfiguration;
        this.emailProperties = emailProperties;
        this.failoverConfiguration = failoverConfiguration;
        this.searchingConfiguration = searchingConfiguration;
    }

    public ManagerConfiguration getManagerConfiguration() {
        return managerConfiguration;
    }

    public void setManagerConfiguration(ManagerConfiguration managerConfiguration) {
        this.managerConfiguration = managerConfiguration;
    }

    public SecurityServiceConfiguration getSecurityServiceConfiguration() {
        return securityServiceConfiguration;
    }

    public void setSecurityServiceConfiguration(SecurityServiceConfiguration securityServiceConfiguration) {
        this.securityServiceConfiguration = securityServiceConfiguration;
    }

    public WebConfiguration getWebConfiguration() {
        return webConfiguration;
    }

    public void setWebConfiguration(WebConfiguration webConfiguration) {
        this.webConfiguration = webConfiguration;
    }

    public DocumentViewerConfiguration getDocumentViewerConfiguration() {
        return documentViewerConfiguration;
    }

    public void setDocumentViewerConfiguration(DocumentViewerConfiguration documentViewerConfiguration) {
        this.documentViewerConfiguration = documentViewerConfiguration;
    }

    public TaggedProperties[] getTaggedProperties() {
        return taggedProperties;
    }

    public void setTaggedProperties(TaggedProperties[] taggedProperties) {
        this.taggedProperties = taggedProperties;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    /**
     * The cipher suites the web server offers.
     */
    public String[] getWebOptions() {
        return webOptions;
    }

    public String[] getListItems() {
        return listItems;
    }

    public void setListItems(String[] listItems) {
        this.listItems = listItems;
    }

    public EmailServiceConfiguration getEmailConfiguration() {
        return emailConfiguration;
    }

    public void setEmailConfiguration(EmailServiceConfiguration emailConfiguration) {
        this.emailConfiguration = emailConfiguration;
    }

    public Properties getEmailProperties() {
        return emailProperties;
    }

    public void setEmailProperties(Properties emailProperties) {
        this.emailProperties = emailProperties;
    }

    public FailoverServiceConfiguration getFailoverConfiguration() {
        return failoverConfiguration;
    }

    public void setFailoverConfiguration(FailoverServiceConfiguration failoverConfiguration) {
        this.failoverConfiguration = failoverConfiguration;
    }

    public SearchingServiceConfiguration getSearchingConfiguration() {
        return searchingConfiguration;
    }

    public void setSearchingConfiguration(SearchingServiceConfiguration searchingConfiguration) {
        this.searchingConfiguration = searchingConfiguration;
    }
}
