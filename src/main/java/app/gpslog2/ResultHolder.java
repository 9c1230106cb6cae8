package app.gpslog2;

import location.BatchLoader;

/**
 * Holds the BatchLoader it was given. The reference never changes after construction.
 */
public final class ResultHolder {

   public final BatchLoader result;

   public ResultHolder(BatchLoader batchLoader) {
      result = batchLoader;
   }
}
