/*
 * Drives a card-layout panel from item events: each reported item is cast to a verifiable panel,
 * reset, and then its card is brought forward by the item's string form.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

/**
 * Handles item selections by resetting the selected panel and
 * bringing its card to the front
 */
class CardSwitchListener implements ItemListener {

  final JPanel cardPanel;

  final com.elrorio.inet.mft.management.client.gui.ActionSelectionDialog owner;

  CardSwitchListener(ActionSelectionDialog actionselectiondialog, JPanel jpanel) {
    owner = actionselectiondialog;
    cardPanel = jpanel;
  }

  public void itemStateChanged(ItemEvent itemevent) {
    // The cast requires the card panel to use a CardLayout; any other layout manager throws
    // ClassCastException here.
    CardLayout cardlayout = (CardLayout) cardPanel.getLayout();
    ((AbstractVerifiablePanel) itemevent.getItem()).reset();
    // The card name is the item's toString, so each card must be added to the panel under that
    // same string, or show finds no card.
    cardlayout.show(cardPanel, itemevent.getItem().toString());
  }
}
