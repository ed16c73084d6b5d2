/*
 * Maps rows of one log table to FileInfo2 records and back. Each of the thirteen public Field
 * constants pairs a column name with an int argument. getFields lists them in a fixed order, which
 * LogQuery uses for its SELECT. mapRow reads each column by name through a getRecord…Value method
 * and stores it in a FileInfo2 property, often one with a different name; the toRecord…Value
 * methods read the same properties back, boxing primitives. exists, create and delete always throw
 * SQLException.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.util.db.sql.Field;
import com.elrorio.util.db.sql.Table;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

class LogTable implements Table {

    /**
     * These are public and static so that LogQuery can refer to recordTime for ordering without an
     * instance.
     */
    public static final Field recordId = new Field(decode(toCharArrayXor("")), 4), recordTime = new Field(decode(toCharArrayXor("")), 93), recordUser = new Field(decode(toCharArrayXor("")), 12), recordSeq = new Field(decode(toCharArrayXor("")), 4), recordAction = new Field(decode(toCharArrayXor("")), 12), recordFlag = new Field(decode(toCharArrayXor("")), 4), recordSource = new Field(decode(toCharArrayXor("")), 12), recordTarget = new Field(decode(toCharArrayXor("")), 12), recordStatus = new Field(decode(toCharArrayXor("")), 12), recordDetail = new Field(decode(toCharArrayXor("")), 12), recordNote = new Field(decode(toCharArrayXor("")), 12), recordSize = new Field(decode(toCharArrayXor("")), 4), recordCount = new Field(decode(toCharArrayXor("")), 4);

    private static final String tableName = decode(toCharArrayXor(""));

    public String getName() {
        return tableName;
    }

    /**
     * A new array is built on each call, so callers may alter it without affecting later calls.
     * This order sets the column order of the SELECT.
     */
    public Field[] getFields() {
        return new Field[] {
                recordId,
                recordTime,
                recordUser,
                recordSeq,
                recordAction,
                recordFlag,
                recordSource,
                recordTarget,
                recordStatus,
                recordDetail,
                recordNote,
                recordSize,
                recordCount
        };
    }

    public boolean exists(Connection connection) throws SQLException {
        // Schema operations are not supported here: exists, create and delete all throw with the
        // same message.
        throw new SQLException(text);
    }

    public void create(Connection connection) throws SQLException {
        throw new SQLException(text);
    }

    public void delete(Connection connection) throws SQLException {
        throw new SQLException(text);
    }

    /**
     * Columns land in properties with other names: seq→attributes, action→group, flag→count,
     * source→title, target→description, status→label, detail→name, note→path, count→timeout. Any
     * change here must be matched in the paired toRecord…Value method.
     */
    public FileInfo2 mapRow(ResultSet resultSet) throws SQLException {

        FileInfo2 fileInfo2 = new FileInfo2();

        fileInfo2.setPosition(getRecordIdValue(resultSet));
        fileInfo2.setModified(getRecordTimeValue(resultSet));
        fileInfo2.setOwner(getRecordUserValue(resultSet));
        fileInfo2.setAttributes(getRecordSeqValue(resultSet));
        fileInfo2.setGroup(getRecordActionValue(resultSet));
        fileInfo2.setCount(getRecordFlagValue(resultSet));
        fileInfo2.setTitle(getRecordSourceValue(resultSet));
        fileInfo2.setDescription(getRecordTargetValue(resultSet));
        fileInfo2.setLabel(getRecordStatusValue(resultSet));
        fileInfo2.setName(getRecordDetailValue(resultSet));
        fileInfo2.setPath(getRecordNoteValue(resultSet));
        fileInfo2.setSize(getRecordSizeValue(resultSet));
        fileInfo2.setTimeout(getRecordCountValue(resultSet));

        return fileInfo2;
    }

    public long getRecordIdValue(ResultSet resultSet) throws SQLException {
        // ResultSet.getLong returns 0 for SQL NULL, so a NULL id reads as position 0.
        return resultSet.getLong(recordId.getName());
    }

    public Object toRecordIdValue(FileInfo2 fileInfo2) {
        return new Long(fileInfo2.getPosition());
    }

    public Date getRecordTimeValue(ResultSet resultSet) throws SQLException {
        // For a NULL time column getTimestamp returns null, and the getTime call then throws
        // NullPointerException out of mapRow. Otherwise only the millisecond value is kept in a
        // plain Date.
        return new Date(resultSet.getTimestamp(recordTime.getName()).getTime());
    }

    public Object toRecordTimeValue(FileInfo2 fileInfo2) {
        // Inverse of getRecordTimeValue; a FileInfo2 with no modified date throws
        // NullPointerException here.
        return new Timestamp(fileInfo2.getModified().getTime());
    }

    public String getRecordUserValue(ResultSet resultSet) throws SQLException {
        // getString passes SQL NULL through as null; the same holds for every String column below.
        return resultSet.getString(recordUser.getName());
    }

    public String toRecordUserValue(FileInfo2 fileInfo2) {
        return fileInfo2.getOwner();
    }

    public int getRecordSeqValue(ResultSet resultSet) throws SQLException {
        // getInt returns 0 for SQL NULL.
        return resultSet.getInt(recordSeq.getName());
    }

    public Integer toRecordSeqValue(FileInfo2 fileInfo2) {
        return new Integer(fileInfo2.getAttributes());
    }

    public String getRecordActionValue(ResultSet resultSet) throws SQLException {
        return resultSet.getString(recordAction.getName());
    }

    public String toRecordActionValue(FileInfo2 fileInfo2) {
        return fileInfo2.getGroup();
    }

    public int getRecordFlagValue(ResultSet resultSet) throws SQLException {
        // The flag column fills FileInfo2's count property, not a flag.
        return resultSet.getInt(recordFlag.getName());
    }

    public Integer toRecordFlagValue(FileInfo2 fileInfo2) {
        return new Integer(fileInfo2.getCount());
    }

    public String getRecordSourceValue(ResultSet resultSet) throws SQLException {
        return resultSet.getString(recordSource.getName());
    }

    public String toRecordSourceValue(FileInfo2 fileInfo2) {
        return fileInfo2.getTitle();
    }

    public String getRecordTargetValue(ResultSet resultSet) throws SQLException {
        return resultSet.getString(recordTarget.getName());
    }

    public String toRecordTargetValue(FileInfo2 fileInfo2) {
        return fileInfo2.getDescription();
    }

    public String getRecordStatusValue(ResultSet resultSet) throws SQLException {
        return resultSet.getString(recordStatus.getName());
    }

    public String toRecordStatusValue(FileInfo2 fileInfo2) {
        return fileInfo2.getLabel();
    }

    public String getRecordDetailValue(ResultSet resultSet) throws SQLException {
        return resultSet.getString(recordDetail.getName());
    }

    public String toRecordDetailValue(FileInfo2 fileInfo2) {
        return fileInfo2.getName();
    }

    public String getRecordNoteValue(ResultSet resultSet) throws SQLException {
        return resultSet.getString(recordNote.getName());
    }

    public String toRecordNoteValue(FileInfo2 fileInfo2) {
        return fileInfo2.getPath();
    }

    public long getRecordSizeValue(ResultSet resultSet) throws SQLException {
        return resultSet.getLong(recordSize.getName());
    }

    public Long toRecordSizeValue(FileInfo2 fileInfo2) {
        return new Long(fileInfo2.getSize());
    }

    public long getRecordCountValue(ResultSet resultSet) throws SQLException {
        // The count column is stored as FileInfo2's timeout.
        return resultSet.getLong(recordCount.getName());
    }

    public Long toRecordCountValue(FileInfo2 fileInfo2) {
        // Reads timeout, which mirrors the mapping in mapRow.
        return new Long(fileInfo2.getTimeout());
    }
    /**
     * The shared message for the three unsupported schema operations.
     */
    private static final String text = decode(toCharArrayXor(""));
    private static char[] toCharArrayXor(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3a;
        }
        return chars;
    }

    // XOR-decodes a string constant
    private static String decode(char[] chars) {
        char[] chars1 = chars;
        for (int i = 0, length = chars1.length; i < length; i++) {
            chars1[i] ^= ((i % 5) == 0) ? 0x29 : (((i % 5) == 1) ? 0x32 : (((i % 5) == 2) ? 0x69 : (((i % 5) == 3) ? 0x39 : 0x3a)));
        }
        return new String(chars1).intern();
    }
}
