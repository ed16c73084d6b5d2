/*
 * A DataFile that can produce a counterpart bound to another DataSource.
 */
package com.elrorio.util.serialization;

public interface DataSourceFile<T> extends DataFile<T> {

    public DataSourceFile<T> copy(DataSource source);

}
