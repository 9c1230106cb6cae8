package app.gpslog2;

import location.LocationClient;

/**
 * Holds the LocationClient it was given. The reference never changes after construction.
 */
public final class ResultHolder {

   public final LocationClient result;

   public ResultHolder(LocationClient batchLoader) {
      result = batchLoader;
   }
}
