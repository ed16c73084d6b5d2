/*
 * Abstraction of a template editing form. A presenter fills and reads its fields through paired
 * getters and setters, and the form reports user actions back through its Listener callbacks.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import com.elrorio.inet.vfs.AccountTemplate;

public interface TemplateView {

	interface Listener {

		void onSubmit(TemplateView templateView);

		void onCancel(TemplateView templateView);

		void onAddVariable(TemplateView templateView);

		void onOwnerSelected(TemplateView templateView, boolean selected);

		void onKeyListElementChanged(TemplateView templateView, int selectedIndex);
	}

	/**
	 * Shows the form and registers the listener for its events. TemplateViewPresenter checks
	 * isCancelled and reads getTemplate right after this call returns.
	 */
	void setVisible(Listener listener);

	void setUnvisible();

	AccountTemplate getTemplate();

	void setTemplate(AccountTemplate template);

	String getName();

	void setName(String name);

	String getUsername();

	void setUsername(String username);

	boolean isOwnerSelected();

	void setOwnerSelected(boolean isOwnerSelected);

	String getOwner();

	void setOwner(String owner);

	void setOwnerEnabled(boolean isEnabled);

	void setOwnerAvailable(boolean isAvailable);

	String[] getBindedKeys();

	void setBindedKeys(String[] keys);

	void selectKeyListElement(int index);

	String getEmailAddress();

	void setEmailAddress(String emailAddress);

	String getPhoneCode();

	void setPhoneCode(String phoneCode);

	String getPhoneNumber();

	void setPhoneNumber(String phoneNumber);

	/**
	 * Flag that the presenter sets on submit or cancel and reads once the form has been hidden.
	 */
	boolean isCancelled();

	void setCancelled(boolean b);

	void showBadNameError();

	void addVariable(String variable);
}
