package com.elrorio.inet.command;

import com.elrorio.inet.BaseRequest;
import com.elrorio.inet.ServiceContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes one kind of command of a line protocol (an FTP command and its reply forms).
 */
public interface MessageCodec {

    /** The command's keyword. */
    String getName();

    /** The class of the messages this codec reads and writes. */
    Class getMessageClass();

    /** The help text of the command. */
    String getHelp();

    /** Whether the command is listed as a feature (FEAT). */
    boolean isFeature();

    void write(BaseRequest message, OutputStream out) throws IOException;

    /** Reads the command from the stream of one command line; null if the line is not this command. */
    BaseRequest read(ServiceContext context, InputStream in) throws IOException;
}
