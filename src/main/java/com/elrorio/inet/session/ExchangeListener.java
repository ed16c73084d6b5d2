package com.elrorio.inet.session;

/**
 * Defines the methods needed to receive an exchange's events.
 */
public interface ExchangeListener {
  /**
   * Handles a control event.
   */
  public void onControl(ControlEvent evt);
  
  /**
   * Handles a response event.
   */
  public void onResponse(ResponseEvent evt);
  
  /**
   * Handles a data event.
   */
  public void onData(DataEvent evt);
}
