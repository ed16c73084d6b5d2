package com.elrorio.inet.session;

/**
 * This class is an implementation of the <B>ExchangeListener</B>
 * interface.  Many listeners can be added to a client.  To ignore some of
 * the listener methods, use this no-operation class.
 */
public class NoOpListener implements ExchangeListener {
    /**
     * Does nothing.
     *
     * @param e Connection event.
     */
    public void onControl(ControlEvent e) {
    }

    /**
     * Does nothing.
     *
     * @param e Response event.
     */
    public void onResponse(ResponseEvent e) {
    }

    /**
     * Does nothing.
     *
     * @param e Data event.
     */
    public void onData(DataEvent e) {
    }
}
