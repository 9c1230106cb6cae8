/*
 * Contract for handing a message id, a context and an optional serializable payload to a receiver.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.content.Context;

import java.io.Serializable;

public interface MessageReceiver {
    // メッセージを受け取るインターフェース
    void deliver(Context context, String messageId, Serializable attach);
}
