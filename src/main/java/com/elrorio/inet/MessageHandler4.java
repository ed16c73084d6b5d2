/*
 * Visitor-style callback contract with one handle overload per message kind; the overload that
 * runs is chosen by the argument's static type at each call.
 */
package com.elrorio.inet;

public interface MessageHandler4 {
    void handle(Message message);

    void handle(ChannelDataMessage2 message);

    void handle(ChannelEofMessage message);

    void handle(ChannelData message);

    void handle(FailureMessage message);

    void handle(SessionMessage message);

    void handle(ChannelMessage message);

    void handle(TransportMessage message);

    void handle(DisconnectMessage message);
}
