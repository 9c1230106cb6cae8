/*
 * Serves both as the event object given to EventBus listeners and as a command callback. As an
 * event it carries an id in value and an object in target. As a callback, kind 0 rebroadcasts
 * value as event 71 from the target camera. Any other kind wakes one waiter on each of the target
 * ImageLinkCamera's three conditions and, when value is 2, also drops the connection.
 */
package com.fenrovex.eos;

import java.util.concurrent.locks.ReentrantLock;

public final class CameraEventTask2 implements ResponseCallback
{
	public final int kind;
	public final int value;
	public final Object target;

	/**
	 * The argument order differs from the field order: new CameraEventTask2(55, 1, x) gives kind 1
	 * and value 55.
	 */
	public CameraEventTask2(int id, int type, Object payload)
	{
		kind = type;
		value = id;
		target = payload;
	}

	@Override
	public final void onResponse(AsyncCommand command)
	{
		switch (kind)
		{
		case 0:
		{
			CameraEventTask2 task = new CameraEventTask2(71, 1, Integer.valueOf(value));
			EventBus eventBus = EventBus.instance;
			eventBus.dispatch(EventType.EOS_CAMERA_EVENT, (EOSCamera)target, task);
			break;
		}

		default:
			ImageLinkCamera camera = (ImageLinkCamera)target;
			camera.imageSizes.clear();
			{
				// Each busy flag is set before its signal, under its own lock, so the woken waiter
				// sees it as true.
				ReentrantLock lock = camera.firstLock;
				lock.lock();
				try
				{
					camera.firstLockBusy = true;
					camera.firstLockCondition.signal();
				}
				finally
				{
					lock.unlock();
				}
			}
			{
				ReentrantLock lock = camera.commandLock;
				lock.lock();
				try
				{
					camera.commandBusy = true;
					camera.commandCondition.signal();
				}
				finally
				{
					lock.unlock();
				}
			}
			{
				ReentrantLock lock = camera.transferLock;
				lock.lock();
				try
				{
					camera.transferBusy = true;
					camera.transferCondition.signal();
				}
				finally
				{
					lock.unlock();
				}
			}
			if (value == 2)
			{
				ImageLinkManager.instance.resetConnection();
				camera.disconnect();
			}
			break;
		}
	}

	public CameraEventTask2(ImageLinkCamera camera, int mode)
	{
		kind = 2;
		target = camera;
		value = mode;
	}
}
