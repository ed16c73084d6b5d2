/*
 * Contract that maps an index key to a Lucene Directory and removes the storage behind a key, both
 * failing with a checked exception.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene;

import com.elrorio.inet.mft.subsystems.searching.IndexKey;

import org.apache.lucene.store.Directory;

public interface DirectoryManager
{
    Directory getDirectory(IndexKey key) throws DirectoryManager$FactoryException;

    void deleteDirectory(IndexKey key) throws DirectoryManager$FactoryException;
}
