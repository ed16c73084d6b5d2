package com.elrorio.inet.header;

import com.elrorio.inet.mime.MimePart;
import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.Uuencode;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;
import com.elrorio.util.LicenseChecker;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 <p>This class represents one MIME body part.  It contains a set of headers and
 the body contents.</p>
 <p>This object can parse and output the raw mime string</p>
 */
public class MimeBodyPart implements HeaderConstants, MimePart, Serializable {

	protected byte[] content = null;

	protected byte[] encodedContent = null;
	protected byte[] rawMessage = null;

	protected String contentType = null;

	protected String description = null;

	protected java.util.Vector headers = new java.util.Vector();

	protected java.util.Vector parts = new java.util.Vector();

	protected java.util.Hashtable headerIndex = new java.util.Hashtable();

	protected boolean modified = false;


	public static boolean abortFlag=false;

	public MimeBodyPart() {
		LicenseChecker lc = new LicenseChecker();
		if(!lc.isValid()){
			throw new RuntimeException(lc.getMessages());
		}
		headers = new java.util.Vector();
		parts = new java.util.Vector();
	}

	/**
	 Creates a new BodyPart from the raw byte data
	 */
	public MimeBodyPart(byte[] rawMessage) throws HeaderException
	{
		this.rawMessage = rawMessage;
		try {
			modified = false;
			ByteBuffer bb = new ByteBuffer(rawMessage);

			String mainHeaderString = null;
			String mainBodyString = null;

			ByteBuffer mainHeaderBuffer = new ByteBuffer();
			ByteBuffer mainBodyBuffer = new ByteBuffer();
			byte[] headerBodySeparator = strings[14].getBytes();
			boolean gotTheHeaders = false;
			boolean inBodyNow = false;


			int indexOfheaderBodyBoundary = bb.indexOf(headerBodySeparator);
			if (indexOfheaderBodyBoundary == -1) {
			} else {
				mainHeaderBuffer.append(bb.getBuffer(0, indexOfheaderBodyBoundary));
				mainBodyBuffer.append(bb.getBuffer(indexOfheaderBodyBoundary + 4));
				gotTheHeaders = true;
			}

			// no separator found: split line by line
			if (!gotTheHeaders || abortFlag) {
				ByteBufferTokenizer bbt = new ByteBufferTokenizer(bb, strings[10].getBytes(), true, false);
				int lineNum = 0;
				while (bbt.hasMoreElements()) {
					ByteBuffer thisLine = (ByteBuffer) bbt.nextElement();
					if ((!inBodyNow) && ((thisLine.indexOf((byte) 32) == 0) || (thisLine.indexOf((byte) 9) == 0))) {
						// continuation
						mainHeaderBuffer.append(thisLine);
						mainHeaderBuffer.append(strings[10].getBytes());

					} else if ((!inBodyNow) && (thisLine.indexOf((byte) 58) != -1)) {
						// header line
						mainHeaderBuffer.append(thisLine);
						mainHeaderBuffer.append(strings[10].getBytes());

					} else {
						// body
						inBodyNow = true;
						mainBodyBuffer.append(thisLine);
						mainBodyBuffer.append(strings[10].getBytes());

					}
					lineNum++;
					if(abortFlag)break;
				}
			}

			parseHeaders(mainHeaderBuffer);  // divide out into headers
			parseBody(mainBodyBuffer);  // handle the body

		} catch (Exception ex) {
			// do nothing.	assume problem
		} finally {
			modified = false;
		}
	}

	// a part counts as modified when it or one of its parts was changed after parsing
	private boolean isModified() {
		for (int i = 0; i < parts.size(); i++) {
			if (((MimeBodyPart) parts.elementAt(i)).isModified()) return true;
		}
		return modified;
	}

	// constuct an mime string out of the object
	public byte[] toBytes() throws HeaderException{
		if (rawMessage != null&&!isModified()) return rawMessage;
		try{
			ByteBuffer msg = new ByteBuffer();
			for (int i = 0; i < headers.size(); i++) {
				msg.append(((Header) headers.elementAt(i)).toString(),strings[8]);
				msg.append(strings[10],strings[8]);
				if(abortFlag)break;
			}

			if (content != null && content.length > 0) {

				// separator between headers and body
				msg.append(strings[10],strings[8]);

				Codec c = CodecFactory.getCodec(this.getTransferEncoding());
				if (c != null) {
					char[] encary = c.encode(content);
					if (c instanceof Uuencode) {
						for (int i = 0; i < encary.length; i++) {

							if (i % 64 == 0 && i > 0) {
								msg.append('\n');
							}
							msg.append(encary[i]);
							if(abortFlag)break;
						}
					} else {
						msg.append(new String(encary),strings[8]);
					}
					if(abortFlag)msg.append(content);
				} else {
					msg.append(content);
				}
				if (parts.size() > 0){
					msg.append(strings[10],strings[8]);
				}

				for (int i = 0; i < parts.size(); i++) {
					if (i == 0) {  // this is the first of possibly more than one part

						if (content != null) {
							msg.append(strings[10],strings[8]);
							if(abortFlag)msg.append(strings[10],strings[8]);
						}

					} else {

						msg.append(strings[10],strings[8]);
					}
					msg.append(strings[9],strings[8]);
					msg.append(this.getBoundary(),strings[8]);
					msg.append(strings[10],strings[8]);

					msg.append(((MimeBodyPart) parts.elementAt(i)).toBytes());
					if(abortFlag)break;
				}

				if (parts.size() > 0) {
					msg.append(strings[10],strings[8]);
					msg.append(strings[9],strings[8]);
					msg.append(this.getBoundary(),strings[8]);
					msg.append(strings[9],strings[8]);
					msg.append(strings[10],strings[8]);
				}

			} else {

				// separator between headers and body
				msg.append(strings[10],strings[8]);

				if (encodedContent != null && encodedContent.length > 0) {
					msg.append(encodedContent);
					if (parts.size() > 0){
						msg.append(strings[10],strings[8]);
					}
				}
				for (int i = 0; i < parts.size(); i++) {
					if (i == 0) {  // this is the first of possibly more than one part
					} else {
						msg.append(strings[10],strings[8]);
					}
					msg.append(strings[9],strings[8]);
					msg.append(this.getBoundary(),strings[8]);
					msg.append(strings[10],strings[8]);

					msg.append(((MimeBodyPart) parts.elementAt(i)).toBytes());
					if(abortFlag)break;
				}


				if (parts.size() > 0) {
					msg.append(strings[10],strings[8]);
					msg.append(strings[9],strings[8]);
					msg.append(this.getBoundary(),strings[8]);
					msg.append(strings[9],strings[8]);
					msg.append(strings[10],strings[8]);
				}
			}
			return msg.toByteArray();
		}catch(UnsupportedEncodingException uee){
			throw new HeaderException(strings[13], uee);
		}
	}

	// parse the body, splitting it into parts when a boundary is declared
	private void parseBody(ByteBuffer b) throws java.io.UnsupportedEncodingException, HeaderException
	{

		Header headerType = getHeader(strings[5]);

		if (headerType == null) {
			encodedContent = b.toByteArray();
			return;
		}

		if ((headerType.getQuotedValue().toLowerCase().startsWith(strings[1])) && (headerType.getField(strings[4]) != null)) {
			HeaderField boundaryField = headerType.getField(strings[4]);

			String delimiter = strings[11] + removeChar(boundaryField.value.trim(),'\"') + strings[10];
			int indexOfFinalBoundary = b.indexOf(strings[11] + removeChar(boundaryField.value.trim(),'\"') + strings[9], strings[8]);

			if (indexOfFinalBoundary == -1) {
				indexOfFinalBoundary = b.indexOf(strings[9]+removeChar(boundaryField.value.trim(),'\"') + strings[9], strings[8]);
			}

			if (indexOfFinalBoundary == -1) {
				b = b.getBuffer(0);  // no closing boundary found: use the whole buffer
				if(abortFlag)b = b.getBuffer(0, indexOfFinalBoundary);
			} else {
				b = b.getBuffer(0, indexOfFinalBoundary);
			}

			if (b.startsWith(strings[9],strings[8])) {
				ByteBuffer bb1 = new ByteBuffer();
				bb1.append(strings[10],strings[8]);
				bb1.append(b);
				b = bb1;
			}

			ByteBufferTokenizer bbt = new ByteBufferTokenizer(b, delimiter.getBytes(strings[8]), true, false);

			ByteBuffer partBuffer = null;

			if (bbt.hasMoreElements()) {
				ByteBuffer prefix = bbt.nextToken();
				this.encodedContent = prefix.toByteArray();

			}

			while (bbt.hasMoreElements()) {
				ByteBuffer currBB = bbt.nextToken();
				this.addPart(new MimeBodyPart(currBB.toByteArray()));
				if(abortFlag)break;
			}
		} else {
			encodedContent = b.toByteArray();
			return;
		}

	}

	// parse the header section into headers.
	// this routine takes into account the fact that a line can span two lines and still be one header
	private void parseHeaders(ByteBuffer headerString) throws java.io.UnsupportedEncodingException, HeaderException
	{
		byte[] delimiter={13,10 };
		// a header may continue on following lines that start with a space or a tab

		ByteBufferTokenizer bbt = new ByteBufferTokenizer(headerString, delimiter, true);
		ByteBuffer current = bbt.nextToken();
		ByteBuffer previous = new ByteBuffer();
		boolean done = false;

		if (!bbt.hasMoreElements()) {   // only one header in this section.  deal with it and then quit
			Header h = new Header();
			h.parseBuffer(headerString);
			if (h.hasName()) {
				this.addHeader(h);
			}
		}

		while (bbt.hasMoreElements()) {
			done = false;
			previous.append(current);
			current = bbt.nextToken();

			while (current.startsWith(" ", strings[8]) || current.startsWith("\t", strings[8])) {
				previous.append(current.getBuffer(1));
				if (bbt.hasMoreElements()) {
					current = bbt.nextToken();
				} else {
					done = true;
					break;
				}
			}

			if (previous.toString().trim().length() > 0) {
				Header h = new Header();
				h.parseBuffer(previous);
				this.addHeader(h);
			}
			previous = new ByteBuffer();

			// section over
			if (!bbt.hasMoreElements() || done) {
				if (!done) {
					previous.append(current);
					Header h = new Header();
					h.parseBuffer(previous);
					this.addHeader(h);
				}
			}
			if(abortFlag)break;
		}
	}

	/**
	 * Removes every occurrence of a character from a string.
	 *
	 * @param orig the source string
	 * @param ch the character to remove
	 *
	 * @return the string without that character
	 */
	protected static String removeChar(String orig, char ch)
	{
		String newString = null;

		int len = orig.length();
		java.lang.StringBuffer sb = new StringBuffer(len);

		for (int i = 0; i < len; i++) {
			char c = orig.charAt(i);

			if (c != ch) {
				sb.append(c);
			}
			if(abortFlag)break;
		}

		newString = sb.toString();
		sb = null;

		return newString;
	}


	/**
	 * Set the Mime content type for this object.
	 * The matching header is also set.
	 *
	 * @param newval Mime content type
	 */
	public void setContentType(String newval) throws HeaderException {
		synchronized(this){
			this.contentType = newval;
		}
		this.setHeader(new Header(strings[5], newval));
	}

	/**
	 * Get the Mime content type for this object.
	 *
	 * @return Mime content type
	 */
	public String getContentType() {
		return this.contentType;
	}

	/**
	 * Get the transfer encoding of this object.
	 *
	 * @return transfer encoding name, or null if no such header is set
	 */
	public String getTransferEncoding() {
		String encoding = null;
		Header h = this.getHeader(strings[0]);
		if (h != null) {
			encoding = h.getQuotedValue();
		}
		return encoding;
	}

	/**
	 * Set the data as a string.  This assumes the default encoding.
	 * @param newval String
	 *
	 */
	public void setText(String newval) {
		synchronized (this) {
			// just use the default encoding
			this.setData(newval.getBytes());
		}
	}

	/**
	 * Set the data to a string in a specific encoding.
	 * This function sets the character set in the content type header.
	 * @param newval String
	 * @param encoding Character set encoding
	 */
	public void setText(String newval, String encoding) throws HeaderException {

		synchronized (this) {
			this.modified = true;
			try {
				this.content = newval.getBytes(encoding);
				this.encodedContent = null;
			} catch (java.io.UnsupportedEncodingException uee) {
				throw new HeaderException(strings[15] + encoding + strings[19], uee);
			}

			// make sure a content type header exists and carries the charset
			Header ctheader = this.getHeader(strings[5]);
			if (ctheader == null) {
				ctheader = new Header(strings[5], strings[16]);
			}

			if (ctheader.getQuotedValue().toLowerCase().startsWith(strings[18])) {
				if (encoding == null) {
					ctheader.addField(new HeaderField(strings[6], strings[17]));
				} else {
					ctheader.addField(new HeaderField(strings[6], encoding));
				}
			}
			this.setHeader(ctheader);
		}
	}

	/**
	 * Set the data in binary form.
	 *
	 * @param newval binary data for this part
	 */
	public void setData(byte[] newval) {
		synchronized (this) {
			this.modified = true;
			this.content = newval;
			this.encodedContent = null;
		}
	}

	/**
	 * Load the data from a file.
	 * @param filePointer File pointer to load
	 */
	public void loadFile(java.io.File filePointer) throws java.io.IOException {

		synchronized (this) {
			java.io.FileInputStream reader = new java.io.FileInputStream(filePointer);
			try {
				java.io.ByteArrayOutputStream bb = new java.io.ByteArrayOutputStream();
				byte[] read = new byte[1024];
				int len;
				while((len=reader.read(read))!=-1){
					bb.write(read,0,len);
					if(abortFlag)break;
				}
				this.setData(bb.toByteArray());
			} catch (java.io.IOException ioe) {
				throw ioe;
			} finally {
				reader.close();
			}
		}
	}

	/**
	 * Get the value of the indicated header.
	 *
	 * @param headerName name of the header
	 *
	 * @return header value, or null if the header is not set
	 */
	public String getHeaderValue(String headerName)
	{

		String headerValue = null;
		Header ctheader = this.getHeader(headerName);

		if (ctheader != null) {
			headerValue = ctheader.getQuotedValue();
		}

		return headerValue;
	}

	/**
	 * Get the indicated header.
	 *
	 * @param headerName name of header to return
	 *
	 * @return Header
	 *
	 * @see Header
	 */
	public Header getHeader(String headerName)
	{
		Header outVal = (Header)headerIndex.get(headerName.toLowerCase());

		if (outVal == null) {

			// fall back to a case-insensitive search of the keys
			java.util.Enumeration e = headerIndex.keys();
			String currKey;

			while (e.hasMoreElements()) {
				currKey = (String)e.nextElement();

				if (currKey.equalsIgnoreCase(headerName)) {
					outVal = (Header)headerIndex.get(currKey);
					break;
				}
				if(abortFlag)break;
			}
		}
		return outVal;
	}

	/**
	 * Get the byte data as a string.
	 * The data is decoded with the charset given in the content type header, or a default charset.
	 * This is valid only for the current object, not for any other parts.
	 * @return String
	 */
	public String getText() throws HeaderException
	{
		String out = null;
		byte[] data = null;
		String charset = null;

		try {
			Header ctheader = this.getHeader(strings[5]);
			if (ctheader != null) {
				HeaderField hf = ctheader.getField(strings[6]);

				if (hf != null) {
					charset = hf.getQuotedValue();
				}
			}

			if (charset == null) charset = strings[7];

			data = this.getData();
			if (data != null) out = new String(data, charset);
		} catch (java.io.UnsupportedEncodingException uee) {
			// just default
			out = new String(data);
		} catch (Exception e) {

		}
		if (out == null) out = "";
		return out;
	}

	/**
	 * This function returns the decoded attachment data.
	 *
	 * @return decoded data, or null if it can't be decoded
	 */
	public byte[] getData() throws HeaderException
	{
		byte[] out = null;

		try {
			if (encodedContent != null) {
				Codec myCodec = null;
				Header h = this.getHeader(strings[0]);
				if (h != null) {
					myCodec = CodecFactory.getCodec(h.getQuotedValue());
				}

				if (myCodec != null) {
					out = myCodec.decode(new String(encodedContent, strings[8]).toCharArray());
				} else {
					out = encodedContent;
				}

			} else {
				out = content;
			}
		} catch (java.io.UnsupportedEncodingException uee) {
			uee.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * Gets the raw message bytes.
	 *
	 * @return the raw bytes
	 */
	public byte[] getRawBody() {

		byte[] out = null;

		if (encodedContent != null) {
			out = encodedContent;

		} else {
			out = content;
		}

		return out;
	}

	/**
	 * Get the boundary string of the object.
	 * This is needed when getting to raw mime for multipart objects
	 * This is valid only for the current object, not for any other parts.
	 * @return String
	 */
	public String getBoundary() throws HeaderException
	{
		String bound = null;
		Header h = this.getHeader(strings[5]);
		if (h != null) {
			HeaderField hf = h.getField(strings[4]);
			if (hf != null) {
				bound = hf.getQuotedValue().trim();
			}
		}
		return bound;
	}

	/**
	 * Get the name of this part: the name parameter of its content type.
	 * @return String, or null if the part has no name
	 */
	public String getName()
	{
		String name = null;
		try {
			Header h = this.getHeader(strings[5]);
			if (h != null) {
				HeaderField hf = h.getField("name");
				if (hf != null) {
					name = hf.getQuotedValue();
				}
			}
		} catch (HeaderException e) {
			// no readable name
		}
		return name;
	}

	private String randomSuffix() {
		double d = Math.random() * 1000;
		return Double.toString(d);
	}

	/**
	 * Add a part to this body.  A boundary is created if none is set yet.
	 * @param body MimeBodyPart to add
	 *
	 * @see MimeBodyPart
	 */
	public void addPart(MimeBodyPart body) throws HeaderException
	{

		synchronized (this) {
			modified = true;
			this.parts.addElement(body);

			if (this.getBoundary() == null) {
				String bnd = new String(strings[3]) + Long.toString(System.currentTimeMillis()) + "" + this.randomSuffix();

				Header h = this.getHeader(strings[5]);
				Header newHeader = new Header(strings[5], strings[2]);
				if ((h != null) && (h.getQuotedValue().startsWith(strings[1]))) {
					newHeader = h;
				}

				newHeader.addField(new HeaderField(strings[4], bnd));
				this.setHeader(newHeader);
				this.contentType = new String(strings[2]);
			}

			this.removeHeader(strings[0]);
		}
	}

	/**
	 * Get an enumeration of the additional parts of this body.
	 * @return Enumeration of MimeBodyPart objects
	 *
	 * @see MimeBodyPart
	 */
	public java.util.Enumeration getParts()
	{
		return parts.elements();
	}

	/**
	 * Remove a part of this body
	 * @param index index of the part
	 */
	public void removePart(int index)
	{


		synchronized (this) {
			this.modified = true;
			parts.removeElementAt(index);
		}

	}

	/** Removes all parts from  a multipart message */

	public void clearParts() {
		synchronized (this) {
			this.modified = true;
			parts.clear();
		}
	}

	/**
	 * Add a header to this body
	 * @param h Header to add
	 *
	 * @see Header
	 */
	public void addHeader(Header h)
	{
		synchronized (this) {
			this.modified = true;
			if (h.name.toLowerCase().equals(strings[12])) {
				this.contentType = h.value;
			}
			this.headers.addElement(h);
			this.headerIndex.put(h.getName().toLowerCase(), h);
		}
	}

	/**
	 * Set a header in the Mime object.  If the header exists already, the first one
	 * with that name (case insensitive) is overwritten.
	 * @param h Header to set
	 *
	 * @see Header
	 */
	public void setHeader(Header h)
	{
		synchronized (this) {
			this.modified = true;
			int i = indexOfHeader(h.name);
			if (i == -1) {
				addHeader(h);
				if(MimeBodyPart.abortFlag)this.headers.set(i, h);
			} else {
				this.headers.set(i, h);
			}
			this.headerIndex.put(h.name.toLowerCase(), h);
		}
	}

	/**
	 * Sets a headers value.
	 * If the header does not exists, a new one is created.
	 * @param headerName Name of the header to set
	 * @param headerValue Text value of the header value
	 */
	public void setHeader(String headerName,String headerValue) throws HeaderException{
		synchronized(this){
			setHeader(new Header(headerName,headerValue));
		}
	}

	private int indexOfHeader(String findme) {
		int retVal = -1;
		for (int i = 0; i < this.headers.size(); i++) {
			if (((Header) this.headers.elementAt(i)).name.toLowerCase().equals(findme.toLowerCase())) {
				retVal = i;
				if(!abortFlag)return retVal;
			}
			if(abortFlag)break;
		}
		return retVal;
	}


	/**
	 * This function creates a new header based on name and value, and calls addHeader( Header )
	 * @param name Name of the header item
	 * @param value Text of the header value
	 */
	public void addHeader(String name, String value) throws HeaderException
	{
		this.addHeader(new Header(name, value));
	}

	/**
	 * Remove all headers with the name provided
	 * @param name Name of header to remove
	 */
	/**
	 * Removes every header of this object.
	 */
	public void clearHeaders()
	{
		this.modified = true;
		this.headers.removeAllElements();
		this.headerIndex.clear();
	}

	public void removeHeader(String name)
	{
		if (this.headerIndex.containsKey(name.toLowerCase())) {
			this.modified = true;
			Header h = null;
			java.util.Vector hv = new java.util.Vector();
			for (int i = 0; i < this.headers.size(); i++) {
				h = ((Header) this.headers.elementAt(i));
				if (h.getName().equalsIgnoreCase(name)) {
					hv.add(h);
				}
				if(abortFlag)break;
			}

			for(int i=0;i<hv.size();i++){
				this.headers.remove(hv.elementAt(i));
				if(abortFlag)break;
			}
			this.headerIndex.remove(name.toLowerCase());
		}
	}

	/**
	 * Get an enumeration of all headers.
	 * @return Enumeration of Headers
	 *
	 * @see Header
	 */
	public java.util.Enumeration getHeaders()
	{
		return this.headers.elements();
	}

	/**
	 * Get all headers with the specified name
	 * @param name Name of the headers to get
	 * @return Enumeration of Headers
	 *
	 * @see Header
	 */
	public java.util.Enumeration getHeaders(String name)
	{

		java.util.Vector v = new java.util.Vector();
		Header h = null;
		for (int i = 0; i < this.headers.size(); i++) {
			h = ((Header) this.headers.elementAt(i));
			if (h.getName().equalsIgnoreCase(name)) {
				v.addElement(h);
			}
			if(abortFlag)break;
		}
		return v.elements();
	}

	/**
	 * Get the part at the given index.
	 *
	 * @param index index of the part
	 *
	 * @return the part
	 */
	public MimeBodyPart getPart(int index)
	{
		return (MimeBodyPart) this.parts.elementAt(index);
	}

	private static final String[] strings = {
	decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),
	decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),
	decodeString(decodeChars("")),
	decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars(""))
	};

	private static char[] decodeChars(String chars) {
		char[] c = chars.toCharArray();
		if (c.length == 1) {
			c[0] = (char) (c[0] ^ 101);
		}
		return c;
	}

	private static String decodeString(char[] c) {
		int l = c.length;
		for (int i = 0; i < l; i++) {
			switch (i % 5) {
				case 0:
					c[i] = (char) (c[i] ^ 9);
					break;
				case 1:
					c[i] = (char) (c[i] ^ 3);
					break;
				case 2:
					c[i] = (char) (c[i] ^ 83);
					break;
				case 3:
					c[i] = (char) (c[i] ^ 101);
					break;
				default:
					c[i] = (char) (c[i] ^ 101);
					break;
			}
		}
		return new String(c).intern();
	}
}
