/*
 * Single shared listener registry keyed by EventType; instance and INSTANCE are the same object.
 * Listeners join one type through addListener and leave every type through removeListener. With
 * EOSCore's sub-handler ready, dispatch always delivers on the main thread; otherwise it delivers
 * on the caller's thread.
 */
package com.fenrovex.eos;

import android.os.Handler;
import android.os.Looper;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;

public final class EventBus
{
	public EnumMap<EventType, HashSet<CameraEventListener2>> listeners;
	public static final EventBus instance;
	public static final EventBus INSTANCE;

	static
	{
		EventBus bus = new EventBus();
		bus.listeners = new EnumMap<EventType, HashSet<CameraEventListener2>>(EventType.class);
		instance = bus;
		INSTANCE = bus;
	}

	public final void addListener(EventType type, CameraEventListener2 listener)
	{
		EnumMap<EventType, HashSet<CameraEventListener2>> map = listeners;
		HashSet<CameraEventListener2> set = map.get(type);
		if (set != null)
		{
			// A listener is registered at most once per type.
			if (!set.contains(listener))
				set.add(listener);
		}
		else
		{
			set = new HashSet<CameraEventListener2>();
			set.add(listener);
			map.put(type, set);
		}
	}

	public final void dispatch(final EventType type, final Object target, final CameraEventTask2 task)
	{
		EnumMap<EventType, HashSet<CameraEventListener2>> map = this.listeners;

		EOSCore eosCore = EOSCore.instance;
		eosCore.getClass();
		if (EOSCore.isSubHandlerReady())
		{
			// Off the main thread, the whole dispatch is re-posted to the main looper and this
			// call returns at once, so listeners run later.
			if (Looper.myLooper() != Looper.getMainLooper())
			{
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						dispatch(type, target, task);
					}
				});
				return;
			}
			HashSet<CameraEventListener2> set = map.get(type);
			if (set != null)
			{
				CameraEventListener2 listener;
				// Iterating over a clone lets a listener add or remove listeners during its
				// callback without disturbing this loop.
				for (Iterator<CameraEventListener2> it = ((HashSet<CameraEventListener2>)set.clone()).iterator(); it.hasNext();)
				{
					listener = it.next();
					listener.onCameraEvent(target, task);
				}
			}
		}
		else
		{
			HashSet<CameraEventListener2> set = map.get(type);
			if (set != null)
			{
				CameraEventListener2 listener;
				for (Iterator<CameraEventListener2> it = ((HashSet<CameraEventListener2>)set.clone()).iterator(); it.hasNext();)
				{
					listener = it.next();
					listener.onCameraEvent(target, task);
				}
			}
		}
	}

	public final void removeListener(CameraEventListener2 listener)
	{
		EnumMap<EventType, HashSet<CameraEventListener2>> map = listeners;
		// Every key maps to a non-null set, because addListener creates the set together with its
		// first listener.
		for (Iterator<EventType> it = ((EnumMap)map).keySet().iterator(); it.hasNext();)
		{
			EventType type = it.next();
			((HashSet<CameraEventListener2>)((EnumMap<?, ?>)map).get(type)).remove(listener);
		}
	}
}
