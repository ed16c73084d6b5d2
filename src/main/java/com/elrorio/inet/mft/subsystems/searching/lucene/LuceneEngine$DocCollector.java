/*
 * Records the document number of every hit a Lucene search reports, in arrival order and
 * regardless of score, and afterwards loads the stored document for each number from the searcher
 * that produced them.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene;

import com.elrorio.util.CollectionTools;

import java.util.Collection;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.HitCollector;
import org.apache.lucene.search.IndexSearcher;

public class LuceneEngine$DocCollector extends HitCollector
{
  private final Collection<Integer> ids = CollectionTools.newLinkedList();

  public void collect(int doc, float score)
  {
    this.ids.add(Integer.valueOf(doc));
  }

  public Collection<Document> getDocuments(IndexSearcher searcher) throws Exception {
    Collection docs = CollectionTools.newLinkedList();
    for (Integer id : this.ids)
    {
      docs.add(searcher.doc(id.intValue()));
    }
    return docs;
  }
}
