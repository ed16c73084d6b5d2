/*
 * Forwards every action event to AccountManagerPresenter.dismissFrom with the presenter given at
 * construction; the event itself is not read.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DelegatingActionListener2 implements ActionListener
{
	final AccountManagerPresenter presenter;

	DelegatingActionListener2(AccountManagerPresenter presenter)
	{
		this.presenter = presenter;
	}

	public void actionPerformed(ActionEvent e)
	{
		AccountManagerPresenter.dismissFrom(presenter);
	}
}
