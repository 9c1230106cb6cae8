/*
 * Gathers several small callbacks in one object: module version lookup and comparison, a monotonic
 * clock, construction of scheduler settings, and a listener for a location task. The version
 * methods pass straight through to ModuleLoader, and select asks a given VersionSource for both
 * versions and turns them into a choice. get builds a fresh SchedulerSettings with a per-priority
 * config map on each call. INSTANCE comes from the no-argument constructor; the View constructor
 * wraps its view in a ViewReference local to that constructor.
 */
package app.gpslog2;

import android.content.Context;
import android.location.Location;
import android.os.SystemClock;
import android.view.View;

import clocks.TimeProvider;

import events.IntKeyedCallback;

import inject.ObjectFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import jp.co.fenrovex.ic.cameraconnect.common.AppLog;
import jp.co.fenrovex.ic.cameraconnect.common.Marker;

import modules.ModuleLoader;
import modules.ModulePolicy;
import modules.VersionSelection;
import modules.VersionSource;

import priority.Priority;

import scheduling.PriorityConfig;
import scheduling.ScheduleFlag;
import scheduling.SchedulerSettings;

import tasks.OnCompleteListener;
import tasks.Task;
import tasks.Continuation;

import time.TimeSource;

import viewcompat.ViewReference;

public final class GpsSettingsHandler implements OnCompleteListener, VersionSource, ModulePolicy, TimeSource, Marker, IntKeyedCallback, ObjectFactory, Continuation {

   public static final GpsSettingsHandler INSTANCE = new GpsSettingsHandler();

   public GpsSettingsHandler(View view) {
      ViewReference reference = new ViewReference(view);
      reference.view = view;
   }

   @Override
   public int remoteVersion(Context context, String moduleId, boolean forceStaging) {
      // Passes the caller's forceStaging through; select below always asks with true.
      return ModuleLoader.remoteVersion(context, moduleId, forceStaging);
   }

   @Override
   public Object then(Task task) {
      // Returns null whatever the task holds.
      return null;
   }

   @Override
   public int localVersion(Context context, String moduleId) {
      return ModuleLoader.localVersion(context, moduleId);
   }

   @Override
   public long now() {
      // elapsedRealtime counts milliseconds since boot, including deep sleep, and is not moved by
      // changes to the wall clock.
      return SystemClock.elapsedRealtime();
   }

   @Override
   public VersionSelection select(Context context, String moduleId, VersionSource source) {
      VersionSelection selection = new VersionSelection();
      int localVersion = source.localVersion(context, moduleId);
      selection.localVersion = localVersion;
      int remoteVersion = source.remoteVersion(context, moduleId, true);
      selection.remoteVersion = remoteVersion;
      // Both versions zero gives 0; otherwise a local version at least as high gives -1 and a
      // newer remote gives 1: local 3 with remote 5 gives 1, local 5 with remote 5 gives -1.
      int choice = localVersion == 0 && remoteVersion == 0 ? 0 : localVersion >= remoteVersion ? -1 : 1;
      selection.choice = choice;
      return selection;
   }

   @Override
   public Object get() {
      // The clock, the map and the settings are built anew on every call, so callers never share
      // them.
      TimeProvider clock = new TimeProvider(12);
      HashMap map = new HashMap();
      Set emptyFlags = Collections.EMPTY_SET;
      if (emptyFlags == null) {
         throw new NullPointerException("Null flags");
      }
      PriorityConfig defaultConfig = new PriorityConfig(30000L, 86400000L, emptyFlags);

      // DEFAULT and HIGHEST differ only in their first value (30000 against 1000) and share the
      // empty flag set.
      map.put(Priority.DEFAULT, defaultConfig);
      if (emptyFlags == null) {
         throw new NullPointerException("Null flags");
      }
      PriorityConfig highestConfig = new PriorityConfig(1000L, 86400000L, emptyFlags);

      map.put(Priority.HIGHEST, highestConfig);
      if (emptyFlags == null) {
         throw new NullPointerException("Null flags");
      }
      ScheduleFlag[] idleFlags = {ScheduleFlag.DEVICE_IDLE};

      // VERY_LOW is the one config with a flag, an unmodifiable set holding DEVICE_IDLE, and it
      // uses 86400000 for both values.
      Set idleFlagSet = Collections.unmodifiableSet(new HashSet(Arrays.asList(idleFlags)));
      if (idleFlagSet == null) {
         throw new NullPointerException("Null flags");
      }
      PriorityConfig veryLowConfig = new PriorityConfig(86400000L, 86400000L, idleFlagSet);

      // Three distinct keys are put, so the check below throws whenever Priority declares more
      // than three constants.
      map.put(Priority.VERY_LOW, veryLowConfig);
      // Every Priority value needs a config. Otherwise this throws IllegalStateException.
      if (map.keySet().size() < Priority.values().length) {
         throw new IllegalStateException("Not all priorities have been configured");
      }
      new HashMap();
      return new SchedulerSettings(clock, map);
   }

   /**
    * Ignores both the code and the value.
    */
   @Override
   public void handle(int code, Object value) {
   }

   @Override
   public void onComplete(Task task) {
      // The result is cast to Location, so a successful task must yield a Location or nothing.
      if (task.isSuccessful() && task.getResult() != null) {
         Location location = (Location) task.getResult();
         // Locale.ENGLISH keeps a dot as the decimal separator and %f prints six decimals, so
         // 35.6812 becomes "35.681200" after the label.
         String latitudeText = String.format(Locale.ENGLISH, "%s: %f", "\u7def\u5ea6", Double.valueOf(location.getLatitude()));
         String longitudeText = String.format(Locale.ENGLISH, "%s: %f", "\u7d4c\u5ea6", Double.valueOf(location.getLongitude()));
         "########## onComplete(Task<LocationSettingsResponse> task ".concat(latitudeText);
         AppLog logger = AppLog.instance;
         "########## onComplete(Task<LocationSettingsResponse> task ".concat(longitudeText);
      } else {
         AppLog logger = AppLog.instance;
      }
      Objects.toString(task.getException());
      task.isSuccessful();
   }

   public GpsSettingsHandler() {
   }
}
