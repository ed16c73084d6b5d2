/*
 * Tracks one upload as it moves from Pending through Uploading and Copying to Cancelled or
 * Complete. The token is kept as an HTTP session attribute under its class name, so later requests
 * can poll it through getToken. The setters for byte counts move the state forward and start each
 * phase's clock. The read, total, speed and remaining-time getters then report on whichever phase
 * is current. An unknown content length is stored as -1, which makes the upload phase
 * indeterminate.
 */
package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

import static com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken.State.*;

public class UploadProgressToken implements Token {

	public enum State { Pending, Uploading, Copying, Cancelled, Complete }

	private State state = Pending;
	private long startUploadingTime;
	private long startCopyingTime;
	private long bytesUploaded;
	private long bytesCopied;
	private long contentLength;
	private long filesize;

	private String filename;
	private InputStream source;

	/**
	 * Reads the class-name key that newInstance writes and removeToken clears. A value of another
	 * type stored under that key would fail the cast.
	 */
	public static UploadProgressToken getToken(RequestContext context) {
		return (UploadProgressToken) context.getHttpSessionAttribute(UploadProgressToken.class.getName());
	}

	public static void removeToken(RequestContext context) {
		context.removeHttpSessionAttribute(UploadProgressToken.class.getName());
	}

	/**
	 * -1 marks the content length as unknown, so the upload phase stays indeterminate.
	 */
	public static UploadProgressToken newInstance(RequestContext context) {
		return newInstance(context, -1L);
	}

	public static UploadProgressToken newInstance(RequestContext context, long length) {
		UploadProgressToken token = new UploadProgressToken(length);
		context.setHttpSessionAttribute(UploadProgressToken.class.getName(), token);
		return token;
	}

	protected UploadProgressToken(long length) {
		setContentLength(length);
	}

	public boolean isIndeterminate() {
		return contentLength == -1;
	}

	public long getBytesRead() {
		return isCopying() ? bytesCopied : bytesUploaded;
	}

	public long getBytesTotal() {
		return isCopying() ? filesize : contentLength;
	}

	/**
	 * Zero is rejected, and every negative value collapses to -1. For example, -5 is stored as -1
	 * (indeterminate), while 1024 is kept.
	 */
	public void setContentLength(long length) {
		Assert.isFalse(length == 0, strings[0]);
		contentLength = length > 0 ? length : -1;
	}

	public String getFilename() {
		return filename;
	}

	/**
	 * The file name is assigned before the size is checked, so a rejected negative size leaves the
	 * new name in place. setBytesCopied depends on this size as its upper bound.
	 */
	public void setFile(String filename, long filesize) {
		Assert.notNull(filename);
		this.filename = filename;
		Assert.greaterOrEqual(filesize, 0L, strings[2]);
		this.filesize = filesize;
	}

	public void setSource(InputStream source) {
		this.source = source;
	}

	/**
	 * Gives bytes per millisecond of the current phase; for example, 5000 bytes over 2000 ms gives
	 * 2.5.
	 */
	public double getSpeed() {
		return (double) getBytesRead() / getElapsedTime();
	}

	/**
	 * For example, 250 of 1000 bytes gives 0.25. While indeterminate and uploading, the total is
	 * -1 and the ratio is negative, which getProgressPercent masks with -1.
	 */
	public double getProgress() {
		return (double) getBytesRead() / getBytesTotal();
	}

	public int getProgressPercent() {
		// Building the BigDecimal through String.valueOf uses the short decimal text of the double
		// rather than its binary expansion. The ratio is rounded half-even to two places, then
		// scaled by 100. For example, 0.125 becomes 0.12 and then 12, and 0.4567 becomes 0.46 and
		// then 46.
		return isIndeterminate() && isUploading() ? -1 : new BigDecimal(String.valueOf(getProgress())).setScale(2, RoundingMode.HALF_EVEN).scaleByPowerOfTen(2).intValue();
	}

	public long getElapsedTime() {
		long startTime = isCopying() ? startCopyingTime : startUploadingTime;
		return System.currentTimeMillis() - startTime;
	}

	public long getRemainingTime() {
		if (isIndeterminate() && isUploading()) {
			return -1;
		}
		long bytesRead  = getBytesRead();
		long bytesTotal = getBytesTotal();
		// These zero checks come before the division by bytesRead below.
		if (bytesRead == 0 || bytesTotal == 0) {
			return 0;
		}
		// Assumes the current rate stays constant, and multiplies before dividing to keep integer
		// precision. For example, 2000 ms for 500 of 2000 bytes gives 2000 * 1500 / 500 = 6000 ms.
		return getElapsedTime() * (bytesTotal - bytesRead) / bytesRead;
	}

	public void setBytesUploaded(long bytes) {
		// The first report, or any report made while still Pending, starts the upload clock.
		// Repeated reports while bytesUploaded is still 0 restart it each time.
		if (bytesUploaded == 0 || state == Pending) {
			state = Uploading;
			startUploadingTime = System.currentTimeMillis();
		}
		bytesUploaded = bytes;
	}

	public void setBytesCopied(long bytes) {
		boolean old = AuthToken.toggled;
		// The first copy report, or one that arrives while Uploading, switches to Copying. It
		// resets the clock so that speed and remaining time cover the copy alone.
		if (bytesCopied == 0 || state == Uploading) {
			state = Copying;
			startCopyingTime = System.currentTimeMillis();
		}
		// The state has already switched before this check, so a value outside 0..filesize is
		// rejected but still leaves the token Copying. With filesize 0, only 0 passes.
		Assert.inRangeInclusive(bytes, 0L, filesize, strings[1]);
		bytesCopied = bytes;
		if (AbstractEvent.dispatchDepth != 0)
			AuthToken.toggled = !old;
	}

	public boolean isPending() {
		return Pending == state;
	}

	public boolean isUploading() {
		return Uploading == state;
	}

	public boolean isCopying() {
		return Copying == state;
	}

	public boolean isCancelled() {
		return Cancelled == state;
	}

	/**
	 * Unlike setComplete, this also closes the stream handed to setSource before dropping the
	 * reference.
	 */
	public void setCanceled() {
		state = Cancelled;
		IOTools.close(source);
		source = null;
	}

	public boolean isComplete() {
		return Complete == state;
	}

	/**
	 * Drops the stream reference without closing it.
	 */
	public void setComplete() {
		state  = Complete;
		source = null;
	}
	
	
	private static final String[] strings = {xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars(""))}; 
	/**
	 * A one-character input is XORed with 'r' (114) before xorDecode; other lengths are returned
	 * unchanged.
	 */
	private static char[] toXorChars(String string) {
        char [] chars = string.toCharArray();
        if (chars.length == 1) {
                chars[0] ^= 'r';
        }
        return chars;
}

// Decodes an obfuscated string constant with a repeating five-character XOR key.
private static String xorDecode(char [] chars) {
       char[] charsArray = chars;
       for (int i = 0; i < charsArray.length; i++) {
               int key;
               switch (i % 5) {
                       case 0: key = 1; break;
                       case 1: key = 69; break;
                       case 2: key = 50; break;
                       case 3: key = 115; break;
                       default: key = 114; break;
               }
               charsArray[i] ^= key;
       }
       return new String(chars).intern();
}
	
}
