/*
 * Turns status broadcasts carrying GPS-related results into dialog messages for a Handler. One
 * instance is created when the class loads and a Handler is attached to it with setHandler;
 * onReceive reads a message name and two counts from the intent, maps the name to a
 * FunctionDefined code and posts it through the handler stored on that shared instance, even when
 * the system delivers the broadcast to another instance.
 */
package jp.co.fenrovex.ic.camcomapp.cw.function;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

public class GpsFunctionResultReceiver extends BroadcastReceiver {

    private static final String TAG = "GpsFunctionResultReceiver";
    private static final Boolean DEBUG = CmnUtil.getLogStatus();
    private static GpsFunctionResultReceiver instance = new GpsFunctionResultReceiver();

    public static final String GPS_MESSAGE = "ImageLinkGpsMessage";
    public static final String GPS_VALUE = "ImageLinkGpsValue";
    public static final String GPS_FAILE = "ImageLinkGpsFaile";
    public static final String ERROR = "GpsInfoError";
    public static final String CARDLOCK = "GpsInfoCardLockError";
    public static final String PROGRESS = "GpsInfoProgress";
    public static final String COMPLETE = "GpsInfoComplete";
    public static final String CANCEL = "GpsInfoCancel";
    public static final String OBJ_COUNT = "GpsInfoObejctCount";

    public static final int GPS_CLEAR_FAILED_STOP = -1;
    public static final int GPS_CLEAR_SUCCESS = 0;
    public static final int NO_TARGET = -1;

    private Handler handler;

    public static GpsFunctionResultReceiver getInstance() {
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(DEBUG) Log.v(TAG, "onReceive");
        // message : GPS_MESSAGE
        // return value : GPS_VALUE
        // failed value : GPS_FAILE

        // notice received event to send message
        String messeage = intent.getStringExtra(GPS_MESSAGE);
        // Missing count extras default to 0, so a PROGRESS broadcast without counts posts arg1 and
        // arg2 of 0.
        Integer value = intent.getIntExtra(GPS_VALUE, 0);
        Integer failed = intent.getIntExtra(GPS_FAILE, 0);
        Message dialogMsg = Message.obtain();

        // The intent must carry GPS_MESSAGE: a null name makes this equals call throw, outside the
        // try below.
        if( messeage.equals(OBJ_COUNT)) {
            dialogMsg.what = FunctionDefined.IMAGE_COUNT;
            dialogMsg.arg1 = value;
        } else if (messeage.equals(PROGRESS)) {
            dialogMsg.what = FunctionDefined.DIALOG_PROGRESS;
            dialogMsg.arg1 = value;
            dialogMsg.arg2 = failed;
        } else if (messeage.equals(COMPLETE)) {
            dialogMsg.what = FunctionDefined.DIALOG_COMPLETE;
            dialogMsg.arg1 = value;
            dialogMsg.arg2 = failed;
        } else if (messeage.equals(CANCEL)) {
            dialogMsg.what = FunctionDefined.DIALOG_CANCEL;
        }else if(messeage.equals(CARDLOCK)){
            dialogMsg.what = FunctionDefined.DIALOG_CARDLOCK;
        }else {
            dialogMsg.what = FunctionDefined.DIALOG_CLOSE;
        }

        try {
            // Goes through the shared instance, so the handler set there is used; with no handler
            // set, the null call is caught and logged, and the message is dropped.
            getInstance().getHandler().sendMessage(dialogMsg);
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) Log.v(TAG, "onReceive " + e.getMessage());
        }
    }
}
