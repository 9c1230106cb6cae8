/*
 * Item database whose sortItems always orders a list in place with ImageItemComparator, using
 * high-to-low order and mode 2. sortBy returns the given list as it is, whatever order is
 * requested.
 */
package com.fenrovex.eos;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class IMLItemDatabase extends EOSItemDatabase {
  /*
   * Constructor
   */
  public IMLItemDatabase() {
    super();
  }

  public IMLItemDatabase(StorageVolume volume, DateFilter filter, boolean addDir) {
    super(volume, filter, addDir);
  }

  public IMLItemDatabase(StorageVolume volume, DateFilter filter) {
    super(volume, filter);
  }

  @Override
  public final void sortItems(LinkedList list) {
    Collections.sort(list,
        new ImageItemComparator(SortOrder.EOS_ORDER_HIGH_TO_LOW, 2));
  }

  @Override
  public final List sortBy(SortOrder sortOrder, List list) {
    // no files sort
    return list;
  }
}
