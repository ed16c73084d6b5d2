package com.elrorio.inet.vfs;

import com.elrorio.inet.util.FileInputStream;
import com.elrorio.inet.util.FileOutputStream;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfo.Filter;
import com.elrorio.util.FileInfo.NullFilter;
import com.elrorio.util.FileTools;
import com.elrorio.util.Visitable$VisitorException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public final class LocalVirtualFile extends AbstractVirtualFile<VirtualFileVisitor> {

	private final File file;

	public LocalVirtualFile(VirtualLocalFileDescriptor descriptor) {
		super(descriptor);
		this.file = new File(descriptor.getRealPath());
	}

	public Object accept(VirtualFileVisitor visitor) throws Visitable$VisitorException {
		return visitor.visit(this);
	}

	public VfsFile createSuccessor(String childPath) {
		String resolved = VirtualPathUtils.resolve(path, childPath);
		if (path.equals(resolved)) {
			return this;
		}

		String relativePath = resolved.substring(path.length());
		String realPath = new File(file, relativePath.replace(VirtualPathUtils.separator(), File.separator)).getAbsolutePath();

		VirtualLocalFileDescriptor outDescriptor = new VirtualLocalFileDescriptor();
		outDescriptor.setPath(resolved);
		outDescriptor.setAccessPermissions(new AccessPermissions(accessPermissions));
		outDescriptor.setRealPath(realPath);
		outDescriptor.setSecured(secured);
		outDescriptor.setDenied(denied);
		outDescriptor.setIndexable(indexable);

		return new LocalVirtualFile(outDescriptor);
	}

	public boolean isDirectory() {
		return file.isDirectory();
	}

	public boolean exists() {
		return file.exists();
	}

	public long getLength() {
		return file.length();
	}

	public long getModificationTime() {
		return file.lastModified();
	}

	public void setModificationTime(long time) throws IOException {
		if (!file.setLastModified(time)) {
			throw new IOException(messages[6]);
		}
	}

	public VfsFile createUniqueFile(String prefix) throws IOException {
		if (prefix.length() < 3) {
			prefix += tempFilePrefix;
		}
		File tempFile = File.createTempFile(prefix, "", file);

		VirtualLocalFileDescriptor outDescriptor = new VirtualLocalFileDescriptor();
		outDescriptor.setPath(path + VirtualPathUtils.separator() + tempFile.getName());
		outDescriptor.setAccessPermissions(new AccessPermissions(accessPermissions));
		outDescriptor.setRealPath(tempFile.getAbsolutePath());
		outDescriptor.setSecured(secured);
		outDescriptor.setDenied(denied);
		outDescriptor.setIndexable(indexable);

		return new LocalVirtualFile(outDescriptor);
	}

	public void delete(boolean recursive) throws IOException {
		if (!exists()) {
			return;
		}

		boolean isDir = isDirectory();
		if (isDir && !accessPermissions.isDirectoryDeletionAllowed() || !isDir && !accessPermissions.isFileDeletionAllowed()) {
			throw new SecurityException();
		}

		if (!FileTools.delete(file, recursive)) {
			throw new IOException(messages[5]);
		}
	}

	public void createDirectory() throws IOException {
		if (exists()) {
			if (!file.isDirectory()) {
				throw new IOException(messages[3]);
			}
			return;
		}

		if (!accessPermissions.isDirectoryMakingAllowed()) {
			throw new SecurityException();
		}

		if (!file.mkdirs()) {
			throw new IOException(messages[4]);
		}
	}

	public void rename(VfsFile target) throws IOException {
		if (!LocalVirtualFile.class.equals(target.getClass())) {
			throw new IOException(messages[0]);
		}

		File targetFile = new File(((LocalVirtualFile)target).getRealPath());
		if (!file.exists()) {
			throw new IOException(messages[1]);
		}
		if (!file.renameTo(targetFile)) {
			throw new IOException(messages[2]);
		}
	}

	public FileInfo[] list() throws IOException {
		return list(new NullFilter());
	}

	public FileInfo[] list(Filter filter) throws IOException {
		File[] listFiles = file.listFiles();
		if (listFiles == null) {
			throw new IOException();
		}

		List<FileInfo> infoList = CollectionTools.newLinkedList();
		for (File child : listFiles) {
			FileInfo info = FileInfo.fromFile(child);
			if (filter.accepts(info)) {
				infoList.add(info);
			}
		}

		return infoList.toArray(new FileInfo[infoList.size()]);
	}

	public InputStream getInputStream(long offset) throws IOException {
		return new FileInputStream(file, offset);
	}

	public OutputStream getOutputStream(long offset) throws IOException {
		return new FileOutputStream(file, offset);
	}

	public FileInfo asFileInfo() {
		boolean directory = isDirectory();
		return new FileInfo(getName(), directory ? 'd' : '-', directory ? 3 : 1, getLength(), "", "", getModificationTime(), file.canRead(), file.canWrite(), true);
	}

	public String getRealPath() {
		return file.getAbsolutePath();
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		LocalVirtualFile that = (LocalVirtualFile) o;
		return path.equals(that.path);
	}

	public int hashCode() {
		return path.hashCode();
	}

	private static final String tempFilePrefix = decodeString(encodeChars(""));
	private static final String[] messages = new String[] {
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
	};

	private static char[] encodeChars(final String s) {
		char[] charArray = s.toCharArray();
		if (charArray.length == 1) {
			charArray[0] ^= 'k';
		}
		return charArray;
	}

	private static String decodeString(final char[] asCharBuffer) {
		for (int keyIndex = asCharBuffer.length, charIndex = 0; keyIndex > charIndex; charIndex++) {
			asCharBuffer[charIndex] ^= new char[] {
					'h',
					'\\',
					'X',
					'\u0007',
					'k'
				}[charIndex % 5];
		}
		return new String(asCharBuffer).intern();
	}

}
