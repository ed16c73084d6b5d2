package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.MftVisitable;
import com.elrorio.inet.vfs.VfsFile;

import java.util.Collection;

/**
 * Part of the search subsystem.
 * <p/>
 * It's main responsibilities are following:
 * <ul>
 * <li>create/drop/modify index, including files records</li>
 * <li>search mft visitable</li>
 * </ul>
 */
public interface SearchingEngine {

    /**
     * Indexes provided files
     *
     * @param indexKey key which uniquely identify index
     * @param files    files list to index
     * @throws SearchingEngine$EngineException in case of unexpected error
     */
    void index(IndexKey indexKey, Collection<VfsFile> files) throws SearchingEngine$EngineException;

    /**
     * Adds provided files to the index
     *
     * @param indexKey key which uniquely identify index
     * @param files    files list to add
     * @throws SearchingEngine$EngineException in case of unexpected error
     */
    void add(IndexKey indexKey, Collection<VfsFile> files) throws SearchingEngine$EngineException;

    /**
     * Deletes particular file record from an index
     *
     * @param indexKey key which uniquely identify index
     * @param file     record to delete
     * @throws SearchingEngine$EngineException in case of unexpected error
     */
    void delete(IndexKey indexKey, VfsFile file) throws SearchingEngine$EngineException;

    /**
     * Deletes index by provide index key
     *
     * @param indexKey key which uniquely identify index
     * @throws SearchingEngine$EngineException in case of unexpected error
     */
    void delete(IndexKey indexKey) throws SearchingEngine$EngineException;

    /**
     * Search for mft visitable in an index
     *
     * @param indexKey   key which uniquely identify index
     * @param visitable condition which will be used to filter data
     * @return collection of the matching files names
     * @throws SearchingEngine$EngineException in case of unexpected error
     */
    Collection<String> search(IndexKey indexKey, MftVisitable visitable) throws SearchingEngine$EngineException;

}
