/*
 * Sends one run-trigger request over a message channel, reads a single reply and routes it back to
 * this object through the reply's accept call. An OK reply ends the exchange quietly, while an
 * error reply becomes an ExchangeException carrying the reply's code. Any other failure during
 * dispatch is also turned into an ExchangeException. The request is built once in the constructor
 * and reused by each call to run.
 */
package com.elrorio.inet.mft.subsystems.management.protocol.exchanges;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ErrorMsg$ErrorMessageHandler;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.MessageChannel;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.common.OkMsg$OKMessageHandler;
import com.elrorio.inet.mft.management.messages.RunTriggerMessage;
import com.elrorio.inet.mft.subsystems.management.ExchangeException;

import java.io.IOException;

/**
 * An exchange that sends a run trigger request and handles the reply.
 */
public class RunTriggerExchange implements OkMsg$OKMessageHandler, ErrorMsg$ErrorMessageHandler {


    /**
     * Text placed before the reply's string form when dispatch hits a ClassCastException; it is
     * computed once, when the class loads.
     */
    private static final String prefix = decryptString(decryptChars(""));
    private final RunTriggerMessage request;


    /**
     * Creates a new instance of exchange.
     */
    public RunTriggerExchange(ConnectionContext connectionContext, long cookie, String trigger, String documentPath) {
        request = new RunTriggerMessage(connectionContext, cookie, trigger, documentPath);
    }


    public void run(MessageChannel channel) throws IOException {
        channel.writeMessage(request);
        // Reads the reply using the same connection context the request was built with.
        ManagerMsg response = channel.readMessage(request.getContext());
        dispatch(response, channel);
    }


    @Override
    public void handle(OkMsg msg, MessageChannel channel) throws Exception {
    }


    @Override
    public void handle(ErrorMsg msg, MessageChannel channel) throws Exception {
        // The error code becomes the exception message, so the caller of run sees it as an
        // IOException.
        throw new ExchangeException(msg.getCode());
    }


    /**
     * Turns whatever the reply's handler throws into an ExchangeException, so run only ever fails
     * with IOException types.
     */
    protected void dispatch(ManagerMsg msg, MessageChannel channel) throws ExchangeException {
        try {
            msg.accept(this, channel);
        } catch (ClassCastException e) {
            throw new ExchangeException(prefix + msg);
        } catch (ExchangeException e) {
            // Passed through as it is; without this clause the general catch below would nest it
            // as the cause of a second ExchangeException.
            throw e;
        } catch (Exception e) {
            throw new ExchangeException(e);
        }
    }


    /**
     * Works on a new array from toCharArray, and changes it only when it holds exactly one
     * character.
     */
    private static char[] decryptChars(String src) {
        char[] result = src.toCharArray();
        if (result.length == 1) {
            result[0] ^= 'V';
        }
        return result;
    }


    /**
     * Changes the given array in place, XORing each character with one of five fixed values chosen
     * by its index modulo 5, then builds the string.
     */
    private static String decryptString(char[] src) {

        char[] result = src;

        for (int i = 0, l = result.length; l > i; i++) {

            switch (i % 5) {
                case 0:
                    result[i] ^= '\026';
                    break;
                case 1:
                    result[i] ^= '8';
                    break;
                case 2:
                    result[i] ^= 'H';
                    break;
                case 3:
                    result[i] ^= '\023';
                    break;
                default:
                    result[i] ^= 'V';
                    break;
            }

        }

        // Interning lets every equal decoded text share a single String instance.
        return new String(result).intern();

    }


}
