/*
 * Double-dispatch target: each request's accept calls visit(this), and Java picks the overload by
 * the static type of this at compile time. Implementations return the response for each request
 * kind.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;

import java.io.IOException;

public interface RequestVisitor {
	
	/**
	 * Only used when a caller's static type is Versioned; ReadRequest dispatches to its own
	 * overload.
	 */
	public BaseResponse visit(Versioned message) throws IOException;
	
	public BaseResponse visit(HandleMessage request) throws IOException;
	
	public BaseResponse visit(HandleMessage2 request) throws IOException;
	
	public BaseResponse visit(FileHandleMessage2 request) throws IOException;
	
	public BaseResponse visit(VersionMessage request) throws IOException;
	
	public BaseResponse visit(PathMessage2 request) throws IOException;
	
	public BaseResponse visit(PathEntry request) throws IOException;
	
	public BaseResponse visit(AbstractRecord request) throws IOException;
	
	public BaseResponse visit(OpenDirectoryMessage request) throws IOException;
	
	public BaseResponse visit(ReadRequest request) throws IOException;

	public BaseResponse visit(FileHandleMessage request) throws IOException;
	
	public BaseResponse visit(PathCommand request) throws IOException;

	public BaseResponse visit(FileNameMessage request) throws IOException;
	
	public BaseResponse visit(RemoveDirectoryMessage request) throws IOException;

	public BaseResponse visit(IpRuleTableModel request) throws IOException;

	public BaseResponse visit(PlainRequest request) throws IOException;
	
	public BaseResponse visit(FileWritePacket request) throws IOException;
}
