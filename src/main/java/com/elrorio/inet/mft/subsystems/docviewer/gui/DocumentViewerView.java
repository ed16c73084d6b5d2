/*
 * Read and write access to the four configuration values a view shows, so a listener can use them
 * without knowing which widgets hold them.
 */
package com.elrorio.inet.mft.subsystems.docviewer.gui;

public interface DocumentViewerView {
	public String getHost();

	public void setHost(String host);

	public int getPort();

	public void setPort(int port);

	public String getCustomerId();

	public void setCustomerID(String customerId);

	public String getLicenseKey();

	public void setLicenseKey(String licenseKey);
}
