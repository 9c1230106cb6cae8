/*
 * Receives each relayed SDK event together with its type and an extra parameter.
 */
package jp.co.fenrovex.ic.cameraconnect.event;

import com.fenrovex.eos.EOSEvent;

/**
 * 
 * EDSDKから送られるイベントを中継するインターフェイス
 *
 */
public interface CameraEventListener {
	public void handleEvent(EOSEvent.EventType inEvent, Object inAddParam, EOSEvent inEOSEvent);
}
