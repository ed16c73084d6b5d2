package com.elrorio.inet;

import com.elrorio.inet.listing.CommandPayload;
import com.elrorio.inet.listing.Entry;
import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.listing.FileType;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileAttributes extends ArchiveFile {
	private FileType profile;
	private String owner;
	private String group;
	private long createTime;
	private long accessTime;
	private long modifiedTime;
	private long revision;
	private Entry[] entries2;
	public static boolean cancelled;

	public FileAttributes() {
		header = new Flags();
	}

	public static ArchiveFile readFrom(InputStream stream, String encoding) throws IOException {
		boolean abort = cancelled;
		FileAttributes file = new FileAttributes();
		Flags header = (Flags) Flags.readFrom(stream, encoding);
		file.setProfile(ResultCodes.read(stream, encoding));

		if(header.hasTimestamp())
			file.setTimestamp(BigValue.readLongValue(stream));

		if(header.hasOwnerGroup()) {
			file.setOwner(ByteArrayCodec.readString(stream, encoding));
			file.setGroup(ByteArrayCodec.readString(stream, encoding));
		}

		if(header.hasExtra())
			file.setExtra(new CommandPayload(LongCodec.readInt(stream)));

		if(header.hasStartOffset()) {
			file.setStartOffset(BigValue.readLongValue(stream));
			if(header.hasLongTimes())
				file.setCreateTime(LongCodec.readLong(stream));
		}

		if(header.hasAccessTime()) {
			file.setAccessTime(BigValue.readLongValue(stream));
			if(header.hasLongTimes())
				file.setModifiedTime(LongCodec.readLong(stream));
		}

		if(header.hasEndOffset()) {
			file.setEndOffset(BigValue.readLongValue(stream));
			if(header.hasLongTimes())
				file.setVersion(LongCodec.readLong(stream));
		}

		if(header.hasEntries())
			file.setEntries(EntryListCodec.readEntries(stream, encoding));

		if(header.hasOptions()) {
			int size = LongCodec.readInt(stream);

			for(int i = 0; i < size; i++) {
				String key = ByteArrayCodec.readString(stream, encoding);
				byte[] value = ByteArrayCodec.readBytes(stream);
				file.putEntry(key, value);

				if(abort)
					break;
			}
		}

		return file;
	}

	public static ArchiveFile fromAdapter(FileEntry2 adapter) {
		Assert.notNull(adapter);
		FileAttributes file = new FileAttributes();

		try {                      
			file.setTimestamp(adapter.getTimestamp());
		}
		catch(Exception e) {
		}

		try {
			file.setSizeX(Integer.parseInt(adapter.getSizeX()));
		}
		catch(Exception e) {
		}

		try {
			file.setOwner(adapter.getOwner());
			file.setGroup(adapter.getGroup());
		}
		catch(Exception e) {
		}

		try {
			file.setExtra(adapter.getExtra());
		}
		catch(Exception e) {
		}

		try {
			file.setStartOffset(adapter.getStartOffset());
			file.setCreateTime(adapter.getCreateTime());
			file.setAccessTime(adapter.getAccessTime());
			file.setModifiedTime(adapter.getModifiedTime());
			file.setEndOffset(adapter.getEndOffset());
			file.setVersion(adapter.getVersion());
		}
		catch(Exception e) {
		}

		try {
			file.setEntries(adapter.getEntries());
		}
		catch(Exception e) {
		}

		return file;
	}

	public void setProfile(FileType profile) {
		Assert.notNull(profile);
		this.profile = profile;
	}

	public FileType getProfile() {
		return profile;
	}

	public void setOwner(String owner) {
		this.owner = owner;
		((Flags) header).markOwnerChanged();
	}

	public String getOwner() {
		return owner;
	}

	public void setGroup(String group) {
		this.group = group;
		((Flags) header).markOwnerChanged();
	}

	public String getGroup() {
		return group;
	}

	@Override
	public void setStartOffset(long startOffset) {
		this.startOffset = startOffset;
		((Flags) header).markStartChanged();
	}

	public long getSize() {
		return startOffset;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
		((Flags) header).markTimesChanged();
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setAccessTime(long accessTime) {
		this.accessTime = accessTime;
		((Flags) header).markAccessChanged();
	}

	public long getAccessTime() {
		return accessTime;
	}

	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
		((Flags) header).markTimesChanged();
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	@Override
	public void setEndOffset(long endOffset) {
		this.endOffset = endOffset;
		((Flags) header).markEndChanged();
	}

	public long getChecksum() {
		return endOffset;
	}

	public void setVersion(long version) {
		this.revision = version;
		((Flags) header).markTimesChanged();
	}

	public long getVersion() {
		return revision;
 	}

	public void setEntries(Entry[] entries) {
		Assert.notNull(entries);
		this.entries2 = entries;
		((Flags) header).markEntriesChanged();
	}

	public Entry[] getEntries() {
		return entries2;
	}

	@Override
	public void write(OutputStream stream, String encoding) throws IOException {
		header.writeTo(stream);
		ResultCodes.write(profile, stream);
		Flags flags = (Flags) header;

		if(flags.hasTimestamp())
			BigValue.writeLongValue(timestamp, stream);

		if(flags.hasOwnerGroup()) {
			ByteArrayCodec.writeString(owner, encoding, stream);
			ByteArrayCodec.writeString(group, encoding, stream);
		}

		if(flags.hasExtra())
			LongCodec.write(extra.getValue(), stream);

		if(flags.hasStartOffset()) {
			BigValue.writeLongValue(startOffset, stream);
			if(flags.hasLongTimes())
				LongCodec.writeLong(createTime, stream);
		}

		if(flags.hasAccessTime()) {
			BigValue.writeLongValue(accessTime, stream);
			if(flags.hasLongTimes())
				LongCodec.writeLong(modifiedTime, stream);
		}

		if(flags.hasEndOffset()) {
			BigValue.writeLongValue(endOffset, stream);
			if(flags.hasLongTimes())
				LongCodec.writeLong(revision, stream);
		}

		if(flags.hasEntries())
			EntryListCodec.writeEntries(entries2, encoding, stream);

		writeEntries(stream, encoding);
	}

	@Override
	public void writeProperties(FileEntry2 adapter) {
		Assert.notNull(adapter);

		try {                
			adapter.setOwner(owner);
			adapter.setGroup(group);
		}
		catch(Exception e) {
		}

		try {
			adapter.setExtra(extra);
		}
		catch(Exception e) {
		}

		try {
			adapter.setEntries(entries2);
		}
		catch(Exception e) {
		}
	}
}
