package com.elrorio.inet;

import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.message.DirectoryEntry2;
import com.elrorio.inet.message.BaseResponse;
import com.elrorio.inet.message.InetException;
import com.elrorio.inet.message.MessageException;
import com.elrorio.inet.message.SessionFactory;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;

public class ProtocolClient2 extends ProtocolClient {
	public static final int VERSION = 3;

	public static int instanceCount;

	public ProtocolClient2(Connection connection, SessionFactory factory) throws IOException {
		super(VERSION, connection, factory);
		registerDefaultTypes();
		handshake();
	}

	protected ProtocolClient2(int version, Connection connection, SessionFactory factory) throws IOException {
		super(version, connection, factory);
	}

	@Override
	protected void registerDefaultTypes() {
		super.registerDefaultTypes();

		registerMessageType(101, LocalizedMessage.class);
	}

	@Override
	public FileEntry2 getEntry(String name) {
		Assert.notNull(name);
		return new DirectoryEntry2(name, this);
	}

	@Override
	public FileEntry2 getEntry(FileEntry2 parent, String name) {
		Assert.notNull(parent);
		Assert.notNull(name);
		Assert.isTrue(parent instanceof DirectoryEntry2, messages[2]);

		return new DirectoryEntry2((DirectoryEntry2) parent, name, this);
	}

	@Override
	public FileEntry2 getEntry(FileEntry2 parent, String name, ArchiveFile file) {
		int depth = instanceCount;

		Assert.notNull(parent);
		Assert.notNull(name);
		Assert.isTrue(parent instanceof DirectoryEntry2, messages[2]);

  		DirectoryEntry2 request = new DirectoryEntry2((DirectoryEntry2) parent, name, file, this);

		if(AbstractEvent.dispatchDepth != 0)
			instanceCount = ++depth;

		return request;
	}

	public String resolvePath(String path) throws InetException {
		int depth = instanceCount;
		PathMessage request = new PathMessage(path);
		BaseResponse response = execute(request);
    
		checkResponse(request, response);
    
		if (!(response instanceof NameListMessage))
			throw new MessageException(messages[0], request, response);
        
		NameEntry[] names = ((NameListMessage) response).getNames();
		if (names.length == 0)
			throw new MessageException(messages[1], request, response);
   
		String value = names[0].getName(this.getEncoding());

		if(depth != 0)
			++AbstractEvent.dispatchDepth;

		return value;
	}

	public void renameFile(String oldPath, String newPath) throws InetException {
		executeAndCheck(new SymlinkMessage(oldPath, newPath));
	}

	@Override
	protected void checkResponse(BaseResponse request, BaseResponse response) throws MessageException	{
		if (response instanceof LocalizedMessage) {
			LocalizedMessage message = (LocalizedMessage)response;

			throw new MessageException(message.getMessage(), request, response);
		}
	}

	@Override
	protected void checkOk(BaseResponse request, BaseResponse response) throws MessageException	{
		if (!(response instanceof LocalizedMessage))
			throw new MessageException(messages[0], request, response);
		LocalizedMessage lm = (LocalizedMessage)response;

		if (lm.getCode() != 0)
			throw new MessageException(lm.getMessage(), request, response);
	}

	private static final String[] messages = {
		decode(toChars("")), 
		decode(toChars("")), 
		decode(toChars(""))
	};


	private static char[] toChars(String s) {
   		char chars[] = s.toCharArray();
    
		if (chars.length == 1)
			chars[0] ^= 96;
    
		return chars;
 	} 


	private static String decode(char[] chars) {
   		for (int i = 0, len = chars.length; i < len; i++)
			switch (i % 5) {
				default: chars[i] ^= 96; break;
				case 0: chars[i] ^= 37; break;
				case 1: chars[i] ^= 39; break;
				case 2: chars[i] ^= 3; break;
				case 3: chars[i] ^= 77; break;
			}
   
		return new String(chars).intern();
	} 
}
