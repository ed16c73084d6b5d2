package com.elrorio.inet.vfs;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A file-system operation of a session's account, with the parameters the operation carried (such as the fields
 * of an upload form). The file is {@link #getPath()}, the outcome {@link #getFileSystem()}.
 */
public abstract class AccountEventBase extends AbstractEvent {

	private final Account account;
	private final VfsFile file;
	private final boolean success;
	private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

	protected AccountEventBase(EventContext context, Account account, VfsFile file, boolean success) {
		super(context);
		this.account = account;
		this.file = file;
		this.success = success;
	}

	public Account getAccount() {
		return account;
	}

	public VfsFile getPath() {
		return file;
	}

	public boolean getFileSystem() {
		return success;
	}

	public void addParameter(String name, Object value) {
		parameters.put(name, value);
	}

	public Iterable<String> getAttributeNames() {
		return parameters.keySet();
	}

	public Object getAttribute(String name) {
		return parameters.get(name);
	}

	public void fire() {
		iterateHandlers();
	}

	public void dispatch() {
		iterateHandlers();
	}

	public void execute() {
		iterateHandlers();
	}
}
