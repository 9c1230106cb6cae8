/*
 * Routes the completion of an asynchronous camera command to whoever waits for it, choosing the
 * branch by kind. The types of payload and target change with kind, and each branch casts them to
 * match. Many kinds only pass the command's status to a callback through
 * EOSCamera.notifyCompletion. Others first update state: the item database, a deleted item's local
 * files, the connected camera and its history, or transcode progress. An instance built with no
 * arguments instead serves getCache, using payload as the map and target as its lock.
 */
package com.fenrovex.eos;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;


import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class CameraEventHandler2 implements ResponseCallback
{
	/**
	 * Selects the branch of onResponse; the constructors fix it at 11 and 21, and callers supply
	 * the other values.
	 */
	public final int kind;
	public final Object payload;
	public final Object target;

	@Override
	public final void onResponse(AsyncCommand command)
	{
		switch (kind)
		{
		case 0:
		{
			EOSCamera.GpsTagCallback listener = (EOSCamera.GpsTagCallback)payload;
			EOSCamera camera = (EOSCamera)target;
			CameraErrorCode status = command.status;
			ArrayList objectIds = ((EOSRequestGpsTagObjectListCommand)command).locations;
			camera.getClass();
			EOSCore eosCore = EOSCore.instance;
			eosCore.getClass();
			// With the sub-handler ready, the listener runs on the main thread: directly if
			// already there, otherwise through a post. Without it, the listener runs on the
			// current thread.
			if (EOSCore.isSubHandlerReady())
			{
				if (Looper.myLooper() == Looper.getMainLooper())
				{
					listener.onResult(status, objectIds);
				}
				else
				{
					Handler handler = new Handler(Looper.getMainLooper());
					final EOSCamera.GpsTagCallback resultListener = listener;
					final CameraErrorCode resultStatus = status;
					final ArrayList resultIds = objectIds;
					handler.post(new Runnable() {
						@Override
						public void run() {
							resultListener.onResult(resultStatus, resultIds);
						}
					});
				}
			}
			else
			{
				listener.onResult(status, objectIds);
			}
			break;
		}

		case 1:
		{
			CompletionListener listener = (CompletionListener)payload;
			EOSCamera camera = (EOSCamera)target;
			CameraErrorCode status = command.status;
			Long byteCount = ((EOSRequestEstimateTranscodeSizeCommand)command).size;
			camera.getClass();
			// Passes the estimated size to the listener together with the status.
			EOSCamera.notifyResult(listener, status, byteCount);
			break;
		}

		case 2:
		{
			EOSItemDatabase database = (EOSItemDatabase)target;
			EOSDirectoryTreeCommand tree = (EOSDirectoryTreeCommand)command;
			// Only a successful tree sets the volume, replaces the database's items and announces
			// event 55 from the command's camera. On failure the database is left as it was and
			// nothing is sent.
			if (tree.status.code == 0)
			{
				database.volume = (StorageVolume)payload;
				database.replaceItems(tree.directoryItems);
				EventType eventType = EventType.EOS_CAMERA_EVENT;
				CameraEventTask2 task = new CameraEventTask2(55, 1, database);
				EventBus eventBus = EventBus.instance;
				EOSCamera sender = ((BaseCameraCommand)command).camera;
				eventBus.dispatch(eventType, sender, task);
			}
			break;
		}

		// Kinds 3, 5 to 10, 16 and 17 all do the same thing: they forward the command's status to
		// the CameraState2 callback held in payload.
		case 3:
		{
			CameraState2 callback = (CameraState2)payload;
			EOSCamera camera = (EOSCamera)target;
			CameraErrorCode status = command.status;
			camera.getClass();
			EOSCamera.notifyCompletion(callback, status);
			break;
		}

		case 5: {
			CameraState2 handler = (CameraState2)payload;
			EOSCamera camera = (EOSCamera)target;
			CameraErrorCode status = command.status;
			camera.getClass();
			EOSCamera.notifyCompletion(handler, status);
			break;
		}

		case 4:
		{
			boolean selected = false;
			// On success the item's local files are removed. The checks for a connected camera, a
			// non-null item and a nonzero fileSize come first. Any exception thrown in this block
			// is caught silently and ends the cleanup.
			if (command.status.code == 0)
			{
				EOSCamera camera = (EOSCamera)target;
				CameraItem item = ((DeleteDirectoryCommand)command).item;
				camera.getClass();
				try
				{
					SdkException.throwIfConditionMet(!camera.connected, CameraErrorCode.ERROR_COMMON_4);
					SdkException.throwIfNullWithError(new CameraErrorCode(268435971), item);
					if (item.fileSize.longValue() == 0L)
						selected = true;
					SdkException.throwIfConditionMet(selected, new CameraErrorCode(268435971));
					// Each path is deleted as a file and then cleared under the item's lock.
					// Clearing the name or the description resets the thumbnail state to 1;
					// clearing the label resets the preview state.
					if (item.getName() != null)
					{
						new File(item.getName()).delete();
						synchronized (item)
						{
							item.displayName = null;
						}
						item.setThumbState(1);
					}
					if (item.getDescription() != null)
					{
						new File(item.getDescription()).delete();
						synchronized (item)
						{
							item.description = null;
						}
						item.setThumbState(1);
					}
					if (item.getLabel() != null)
					{
						new File(item.getLabel()).delete();
						synchronized (item)
						{
							item.label = null;
						}
						item.setPreviewState(1);
					}
				}
				catch (Exception e)
				{
				}
			}
			else
			{
				// On failure the item is only deselected.
				DeleteDirectoryCommand deleteDirectoryCommand = (DeleteDirectoryCommand)command;
				CameraItem item = deleteDirectoryCommand.item;
				item.setSelected(false);
			}
			// Completion is reported for both outcomes, after any local cleanup.
			CameraState2 remoteWorker = (CameraState2)payload;
			EOSCamera camera = (EOSCamera)target;
			CameraErrorCode status = command.status;
			camera.getClass();
			EOSCamera.notifyCompletion(remoteWorker, status);
			break;
		}

		case 6: {
			CameraState2 remoteWorker = (CameraState2)payload;
			EOSCamera camera = (EOSCamera)target;
			CameraErrorCode status = command.status;
			camera.getClass();
			EOSCamera.notifyCompletion(remoteWorker, status);
			break;
		}

		case 7: {
			CameraState2 scheduleTask = (CameraState2)payload;
			EOSCamera camera = (EOSCamera)target;
			CameraErrorCode status = command.status;
			camera.getClass();
			EOSCamera.notifyCompletion(scheduleTask, status);
			break;
		}

		case 8: {
			CameraState2 gpsLog = (CameraState2)payload;
			EOSCamera camera = (EOSCamera)target;
			CameraErrorCode status = command.status;
			camera.getClass();
			EOSCamera.notifyCompletion(gpsLog, status);
			break;
		}

		case 9: {
			CameraState2 template = (CameraState2)payload;
			EOSCamera camera = (EOSCamera)target;
			CameraErrorCode status = command.status;
			camera.getClass();
			EOSCamera.notifyCompletion(template, status);
			break;
		}

		case 10: {
			CameraState2 templateList = (CameraState2)payload;
			EOSCamera camera = (EOSCamera)target;
			CameraErrorCode status = command.status;
			camera.getClass();
			EOSCamera.notifyCompletion(templateList, status);
			break;
		}

		case 11:
		{
			CameraEventListener listener = (CameraEventListener)payload;
			CameraSupportQuery query = (CameraSupportQuery)target;
			// Passes the query's supported value to the listener together with the status.
			EOSCamera.notifyResult(listener, command.status, query.supported);
			break;
		}

		case 18:
		{
			EOSCamera camera;
			SharedPreferences.Editor editor;
			// A successful connect stores the command's camera on the core; a failed one clears
			// it.
			if (command.status.code == 0)
			{
				((EOSCore)target).camera = ((ConnectCommand)command).camera;

				// History is kept only when pairing is disabled. It is a most-recent-first list of
				// maps holding name, MAC address and nickname.
				if (!EOSCore.pairingEnabled)
				{
					HashMap params = new HashMap();
					params.put("EOS_CONNECTED_CAMERA_NAME", ((EOSCore)target).camera.cameraName);
					params.put("EOS_CONNECTED_CAMERA_MAC_ADDRESS", ((EOSCore)target).camera.macAddress);
					params.put("EOS_CONNECTED_CAMERA_NICKNAME", ((EOSCore)target).camera.nickName);

					// An equal entry is removed before the new one goes in at index 0, so
					// reconnecting moves a camera to the front instead of duplicating it. The cap
					// then trims the list: with 20 saved and a new camera, the size becomes 21 and
					// the entry at index 20 is dropped.
					if (((EOSCore)target).cameraHistory.contains(params))
						((EOSCore)target).cameraHistory.remove(params);
					((EOSCore)target).cameraHistory.add(0, params);
					if (20 < ((EOSCore)target).cameraHistory.size())
						((EOSCore)target).cameraHistory.remove(20);

					EOSCore core = ((EOSCore)target);
					ArrayList cameraHistory  = core.cameraHistory;

					editor = core.context.getSharedPreferences("AESDKSettings", 0).edit();
					int i = 0;
					// Entry i is stored under the key cameraHistory(i+1) as
					// NAMEname,MACADDRESSmac,NICKNAMEnick, so the front entry goes to
					// cameraHistory1. commit writes synchronously before the connect is reported.
					for (int j = cameraHistory.size(); i < j; i++)
					{
						Map p = (Map)cameraHistory.get(i);
						StringBuilder hd = new StringBuilder("NAME");
						hd.append((String)p.get("EOS_CONNECTED_CAMERA_NAME")).append(",");
						hd.append("MACADDRESS");
						hd.append((String)p.get("EOS_CONNECTED_CAMERA_MAC_ADDRESS")).append(",");
						hd.append("NICKNAME");
						hd.append((String)p.get("EOS_CONNECTED_CAMERA_NICKNAME"));
						String hdString = hd.toString();
						editor.putString((new StringBuilder("cameraHistory")).append(i + 1).toString(), hdString);
					}

					editor.commit();
				}

				camera = ((EOSCore)target).camera;
				if (camera != null)
				{
					// If the core was suspended, only the flag is cleared; otherwise the ImageLink
					// connection is reset for the new camera.
					if (!((EOSCore)target).suspendState.get())
						ImageLinkManager.instance.resetConnection();
					else
						((EOSCore)target).setSuspended(false);
				}

				// Event 2 on the core channel announces the core's camera, with this handler as
				// the sender.
				CameraEventTask2 task = new CameraEventTask2(2, 1, ((EOSCore)target).camera);
				EventBus eventBus = EventBus.instance;
				eventBus.dispatch(EventType.EOS_CORE_EVENT, this, task);
				// The camera counts as ready once the listeners have seen the announcement. When the
				// dispatch was handed to the main thread, the flag follows it there.
				final EOSCamera announced = ((EOSCore)target).camera;
				if (announced != null)
				{
					Runnable markReady = new Runnable() {
						@Override
						public void run() {
							announced.ready = announced.connected;
						}
					};
					if (EOSCore.isSubHandlerReady() && Looper.myLooper() != Looper.getMainLooper())
						new Handler(Looper.getMainLooper()).post(markReady);
					else
						markReady.run();
				}
			}
			else
			{
				((EOSCore)target).camera = null;
			}

			// connectState returns to 0 after both success and failure. This happens under this
			// handler's lock, before the caller is told.
			synchronized (this)
			{
				((EOSCore)target).connectState = 0;
			}

			// When payload is null nobody is notified. Otherwise the status reaches the callback
			// on the main thread if the sub-handler is ready, as in kind 0.
			if (payload != null)
			{
				CameraState2 callback = (CameraState2)payload;
				CameraErrorCode status = command.status;
				if (EOSCore.isSubHandlerReady())
				{
					if (Looper.myLooper() == Looper.getMainLooper())
					{
						callback.onComplete(status);
					}
					else
					{
						Handler handler = new Handler(Looper.getMainLooper());
						Logger2 ResultDispatcher = new Logger2(callback, status, 1);
						handler.post(ResultDispatcher);
					}
				}
				else
				{
					callback.onComplete(status);
				}
			}
			break;
		}

		case 13:
		{
			CameraItem item = (CameraItem)payload;
			ThumbnailDownloadListener downloadListener = (ThumbnailDownloadListener)target;

			// The sender camera comes from the handler that owns the download listener, not from
			// this instance's target.
			CameraEventHandler2 handler = downloadListener.owner;
			EventType type = EventType.EOS_CAMERA_EVENT;

			// Event 40 announces the item, sent from the handler's camera.
			CameraEventTask2 event = new CameraEventTask2(40, 1, item);
			EventBus.instance.dispatch(type, (EOSCamera)handler.target, event);
			break;
		}

		case 15: {
			// Progress is first broadcast as event 74 from the payload camera, then given to the
			// target camera's transcode callback, if it has one.
			TranscodeProgressCommand progressCommand = (TranscodeProgressCommand)command;
			CameraEventTask2 event = new CameraEventTask2(74, 1, progressCommand.progressInfo);
			EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, (EOSCamera)payload, event);
			EOSCamera camera = (EOSCamera)target;

			if (camera.getTranscodeCallback() != null) {
				ResultCallback callback = camera.getTranscodeCallback();
				ByteMatrixHolder progress = progressCommand.progressInfo;

				if (callback != null) {
					EOSCore.instance.getClass();

					if (EOSCore.isSubHandlerReady()) {
						if (Looper.myLooper() == Looper.getMainLooper()) {
							callback.onResult(progress);
						} else {
							Handler handler = new Handler(Looper.getMainLooper());
							TimeoutOrPushRunnable TimeoutOrPushRunnable = new TimeoutOrPushRunnable(callback, 3, progress);
							handler.post(TimeoutOrPushRunnable);
						}
					} else
						callback.onResult(progress);
				}

				// Once progressInfo.width equals 100, the callback is cleared under the camera's
				// lock, so no later progress reaches it.
				if (progressCommand.progressInfo.width == 100)
					synchronized (camera) {
						camera.transcodeCallback = null;
					}
			}
			break;
		}
		case 16: {
			CameraState2 iCameraErrorEvent = (CameraState2)payload;
			EOSCamera camera = (EOSCamera)target;
			CameraErrorCode status = command.status;
			camera.getClass();
			EOSCamera.notifyCompletion(iCameraErrorEvent, status);
			break;
		}

		case 17:
		{
			BaseCameraCommand baseCommand = (BaseCameraCommand)command;
			CameraState2 completion = (CameraState2)payload;
			EOSCamera camera = (EOSCamera)target;
			CameraErrorCode status = command.status;
			camera.getClass();
			EOSCamera.notifyCompletion(completion, status);
			break;
		}

		default: {
			ImageLinkCamera camera = (ImageLinkCamera)target;
			SetPropertyTask task = (SetPropertyTask)command;

			// A failed property set announces the cached value again, so listeners show it as it was; the
			// callback may be null.
			if (task.status.code != 0) {
				camera.notifyPropertyUpdate(task.propertyId);
			}

			CameraState2 callback = (CameraState2)payload;

			if (callback != null) {
				EOSCamera.notifyCompletion(callback, task.status);
			}
		}
		}
	}

	/**
	 * Announces event 46 only for items whose mediaType is nonzero.
	 */
	public final void onItemAdded(CameraItem item)
	{
		EOSCamera camera = (EOSCamera)target;

		if (item.mediaType != 0) {
			CameraEventTask2 event = new CameraEventTask2(46, 1, item);
			EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, camera, event);
		}
	}

	public final PingSignal getCache(String key)
	{
		// Returns the PingSignal for key, creating and storing an empty one on first use, so later
		// calls with the same key get the same object. The map is guarded by target. Only
		// instances built with no arguments hold a HashMap in payload.
		synchronized (target)
		{
			PingSignal cache = null;
			cache = (PingSignal)((HashMap)payload).get(key);
			if (cache == null)
			{
				cache = new PingSignal();
				((HashMap)payload).put(key, cache);
			}
			return cache;
		}
	}

	public CameraEventHandler2(int kind, Object payload, Object target, boolean flag)
	{
		this.kind = kind;
		this.payload = payload;
		this.target = target;
	}

	/**
	 * Same fields as the first constructor, but target comes first.
	 */
	public CameraEventHandler2(Object target, int kind, Object payload)
	{
		this.kind = kind;
		this.target = target;
		this.payload = payload;
	}

	public static CameraEventHandler2 instance;

	public CameraEventHandler2(EOSCamera camera, CameraEventListener listener, CameraSupportQuery query)
	{
		kind = 11;
		payload = listener;
		target = query;
	}

	/**
	 * Sets up the getCache role with its own lock object and an empty map; kind is 21.
	 */
	public CameraEventHandler2() {
		kind = 21;
		target = new Object();
		payload = new HashMap();
	}
}
