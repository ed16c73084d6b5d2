/*
 * Rewrites a file's line delimiters. It reads lines with a LineReader split on the source
 * delimiter and writes each line followed by the target delimiter. The public methods are fixed
 * pairs among LF, CR and otherDelimiter, each in a two-file form and an in-place form. In-place
 * runs write to a temporary file and copy it back with FileCopier. After each conversion, every
 * registered FileChangeListener receives a FilePairEvent.
 */
package com.elrorio;

import com.elrorio.util.LineReader;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

public class LineEndingConverter {
	/**
	 * Third delimiter choice besides LF and CR, built once at class load by xorDecode.
	 */
	private static final String otherDelimiter = xorDecode(toXorChars(""));

	private static final String lineFeed = "\n";

	private static final String carriageReturn = "\r";

	private String name;

	/**
	 * Registered FileChangeListener objects, guarded by this object's lock in addListener,
	 * removeListener and the snapshot in fireFileConverted.
	 */
	private Vector listeners = new Vector();

	public LineEndingConverter() {
	}

	public LineEndingConverter(String name) {
		this.name = name;
	}

	public synchronized void addListener(FileChangeListener l) {
		listeners.addElement(l);
	}

	public synchronized void removeListener(FileChangeListener l) {
		listeners.removeElement(l);
	}

	public void toLf(File s, File t) throws IOException {
		convert(s, otherDelimiter, t, lineFeed);
	}

	/**
	 * In-place forms pass the same File twice, which sends convert down the temporary-file route.
	 */
	public void toLfInPlace(File s) throws IOException {
		convert(s, otherDelimiter, s, lineFeed);
	}

	public void toCr(File s, File t) throws IOException {
		convert(s, otherDelimiter, t, carriageReturn);
	}

	public void toCrInPlace(File s) throws IOException {
		convert(s, otherDelimiter, s, carriageReturn);
	}

	public void lfToOther(File s, File t) throws IOException {
		convert(s, lineFeed, t, otherDelimiter);
	}

	public void lfToOtherInPlace(File s) throws IOException {
		convert(s, lineFeed, s, otherDelimiter);
	}

	public void lfToCr(File s, File t) throws IOException {
		convert(s, lineFeed, t, carriageReturn);
	}

	public void lfToCrInPlace(File s) throws IOException {
		convert(s, lineFeed, s, carriageReturn);
	}

	public void crToOther(File s, File t) throws IOException {
		convert(s, carriageReturn, t, otherDelimiter);
	}

	public void crToOtherInPlace(File s) throws IOException {
		convert(s, carriageReturn, s, otherDelimiter);
	}

	public void crToLf(File s, File t) throws IOException {
		convert(s, carriageReturn, t, lineFeed);
	}

	public void crToLfInPlace(File s) throws IOException {
		convert(s, carriageReturn, s, lineFeed);
	}

	/**
	 * Writes tDelim after a line only when LineReader reports that the line ended in sDelim, so an
	 * unterminated last line stays unterminated. Example: a source holding a, sDelim, b with no
	 * trailing delimiter comes out as a, tDelim, b.
	 */
	public void convert(File source, String sDelim, File target, String tDelim)
			throws IOException {
		boolean stop = FileCopier.stopRequested;
		File tmpFile;
		boolean usingTemp = false;
		// File.equals compares abstract pathnames, so two File objects built from the same path
		// string take the temporary-file route, as main does.
		if (source.equals(target)) {
			usingTemp = true;
			// The temp name starts with the current time in milliseconds and ends with strings[0];
			// File.createTempFile places it in the default temporary directory.
			tmpFile = File.createTempFile(Long.toString(System
					.currentTimeMillis()), strings[0]);
		} else {
			tmpFile = target;
		}
		FileInputStream fis = new FileInputStream(source);
		FileOutputStream fos = new FileOutputStream(tmpFile);
		// An OutputStreamWriter built without a charset encodes with the platform default.
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
		LineReader lr = new LineReader(fis, sDelim.toCharArray());
		String line;
		while ((line = lr.readLine()) != null) {
			bw.write(line);
			if (lr.hasDelimiter()) {
				bw.write(tDelim);
				if (stop) {
					++AbstractEvent.dispatchDepth;
					break;
				}
			}
		}
		// Flushes and closes before the copy so the temporary file holds every written byte when
		// FileCopier reads it.
		bw.flush();
		bw.close();
		fis.close();
		fos.close();
		if (usingTemp) {
			// Copies the converted temporary content over the target, which here is the source
			// file itself; listeners are notified only after this copy.
			new FileCopier().copy(tmpFile, target);
		}
		fireFileConverted(source, tmpFile);
	}

	/**
	 * Delivers the event to listeners in registration order. It iterates over a clone taken under
	 * the lock, so a listener that adds or removes listeners during delivery does not change the
	 * current pass.
	 */
	protected void fireFileConverted(File source, File target) {
		boolean stop = FileCopier.stopRequested;
		Vector targets = new Vector();
		FilePairEvent evt = new FilePairEvent(this, source, target);
		synchronized (this) {
			targets = (Vector) listeners.clone();
		}
		for (int i = 0; i < targets.size(); i++) {
			FileChangeListener target01 = (FileChangeListener) targets.elementAt(i);
			target01.onFileChanged(evt);
			if (stop) {
				break;
			}
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Converts the file named by strings[1] to LF in place, because source and destination are
	 * built from the same path; any error is only printed.
	 */
	public static void main(String[] args) {
		try {
			File src = new File(strings[1]);
			File dst = new File(strings[1]);
			LineEndingConverter converter = new LineEndingConverter();
			converter.toLf(src, dst);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final String[] strings = {
		xorDecode(toXorChars("")),
		xorDecode(toXorChars(""))
	};

	private static char[] toXorChars(String key) {
		char[] chars = key.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x6f;
		}
		return chars;
	}

	private static String xorDecode(char[] encoded) {
		char[] decipher = encoded;
    for (int i = 0; i < decipher.length; i++) {
      int mask;
      switch (i % 5) {
        case 0: {
          mask = 0x67;
          break;
        }
        case 1: {
          mask = 0x53;
          break;
        }
        case 2: {
          mask = 0x29;
          break;
        }
        case 3: {
          mask = 0x02;
          break;
        }
        default: {
          mask = 0x6f;
          break;
        }
      }
      decipher[i] = (char) (encoded[i] ^ mask);
    }
		return new String(decipher).intern();
	}
}
