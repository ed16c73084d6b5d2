package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A command that supplies a path.
 *
 */
public class PathCommand extends BaseResponse implements Versioned {
	public static final int TYPE = 16;

	private final String path;

	public static BaseResponse readFrom(InputStream stream, String encoding) throws IOException {
		long value = LongCodec.readLong(stream);
		String path = ByteArrayCodec.readString(stream, encoding);

		return new PathCommand(value, path);
	}

	private PathCommand(long id, String path) {
		this(path);
        setRequestId(id);
	}

	/**
	 * Constructs a path command.
	 *
	 * @param path the path specified in the command
	 */
	public PathCommand(String path) {
		super(TYPE);
        
		Assert.notNull(path);
		this.path = path;
	}

	/**
	 * Returns the path specified in the command.
	 *
	 * @return the path specified in the command
	 */
	public String getPath() {
		return path;
	}

	@Override
	public void writeTo(OutputStream stream, String encoding) throws IOException {
		super.writeTo(stream, encoding);
		ByteArrayCodec.writeString(path, encoding, stream);
	}

	public BaseResponse accept(RequestVisitor visitor) throws IOException {
		Assert.notNull(visitor);
		return visitor.visit(this);
	}

	@Override
	public String toString() {
		return prefix + path;
	}

	private static final String prefix = decode(decode(""));

	private static char[] decode(String s){
		char chars[] = s.toCharArray();

		if(chars.length == 1)
			chars[0] ^= 88;

		return chars;
	}

	private static String decode(char[] chars) {
		for(int i = 0, len = chars.length; i < len; i++) {
			switch(i % 5) {
				default: chars[i] ^= 88; break;
				case 0: chars[i] ^= 35; break;
				case 1: chars[i] ^= 114; break;
				case 2: chars[i] ^= 3; break;
				case 3: chars[i] ^= 126; break;
			}
		}

		return new String(chars).intern();
	}
}
