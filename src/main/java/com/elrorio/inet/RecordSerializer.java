package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RecordSerializer implements MessageCodec4 {
	public int getId() {
		return 105;
	}

	public Class[] getMessageClasses() {
		return new Class[] {TargetedCommand.class};
	}

	public void write(AbstractTimeoutRequest message, OutputStream stream) throws IOException {
		TargetedCommand command = (TargetedCommand) message;

		LongCodec.write(command.getTimeout(), stream);
		FileAttributesCodec.writeAttributes(command.getTarget(), stream);
	}

	public AbstractTimeoutRequest read(ServiceContext connection, InputStream stream) throws IOException {
		long timeout = LongCodec.read(stream);
		FileAttributes2 attributes = FileAttributesCodec.readAttributes(stream);

		return new TargetedCommand(connection, timeout, attributes);
	}
}
