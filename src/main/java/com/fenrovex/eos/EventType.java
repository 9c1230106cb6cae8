/*
 * The two channels for which EventBus keeps separate listener sets.
 */
package com.fenrovex.eos;

public enum EventType
{
	EOS_CORE_EVENT,
	EOS_CAMERA_EVENT;

	private EventType()
	{
	}
}
