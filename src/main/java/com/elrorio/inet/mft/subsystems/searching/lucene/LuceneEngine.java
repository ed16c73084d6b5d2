/*
 * Runs file searching over Lucene indexes, one index per IndexKey, whose Directory is supplied by
 * the DirectoryManager. The document-level writes open a fresh StandardAnalyzer and IndexWriter
 * per call. They turn each VfsFile into a document holding path, name, size and day-resolution
 * modification date, plus analysed content when the content provider supports the file. They close
 * writer, directory and analyser in finally blocks. A search runs the criteria through this class
 * as a visitor, building one Lucene Query per query type and ANDing composite ones, then returns
 * the stored paths of all hits. Between calls only the final configuration fields are shared.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene;

import com.elrorio.inet.mft.MftVisitable;
import com.elrorio.inet.mft.subsystems.searching.IndexKey;
import com.elrorio.inet.mft.subsystems.searching.SearchingEngine;
import com.elrorio.inet.mft.subsystems.searching.SearchingEngine$EngineException;
import com.elrorio.inet.mft.subsystems.searching.queries.ComponentQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.ComponentQuery$Visitor;
import com.elrorio.inet.mft.subsystems.searching.queries.ContentQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.ContentQuery$Visitor;
import com.elrorio.inet.mft.subsystems.searching.queries.ModificationDateQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.ModificationDateQuery$Visitor;
import com.elrorio.inet.mft.subsystems.searching.queries.ModificationDateRangeQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.ModificationDateRangeQuery$Visitor;
import com.elrorio.inet.mft.subsystems.searching.queries.NameQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.NameQuery$Visitor;
import com.elrorio.inet.mft.subsystems.searching.queries.SizeQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.SizeQuery$Visitor;
import com.elrorio.inet.vfs.VirtualPathUtils;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.Assert;
import com.elrorio.util.Visitable$VisitorException;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumberTools;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.RangeQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.store.Directory;

public class LuceneEngine
  implements SearchingEngine, NameQuery$Visitor, SizeQuery$Visitor, ModificationDateQuery$Visitor, ModificationDateRangeQuery$Visitor, ContentQuery$Visitor, ComponentQuery$Visitor
{
  /**
   * Field names shared by createDocument and the query builders; a query only matches when it uses
   * the exact name the value was stored under.
   */
  private static final String FIELD_PATH = decodeString(xorToChars(""));
  private static final String FIELD_NAME = decodeString(xorToChars(""));
  private static final String FIELD_SIZE = decodeString(xorToChars(""));
  private static final String FIELD_MODIFIED = decodeString(xorToChars(""));
  private static final String FIELD_CONTENT = decodeString(xorToChars(""));

  // Encoded string constants, decoded when the class is loaded.
  private static final String[] strings = {
    decodeString(xorToChars("")),
    decodeString(xorToChars("")),
    decodeString(xorToChars("")),
    decodeString(xorToChars("")),
    decodeString(xorToChars("")),
    decodeString(xorToChars("")),
    decodeString(xorToChars("")),
    decodeString(xorToChars("")),
    decodeString(xorToChars("")),
    decodeString(xorToChars("")),
    decodeString(xorToChars("")),
    decodeString(xorToChars(""))
  };

  private final DirectoryManager directoryManager;
  /**
   * Only stored and shown in toString here; the writers below take their lock handling from the
   * Directory.
   */
  private final String lockDirectory;
  /**
   * Passed to every IndexWriter as its per-field term limit, so tokens past this count in a long
   * content field are not indexed.
   */
  private final int maxFieldLength;
  private final FileContentProvider contentProvider;
  private final Logger logger;

  public LuceneEngine(DirectoryManager directoryManager, String lockDirectory, int maxFieldLength, FileContentProvider contentProvider)
  {
    Assert.notNull(directoryManager);
    this.directoryManager = directoryManager;

    Assert.notNull(lockDirectory);
    this.lockDirectory = lockDirectory;

    // Rejects a non-positive field limit before any writer can be built with it.
    Assert.greater(maxFieldLength, 0L, strings[2]);
    this.maxFieldLength = maxFieldLength;

    Assert.notNull(contentProvider);
    this.contentProvider = contentProvider;

    this.logger = Logger.getLogger(strings[(2361 - 2360)]);

    // Must run after every field is assigned, because logInstanceParameters prints toString, which
    // reads all of them.
    logInstanceCreated();
    logInstanceParameters();
  }

  /**
   * Rebuilds the index for key from scratch, so files must be the complete set; anything indexed
   * earlier but absent from files is lost.
   */
  public void index(IndexKey key, Collection<VfsFile> files)
    throws SearchingEngine$EngineException
  {
    Analyzer analyzer = new StandardAnalyzer();

    IndexWriter indexWriter = null;
    Directory directory = null;
    try {
      directory = this.directoryManager.getDirectory(key);

      // create=true discards existing documents in the directory before the loop adds new ones.
      indexWriter = new IndexWriter(directory, analyzer, true, new IndexWriter.MaxFieldLength(this.maxFieldLength));
      for (VfsFile file : files)
      {
        logIndexingFile(file);
        indexWriter.addDocument(createDocument(file));
      }

      // Merges segments once after all additions so later searches open a single segment.
      indexWriter.optimize();
    } catch (Exception e) {
      throw new SearchingEngine$EngineException(e); } finally {
      // The writer is closed before its directory, since closing the writer flushes into that
      // directory. The two-argument close also clears any write lock left behind.
      LuceneTools.close(indexWriter, directory);
      LuceneTools.close(directory);
      analyzer.close();
    }
  }

  /**
   * Inserts or replaces documents keyed by exact path, keeping the rest of the index. Adding a
   * file whose path is already indexed leaves one document for it, not two.
   */
  public void add(IndexKey key, Collection<VfsFile> files)
    throws SearchingEngine$EngineException
  {
    Analyzer analyzer = new StandardAnalyzer();

    IndexWriter indexWriter = null;
    Directory directory = null;
    try {
      directory = this.directoryManager.getDirectory(key);

      // An index is created only when none can be opened, e.g. on the first add for a new key.
      // Otherwise create=true here would wipe existing documents.
      boolean createNewIndex = !LuceneTools.indexExists(directory);

      indexWriter = new IndexWriter(directory, analyzer, createNewIndex, new IndexWriter.MaxFieldLength(this.maxFieldLength));
      for (VfsFile file : files)
      {
        logIndexingFile(file);
        Document document = createDocument(file);
        // updateDocument deletes every document whose path term equals this path, then adds the
        // new one, as one step.
        indexWriter.updateDocument(new Term(FIELD_PATH, file.getPath()), document);
      }

      indexWriter.optimize();
    } catch (Throwable e) {
      throw new SearchingEngine$EngineException(e); } finally {
      LuceneTools.close(indexWriter, directory);
      LuceneTools.close(directory);
      analyzer.close();
    }
  }

  /**
   * Removes the document for file's path and every document below it, treating the path as a
   * possible directory.
   */
  public void delete(IndexKey key, VfsFile file)
    throws SearchingEngine$EngineException
  {
    Analyzer analyzer = new StandardAnalyzer();

    IndexWriter indexWriter = null;
    Directory directory = null;
    try {
      directory = this.directoryManager.getDirectory(key);

      // create=false keeps the existing index; this call only ever removes documents.
      indexWriter = new IndexWriter(directory, analyzer, false, new IndexWriter.MaxFieldLength(this.maxFieldLength));
      indexWriter.deleteDocuments(createPathQuery(file));
    } catch (FileNotFoundException e) {
      logFileNotFound(file);
    } catch (Throwable e) {
      throw new SearchingEngine$EngineException(e); } finally {
      LuceneTools.close(indexWriter, directory);
      LuceneTools.close(directory);
      analyzer.close();
    }
  }

  /**
   * Drops the whole index for key through the manager instead of deleting documents one by one.
   */
  public void delete(IndexKey key)
    throws SearchingEngine$EngineException
  {
    try
    {
      this.directoryManager.deleteDirectory(key);
    } catch (Throwable e) {
      throw new SearchingEngine$EngineException(e); }
  }

  public Collection<String> search(IndexKey key, MftVisitable criteria)
    throws SearchingEngine$EngineException
  {
    try {
      // accept dispatches to the matching handle method below, whose result is cast to Query. For
      // example, a NameQuery becomes a WildcardQuery on the name field.
      Query query = (Query)criteria.accept(this);
      Collection docs = search(key, query);
      // Paths come from documents already loaded by search(key, query), so they stay readable
      // after its searcher is closed.
      return Algorithms.copy(TransformIterator.iterator(docs, new LuceneEngine$PathExtractor()));
    } catch (Throwable e) {
      throw new SearchingEngine$EngineException(e); }
  }

  /**
   * The name field is stored unanalysed, so the value's * and ? wildcards match against the whole,
   * case-preserved file name.
   */
  public Object handle(NameQuery visitable)
    throws Visitable$VisitorException
  {
    Term term = new Term(FIELD_NAME, visitable.getValue());
    return new WildcardQuery(term);
  }

  public Query handle(SizeQuery visitable)
    throws Visitable$VisitorException
  {
    // Sizes are indexed through NumberTools.longToString, whose fixed-width strings sort in
    // numeric order, so string ranges act as numeric ranges.
    switch (visitable.getPredicate()) {
    case EQUALS:
      Term term = new Term(FIELD_SIZE, NumberTools.longToString(visitable.getValue()));
      return new TermQuery(term);
    case GREATER:
      Term lowerTerm = new Term(FIELD_SIZE, NumberTools.longToString(visitable.getValue()));
      Term maxTerm = new Term(FIELD_SIZE, NumberTools.longToString((9223372036854775807L)));
      // Exclusive bounds: GREATER 100 matches 101 and up but not 100 itself.
      return new RangeQuery(lowerTerm, maxTerm, false);
    case LESS:
      Term minTerm = new Term(FIELD_SIZE, NumberTools.longToString(0L));
      Term greaterTerm = new Term(FIELD_SIZE, NumberTools.longToString(visitable.getValue()));
      // Exclusive on both ends, so LESS 100 matches sizes strictly between the lower bound and
      // 100.
      return new RangeQuery(minTerm, greaterTerm, false);
    }
    // Reached for any predicate without a case above; the message ends with the predicate's text.
    throw new Visitable$VisitorException(strings[9] + visitable.getPredicate());
  }

  public Query handle(ModificationDateQuery visitable)
    throws Visitable$VisitorException
  {
    Calendar date = visitable.getValue();
    // Truncated to the day (DateTools uses GMT), matching how createDocument indexes modification
    // times, so EQUALS matches any time on that day.
    String value = DateTools.timeToString(date.getTimeInMillis(), DateTools.Resolution.DAY);
    String beginning = DateTools.timeToString(1L, DateTools.Resolution.DAY);
    // Open ends of the GREATER and LESS ranges, computed for every predicate. The lower end uses
    // time 1 and the upper end Long.MAX_VALUE, both rendered at day resolution.
    String end = DateTools.timeToString(9223372036854775807L, DateTools.Resolution.DAY);

    switch (visitable.getPredicate()) {
    case EQUALS:
      Term term = new Term(FIELD_MODIFIED, value);
      return new TermQuery(term);
    case GREATER:
      Term dayLowerTerm = new Term(FIELD_MODIFIED, value);
      Term dayMaxTerm = new Term(FIELD_MODIFIED, end);
      // Exclusive, so files modified on the given day itself are not matched.
      return new RangeQuery(dayLowerTerm, dayMaxTerm, false);
    case LESS:
      Term startTerm = new Term(FIELD_MODIFIED, beginning);
      Term endTerm = new Term(FIELD_MODIFIED, value);
      return new RangeQuery(startTerm, endTerm, false);
    }
    throw new Visitable$VisitorException(strings[9] + visitable.getPredicate());
  }

  public Query handle(ModificationDateRangeQuery visitable)
    throws Visitable$VisitorException
  {
    // Both ends are cut to the day, and the range is inclusive, so every file modified on the
    // start day through the end day matches.
    String first = DateTools.timeToString(visitable.getStartDate().getTimeInMillis(), DateTools.Resolution.DAY);
    String last = DateTools.timeToString(visitable.getEndDate().getTimeInMillis(), DateTools.Resolution.DAY);

    Term firstTerm = new Term(FIELD_MODIFIED, first);
    Term lastTerm = new Term(FIELD_MODIFIED, last);
    return new RangeQuery(firstTerm, lastTerm, true);
  }

  public Object handle(ContentQuery visitable)
    throws Visitable$VisitorException
  {
    Analyzer analyzer = new StandardAnalyzer();
    try {
      // Parses Lucene query syntax against the content field using StandardAnalyzer, the same
      // analyser used when content was indexed, so query terms are normalised the same way.
      QueryParser parser = new QueryParser(FIELD_CONTENT, analyzer);
      return parser.parse(visitable.getValue());
    } catch (Throwable e) {
      // Parse errors reach the caller as a VisitorException, which search wraps again in an
      // EngineException.
      throw new Visitable$VisitorException(e); } finally {
      analyzer.close();
    }
  }

  public Query handle(ComponentQuery visitable)
    throws Visitable$VisitorException
  {
    // Each sub-query is a MUST clause, so a document has to satisfy all of them. With no
    // components the BooleanQuery has no clauses and matches nothing.
    BooleanQuery query = new BooleanQuery();
    try {
      for (Object component : visitable.getQueries())
      {
        // Nested ComponentQuery values recurse through accept into this same method.
        Query queryComponent = (Query)((MftVisitable)component).accept(this);

        query.add(queryComponent, BooleanClause.Occur.MUST);
      }

      return query;
    } catch (Throwable e) {
      throw new Visitable$VisitorException(e);
    }
  }

  @Override
  public String toString()
  {
    // Used by logInstanceParameters to report the configuration at CONFIG level.
    return strings[6] + this.directoryManager + strings[7] + this.lockDirectory + strings[5] + this.maxFieldLength + strings[8] + this.contentProvider + '}';
  }

  private Document createDocument(VfsFile file)
    throws Exception
  {
    Document document = new Document();

    // Path, name, size and date are stored unanalysed as single terms, so exact-term, wildcard and
    // range queries see the raw values and the path is available to extract after a search.
    document.add(new Field(FIELD_PATH, file.getPath(), Field.Store.YES, Field.Index.NOT_ANALYZED));
    document.add(new Field(FIELD_NAME, file.getName(), Field.Store.YES, Field.Index.NOT_ANALYZED));
    document.add(new Field(FIELD_SIZE, NumberTools.longToString(file.getLength()), Field.Store.YES, Field.Index.NOT_ANALYZED));
    document.add(new Field(FIELD_MODIFIED, DateTools.timeToString(file.getModificationTime(), DateTools.Resolution.DAY), Field.Store.YES, Field.Index.NOT_ANALYZED));

    addContent(file, document);

    return document;
  }

  /**
   * Files the provider does not support are indexed without content; those fields still make them
   * findable by path, name, size and date.
   */
  private void addContent(VfsFile file, Document document)
    throws IOException
  {
    if (!this.contentProvider.supports(file)) {
      return;
    }
    try
    {
      String content = this.contentProvider.getContent(file);
      // Content is analysed for full-text queries but not stored, so it never appears in loaded
      // documents.
      document.add(new Field(FIELD_CONTENT, content, Field.Store.NO, Field.Index.ANALYZED));
    } catch (Throwable e) {
      // A failure to read content is logged at FINE and swallowed; the file still gets indexed
      // without its content.
      this.logger.log(Level.FINE, strings[(2366 - 2363)], e);
    }
  }

  /**
   * Collects every hit, not a ranked top slice, and loads its stored document.
   */
  public Collection<Document> search(IndexKey key, Query query)
    throws Exception
  {
    Directory directory = null;
    IndexSearcher searcher = null;
    try {
      directory = this.directoryManager.getDirectory(key);

      searcher = new IndexSearcher(directory);
      LuceneEngine$DocCollector docCollector = new LuceneEngine$DocCollector();
      searcher.search(query, docCollector);

      // Documents must be loaded here, before the finally block closes the searcher and directory
      // that getDocuments reads from.
      return docCollector.getDocuments(searcher); } finally {
      LuceneTools.close(searcher);
      LuceneTools.close(directory); }
  }

  private BooleanQuery createPathQuery(VfsFile file)
  {
    BooleanQuery query = new BooleanQuery();
    Term term = new Term(FIELD_PATH, file.getPath());
    // Both clauses are SHOULD, so a document matching either the exact path or the directory mask
    // is deleted.
    query.add(new TermQuery(term), BooleanClause.Occur.SHOULD);
    query.add(createDirectoryQuery(file), BooleanClause.Occur.SHOULD);

    return query;
  }

  private WildcardQuery createDirectoryQuery(VfsFile file)
  {
    // For a path p not ending in the separator the mask is p + separator + "*", so descendants of
    // p match but a sibling whose name merely starts with p does not. When p already ends with the
    // separator, none is added, which avoids a doubled one.
    String directoryMask = file.getPath() + (file.getPath().endsWith(VirtualPathUtils.separator()) ? "" : VirtualPathUtils.separator()) + '*';

    Term term = new Term(FIELD_PATH, directoryMask);
    return new WildcardQuery(term);
  }

  private void logInstanceCreated()
  {
    // Each log helper checks its level first, so messages and format calls are built only when
    // they will be logged.
    if (!this.logger.isLoggable(Level.INFO)) {
      return;
    }
    this.logger.log(Level.INFO, strings[4]);
  }

  private void logInstanceParameters() {
    if (!this.logger.isLoggable(Level.CONFIG)) {
      return;
    }
    this.logger.log(Level.CONFIG, strings[11] + this);
  }

  private void logIndexingFile(VfsFile file) {
    if (!this.logger.isLoggable(Level.FINE)) {
      return;
    }
    // The first message is a format pattern taking the file path as its only argument.
    this.logger.log(Level.FINE, String.format(strings[(2360 - 2360)], new Object[] { file.getPath() }));
  }

  private void logFileNotFound(VfsFile file) {
    if (!this.logger.isLoggable(Level.FINE)) {
      return;
    }
    this.logger.log(Level.FINE, String.format(strings[10], new Object[] { file.getPath() }));
  }

  // First step of decoding an encoded string constant.
  private static char[] xorToChars(String encoded) {
    char[] chars = encoded.toCharArray();
    if (chars.length == 1)
    {
      chars[0] = (char)(chars[0] ^ 0x74);
    }
    return chars;
  }

  // Second step: XOR each character with a repeating five-character key.
  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++)
    {
      char key;
      switch (i % 5) {
      case 0:
        key = 'm';
        break;
      case 1:
        key = '.';
        break;
      case 2:
        key = '\013';
        break;
      case 3:
        key = 'S';
        break;
      default:
        key = 't';
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
