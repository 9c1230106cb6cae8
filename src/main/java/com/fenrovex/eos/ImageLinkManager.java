/*
 * Manages one shared ImageLinkService session for finding and connecting to cameras over the
 * network. connect starts the service with this device's client name, nick name and network
 * information, moving state from 1 to 2. startConnect then sends request 3 with connection
 * parameters (state 3), resetConnection sends request 5 (state 1 again), and disconnect stops the
 * service. Calls that need a reply go through sendCommand, which holds lock while sending and
 * waits on condition for pendingResult, so such exchanges run one at a time. peerDevices is
 * guarded by its own monitor.
 */
package com.fenrovex.eos;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class ImageLinkManager {
    /**
     * The constructor leaves imageLinkService null if creating it throws; methods that call the
     * service then skip the call, and connect and sendCommand return -3.
     */
    public static final ImageLinkManager instance = new ImageLinkManager();
    /**
     * Shared result list: getDetectedCameras clears and refills it on every call, so a list it
     * returned changes on the next call.
     */
    public final ArrayList deviceList;
    public int state = 1;
    public final LinkedList peerDevices = new LinkedList();
    public ImageLinkService imageLinkService;
    /**
     * Set for the thread waiting in sendCommand, which reads it after the wait and resets it to 0.
     */
    public int pendingResult;
    public final Condition condition;
    public Context context;
    /**
     * startConnect uses index 0 as the IP address, and connect passes index 1 to the service.
     */
    public String[] deviceParams;
    /** The connected ImageLink camera's handler of the service's requests (ImageLinkCamera sets it). */
    public EventListener2 eventListener;
    public final static Boolean trueValue = Boolean.TRUE;
    public final ImageLinkRequestListener linkListener = new ImageLinkRequestListener(this);
    public final ReentrantLock lock = new ReentrantLock();

    public ImageLinkManager() {
        this.pendingResult = 0;
        try {
            imageLinkService = new ImageLinkService();
        } catch (RuntimeException unused) {
            imageLinkService = null;
        }
        this.deviceList = new ArrayList();
        this.pendingResult = 0;
        this.condition = this.lock.newCondition();
    }

    public final void disconnect() {
        ImageLinkService imageLinkService = this.imageLinkService;
        if (imageLinkService != null) {
            ReentrantLock reentrantLock = this.lock;
            reentrantLock.lock();
            try {
                trueValue.getClass();
                // Waits only when stopService returns 0; any exception, an interrupted wait
                // included, is swallowed.
                if (imageLinkService.stopService(new ConnectionDestroyListener(this)) == 0) {
                    this.condition.await();
                }
            } catch (Exception unused) {
            } finally {
                reentrantLock.unlock();
            }
        }
        // State and peer list are reset whether or not stopping succeeded.
        this.state = 1;
        LinkedList linkedList = this.peerDevices;
        if (linkedList != null) {
            synchronized (linkedList) {
                linkedList.clear();
            }
        }
    }

    public final ArrayList getDetectedCameras() {
        synchronized (this.peerDevices) {
            deviceList.clear();
            Iterator it = this.peerDevices.iterator();
            while (it.hasNext()) {
                ImageLinkService.PeerDeviceInformation next = (ImageLinkService.PeerDeviceInformation) it.next();
                HashMap hashMap = new HashMap();
                // The name is the second slash-separated part: "ABC/Model X" gives "Model X",
                // while "Model X" or "ABC/" (split drops the trailing empty part) keep the whole
                // model name.
                String[] split = next.getModelName().split("/", 0);
                if (1 < split.length) {
                    hashMap.put("EOS_DETECT_CAMERA_NAME", split[1]);
                } else {
                    hashMap.put("EOS_DETECT_CAMERA_NAME", next.getModelName());
                }
                hashMap.put("EOS_DETECT_CAMERA_MAC_ADDRESS", next.getTargetID());
                hashMap.put("EOS_DETECT_CAMERA_IP_ADDRESS", next.getIPAdress());
                hashMap.put("EOS_DETECT_CAMERA_NICK_NAME", next.getHostName());
                hashMap.put("EOS_DETECT_CAMERA_UUID", next.getTargetID());
                hashMap.put("EOS_DETECT_CAMERA_IMAGE_LINK", trueValue);
                this.deviceList.add(hashMap);
            }
        }
        return this.deviceList;
    }

    /**
     * Returns 0 on success; -1 if state is not 1, network info is missing or the start throws; -3
     * without a service; otherwise the service's own code. context is kept even when the call
     * fails, and startConnect reads it.
     */
    public final int connect(Context context) {
        int title;
        this.context = context;
        int state = this.state;
        if (state != 1) {
            return -1;
        }
        ImageLinkService imageLinkService = this.imageLinkService;
        if (imageLinkService == null) {
            title = -3;
        } else {
            ImageLinkHelper.initNetworkInfo(context);
            this.deviceParams = ImageLinkHelper.networkInfo;
            if (this.deviceParams.length == 0) {
                title = -1;
            } else if (this.deviceParams[1] == null) {
                title = -1;
            } else {
                StringBuffer stringBuffer = new StringBuffer("Android ");
                stringBuffer.append(Build.VERSION.RELEASE);
                stringBuffer.append("/");
                stringBuffer.append(Build.MODEL);
                String clientName = stringBuffer.toString();
                // Names over 29 bytes keep their first 27 bytes plus "~", so a 35-byte ASCII name
                // becomes 28 characters.
                if (clientName.getBytes().length > 29) {
                    clientName = new String(clientName.getBytes(), 0, 27) + "~";
                }
                String currentNickName = PreferenceManager.getDefaultSharedPreferences(this.context).getString("NickName", "");
                if ("".equals(currentNickName)) {
                    // Store a default nick name derived from the device model when the saved one is unusable.
                    Context prefContext = this.context;
                    String savedNickName = PreferenceManager.getDefaultSharedPreferences(prefContext).getString("NickName", "");
                    // A default is written when the name is empty, has non-ASCII characters, or
                    // does not start with a letter or digit.
                    if (!savedNickName.matches("\\p{ASCII}*") || TextUtils.isEmpty(savedNickName)
                            || !savedNickName.substring(0, 1).matches("^[a-zA-Z0-9]+$")) {
                        String model = Build.MODEL;
                        String nickName = "?";
                        // An empty or non-ASCII model gives "?". Otherwise a leading
                        // non-alphanumeric character becomes "?" ("-X100" gives "?X100") and the
                        // result is cut to 16 characters.
                        if (!TextUtils.isEmpty(model) && model.matches("\\p{ASCII}*")) {
                            if (TextUtils.isEmpty(model) || !model.substring(0, 1).matches("^[a-zA-Z0-9]+$")) {
                                model = "?" + model.substring(1);
                            }
                            nickName = model.length() > 16 ? model.substring(0, 16) : model;
                        }
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(prefContext).edit();
                        editor.putString("NickName", nickName);
                        editor.commit();
                    }
                    currentNickName = PreferenceManager.getDefaultSharedPreferences(this.context).getString("NickName", "");
                }
                trueValue.getClass();
                ImageLinkService.ApplicationParameter applicationParameter = new ImageLinkService.ApplicationParameter(clientName, currentNickName, this.deviceParams[1], "1-1502.0.0.0");
                ImageLinkService.ExtensionalAction[] extensionalActionArr = new ImageLinkService.ExtensionalAction[5];
                extensionalActionArr[0] = new ImageLinkService.ExtensionalAction("CapabilityInfo", 16);
                extensionalActionArr[1] = new ImageLinkService.ExtensionalAction("ObjParsingExifHeaderList", 1);
                extensionalActionArr[2] = new ImageLinkService.ExtensionalAction("ConnectionStatus", 1);
                extensionalActionArr[3] = new ImageLinkService.ExtensionalAction("CameraInfo", 16);
                extensionalActionArr[4] = new ImageLinkService.ExtensionalAction("NFCData", 16);
                ImageLinkService.ExtensionalActionList extensionalActionList = new ImageLinkService.ExtensionalActionList(1, 0, 5, extensionalActionArr);
                ReentrantLock reentrantLock = this.lock;
                reentrantLock.lock();
                try {
                    title = imageLinkService.startService(this.linkListener, applicationParameter, extensionalActionList);
                } catch (Exception unused) {
                    title = -1;
                } finally {
                    reentrantLock.unlock();
                }
            }
        }
        // Only a 0 result moves state to 2; on failure it stays 1, so connect can be called again.
        if (title == 0) {
            this.state = 2;
        }
        return title;
    }

    /**
     * Returns -3 without a service and -1 on any exception, including an interrupted wait. If the
     * send does not return 0, it returns the service's code; otherwise it returns the value in
     * pendingResult after the wait.
     */
    public final int sendCommand(int requestId, Object parameter, ImageLinkService.ResponseListener responseListener, GenericResponseHandler genericResponseHandler) {
        ImageLinkService imageLinkService = this.imageLinkService;
        if (imageLinkService == null) {
            return -3;
        }
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        int result = 0;
        try {
            trueValue.getClass();
            // Sending and waiting under one lock means a reply cannot be signalled before await
            // starts, because signalling this condition needs the same lock.
            result = imageLinkService.sendRequest(requestId, parameter, new LockedResponseListener(this, responseListener));
            // The optional handler runs after the send and before the wait, still holding lock.
            if (genericResponseHandler != null) {
                genericResponseHandler.executeCommand();
            }
            if (result == 0) {
                this.condition.await();
                int pending = this.pendingResult;
                this.pendingResult = 0;
                result = pending;
            }
        } catch (Exception unused) {
            result = -1;
        } finally {
            reentrantLock.unlock();
        }
        return result;
    }

    /**
     * Sends request 240 without the lock and without waiting; returns the send result, or 0 when
     * there is no service or the send throws.
     */
    public final int sendStatusRequest() {
        ImageLinkService imageLinkService = this.imageLinkService;
        int result = 0;
        if (imageLinkService == null) {
            return 0;
        }
        try {
            trueValue.getClass();
            result = imageLinkService.sendRequest(240, null, new NoopResponseListener());
            trueValue.getClass();
        } catch (Exception unused) {
        }
        return result;
    }

    /**
     * Scans every peer and keeps the last match, so duplicate IDs resolve to the later entry; a
     * null or unknown ID gives null.
     */
    public final ImageLinkService.PeerDeviceInformation findDeviceByTargetId(String targetId) {
        trueValue.getClass();
        ImageLinkService.PeerDeviceInformation peerDeviceInformation = null;
        if (targetId != null) {
            synchronized (this.peerDevices) {
                Iterator it = this.peerDevices.iterator();
                while (it.hasNext()) {
                    ImageLinkService.PeerDeviceInformation candidate = (ImageLinkService.PeerDeviceInformation) it.next();
                    if (targetId.equals(candidate.getTargetID())) {
                        peerDeviceInformation = candidate;
                    }
                }
            }
            return peerDeviceInformation;
        }
        return null;
    }

    /**
     * Returns silently in state 3 or 4, without a service, or without an IP address at index 0;
     * context must come from an earlier connect. State becomes 3 only when sendCommand returns 0.
     */
    public final void startConnect() {
        int i = this.state;
        if (i == 3 || i == 4 || this.imageLinkService == null) {
            return;
        }
        ImageLinkHelper.initNetworkInfo(this.context);
        this.deviceParams = ImageLinkHelper.networkInfo;
        String[] strArr = this.deviceParams;
        if (strArr.length == 0) {
            return;
        }
        String ipAddress = strArr[0];
        if (ipAddress == null) {
            return;
        }
        String nickName = PreferenceManager.getDefaultSharedPreferences(this.context).getString("NickName", "");
        // The nick name is read from the same preference that connect fills.
        ImageLinkService.ConnectRequestParametor connectRequestParametor = new ImageLinkService.ConnectRequestParametor(ipAddress, "255.255.255.0", nickName, "Android", 1);
        trueValue.getClass();
        if (sendCommand(3, connectRequestParametor, new DefaultResponseListener(), null) == 0) {
            this.state = 3;
        }
    }

    /**
     * Does nothing in state 2 or without a service. Otherwise it waits 300 ms, sends request 5 and
     * sets state 1 when that returns 0; an interrupted sleep is printed and the request is still
     * sent.
     */
    public final void resetConnection() {
        if (this.state == 2) {
            return;
        }
        if (this.imageLinkService == null) {
            return;
        }
        try {
            Thread.sleep(300L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        trueValue.getClass();
        if (sendCommand(5, null, new ReturnCodeResponseListener(), null) == 0) {
            this.state = 1;
        }
    }
}
