package com.elrorio;

import com.elrorio.util.Wildcard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Copies, moves and deletes local files and directories, and tells its listeners about the copies and moves.
 * <p>
 * With the age filter enabled, deleting skips the files modified within the maximum age (in days), and a
 * directory is only removed once it is empty.
 */
public class FileCopier {

	public static boolean stopRequested;

	private static final int BUFFER_SIZE = 8192;
	private static final long DAY = 24L * 60 * 60 * 1000;

	private final Vector listeners = new Vector();
	private boolean ageFilterEnabled;
	private long maxAge;

	public synchronized void addListener(FileCopierListener listener) {
		listeners.addElement(listener);
	}

	public void setAgeFilterEnabled(boolean ageFilterEnabled) {
		this.ageFilterEnabled = ageFilterEnabled;
	}

	/**
	 * @param maxAge the age in days a file must exceed to be deleted while the age filter is enabled
	 */
	public void setMaxAge(long maxAge) {
		this.maxAge = maxAge;
	}

	/**
	 * Copies a file or a directory with its content to the target path.
	 */
	public void copy(File source, File target) throws IOException {
		if (source.isDirectory()) {
			copyContents(source, target);
		} else {
			copyTo(source, target);
		}
	}

	/**
	 * Copies a file; if the destination is a directory, the copy goes into it under the same name.
	 */
	public void copyFile(File source, File destination) throws IOException {
		copyTo(source, destination.isDirectory() ? new File(destination, source.getName()) : destination);
	}

	/**
	 * Copies each file into the destination directory.
	 */
	public void copyFiles(File[] sources, File destination) throws IOException {
		for (File source : sources) {
			copyFile(source, destination);
		}
	}

	/**
	 * Copies a directory's content into the destination, or the directory itself into the destination.
	 *
	 * @param includeDirectory whether the directory itself is copied into the destination, rather than its content
	 */
	public void copyDirectory(File source, File destination, boolean includeDirectory) throws IOException {
		copyContents(source, includeDirectory ? new File(destination, source.getName()) : destination);
	}

	/**
	 * Moves a file or directory; if the destination is a directory, it goes into it under the same name.
	 */
	public void move(File source, File destination) throws IOException {
		File target = destination.isDirectory() ? new File(destination, source.getName()) : destination;
		if (!source.renameTo(target)) {
			copy(source, target);
			deleteTree(source);
			if (source.exists()) {
				throw new IOException(source.getPath());
			}
		}
		fireMoved(source, target);
	}

	/**
	 * Moves each file into the destination directory.
	 */
	public void move(File[] sources, File destination) throws IOException {
		for (File source : sources) {
			move(source, destination);
		}
	}

	/**
	 * Deletes a file or a directory with its content.
	 */
	public void delete(File file) throws IOException {
		if (file.isDirectory()) {
			deleteContents(file);
		}
		if (!isTooYoung(file) && (!file.isDirectory() || isEmpty(file)) && !file.delete()) {
			throw new IOException(file.getPath());
		}
	}

	/**
	 * Deletes the content of a directory.
	 */
	public void deleteContents(File directory) throws IOException {
		File[] files = directory.listFiles();
		if (files == null) {
			throw new IOException(directory.getPath());
		}
		for (File file : files) {
			delete(file);
			if (stopRequested) {
				break;
			}
		}
	}

	/**
	 * Deletes the files of the directory whose names match the wildcard pattern (with * and ?).
	 *
	 * @param directory the directory, or <code>null</code> for the directory part of the pattern
	 * @param pattern   the pattern, possibly with a directory part
	 */
	public void deleteMatching(File directory, String pattern) throws IOException {
		File patternFile = new File(pattern);
		if (directory == null) {
			directory = patternFile.getAbsoluteFile().getParentFile();
		} else if (patternFile.getParent() != null) {
			directory = new File(directory, patternFile.getParent());
		}
		Wildcard wildcard = new Wildcard(patternFile.getName());
		File[] files = directory.listFiles();
		if (files == null) {
			throw new IOException(directory.getPath());
		}
		for (File file : files) {
			if (file.isFile() && wildcard.matches(file.getName())) {
				delete(file);
			}
		}
	}

	private void copyContents(File source, File target) throws IOException {
		if (!target.isDirectory() && !target.mkdirs()) {
			throw new IOException(target.getPath());
		}
		File[] files = source.listFiles();
		if (files == null) {
			throw new IOException(source.getPath());
		}
		for (File file : files) {
			copy(file, new File(target, file.getName()));
			if (stopRequested) {
				break;
			}
		}
	}

	private void copyTo(File source, File target) throws IOException {
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		target.setLastModified(source.lastModified());
		fireCopied(source, target);
	}

	private void deleteTree(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				deleteTree(child);
			}
		}
		file.delete();
	}

	private boolean isTooYoung(File file) {
		return ageFilterEnabled && !file.isDirectory()
				&& System.currentTimeMillis() - file.lastModified() <= maxAge * DAY;
	}

	private static boolean isEmpty(File directory) {
		String[] names = directory.list();
		return names != null && names.length == 0;
	}

	private void fireCopied(File source, File target) {
		CopyEvent event = new CopyEvent(source, target);
		for (Object listener : snapshot()) {
			((FileCopierListener) listener).visit(event);
		}
	}

	private void fireMoved(File source, File target) {
		MoveEvent event = new MoveEvent(source, target);
		for (Object listener : snapshot()) {
			((FileCopierListener) listener).visit(event);
		}
	}

	private synchronized Object[] snapshot() {
		return listeners.toArray();
	}

}
