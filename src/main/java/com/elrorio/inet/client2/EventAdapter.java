package com.elrorio.inet.client2;

public class EventAdapter implements ClientListener
{
    /**
     * Occurs when a command is sent to the server.
     *
     * @param evt CommandSentEvent
     */
    public void onCommandSent(CommandSentEvent evt)
    {
    }

    /**
     * Occurs when the client has connected to the server.
     *
     * @param evt ConnectedEvent
     */
    public void onConnected(ConnectedEvent evt)
    {
    }

    /**
     * Occurs when the client has disconnected from the server.
     *
     * @param evt DisconnectedEvent
     */
    public void onDisconnected(DisconnectedEvent evt)
    {
    }

    /**
     * Occurs when a message is retrieved from the server.
     *
     * @param evt ResultEvent
     */
    public void onResult(ResultEvent evt)
    {
    }

    /**
     * Occurs with regular progress update for message retrieval.
     *
     * @param evt ProgressEvent
     */
    public void onProgress(ProgressEvent evt)
    {
    }

    /**
     * Occurs when a line is parsed by the client.
     *
     * @param evt LineEvent
     */
    public void onLine(LineEvent evt)
    {
    }
}
