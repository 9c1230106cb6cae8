/*
 * Connects ImageLink service callbacks to ImageLinkManager. It keeps manager.peerDevices in step
 * with peers as they appear and disappear, locking the list for each change. When a disappearing
 * peer's id equals the current ImageLinkCamera's uuid, it disconnects that camera. A connect
 * request from a known peer opens a connection when pairing is off. Capability, extension-action,
 * object and usecase requests go to manager.eventListener when one is set. The getter calls under
 * trueValue discard their results.
 */
package com.fenrovex.eos;

import android.os.Handler;
import android.os.Looper;

import java.util.Objects;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class ImageLinkRequestListener implements ImageLinkService.RequestListener {
    public final ImageLinkManager manager;

    public ImageLinkRequestListener(ImageLinkManager imageLinkManager) {
        this.manager = imageLinkManager;
    }

    /**
     * Returns null when no event listener is set, so the capability then comes back empty.
     */
    @Override
    public final Object getObjectReceiveCapability() {
        EventListener2 imageLinkRequestHandler = this.manager.eventListener;
        return imageLinkRequestHandler != null ? imageLinkRequestHandler.getObjectReceiveCapability() : null;
    }

    /**
     * A null device is ignored.
     */
    @Override
    public final void notifyDeviceAppeared(ImageLinkService.PeerDeviceInformation peerDeviceInformation) {
        if (ImageLinkManager.trueValue.booleanValue()) {
            Objects.toString(peerDeviceInformation);
        }
        if (peerDeviceInformation != null) {
            // A device already found by this lookup, which uses its IP address, is neither added
            // again nor announced again.
            if (this.manager.findDeviceByTargetId(peerDeviceInformation.getIPAdress()) == null) {
                // Access to peerDevices is guarded by locking the list itself, and the removal in
                // notifyDeviceDisappeared does the same.
                synchronized (this.manager.peerDevices) {
                    this.manager.peerDevices.add(peerDeviceInformation);
                }
                // The detected-camera event is dispatched from the main thread rather than from
                // the ImageLink callback thread.
                new Handler(Looper.getMainLooper()).post(new DeviceAppearedTask());
            }
            if (ImageLinkManager.trueValue.booleanValue()) {
                peerDeviceInformation.getIPAdress();
            }
            if (ImageLinkManager.trueValue.booleanValue()) {
                peerDeviceInformation.getHostName();
            }
            if (ImageLinkManager.trueValue.booleanValue()) {
                peerDeviceInformation.getTargetID();
            }
        }
    }

    /**
     * A null or unknown target id changes nothing. Only a peer that is found is removed and can
     * cause a disconnect.
     */
    @Override
    public final void notifyDeviceDisappeared(String targetId) {
        ImageLinkManager.trueValue.booleanValue();
        if (targetId != null) {
            ImageLinkService.PeerDeviceInformation peerDevice = this.manager.findDeviceByTargetId(targetId);
            if (peerDevice != null) {
                synchronized (this.manager.peerDevices) {
                    this.manager.peerDevices.remove(peerDevice);
                }
                // EOSCore's camera must be null or an ImageLinkCamera here, or the cast throws.
                ImageLinkCamera imageLinkCamera = (ImageLinkCamera) EOSCore.instance.camera;
                if (imageLinkCamera != null) {
                    // The camera's uuid is read while holding its lock
                    String uuidLock = imageLinkCamera.uuid;
                    String uuid;
                    // The uuid string object itself serves as the lock for reading the field, and
                    // a null uuid skips the disconnect.
                    if (uuidLock != null) {
                        synchronized (uuidLock) {
                            uuid = imageLinkCamera.uuid;
                        }
                    } else {
                        uuid = null;
                    }
                    if (uuid != null) {
                        String lock = imageLinkCamera.uuid;
                        String currentUuid = null;
                        if (lock != null) {
                            synchronized (lock) {
                                currentUuid = imageLinkCamera.uuid;
                            }
                        }
                        // The camera is disconnected only when the disappearing target id equals
                        // its uuid, so another peer leaving leaves the current connection alone.
                        if (targetId.equals(currentUuid)) {
                            imageLinkCamera.disconnect();
                        }
                    }
                }
            }
        }
    }

    /**
     * Requests from target ids not in peerDevices are ignored.
     */
    @Override
    public final void notifyRecvConnectRequest(String targetId) {
        Boolean bool = ImageLinkManager.trueValue;
        bool.booleanValue();
        ImageLinkService.PeerDeviceInformation peerDevice = this.manager.findDeviceByTargetId(targetId);
        if (peerDevice != null) {
            if (bool.booleanValue()) {
                peerDevice.getTargetID();
                peerDevice.getModelName();
                peerDevice.getHostName();
                peerDevice.getVendorName();
                peerDevice.getServiceType();
                peerDevice.getServiceType();
                peerDevice.getServiceVersion();
                peerDevice.getIPAdress();
                peerDevice.getVenderExtentionVersion();
            }
            // A connection is started only while pairing is off. Example: target id "A1" connects
            // to "iml:A1", with false as the second argument and a GenericResponseHandler of kind
            // 11 as the handler.
            if (!EOSCore.pairingEnabled) {
                EOSCore.instance.connect("iml:".concat(String.valueOf(peerDevice.getTargetID())), false, new GenericResponseHandler(11, this));
            }
        }
    }

    /**
     * The request is forwarded when a listener is set, but this always returns null whatever the
     * listener does.
     */
    @Override
    public final Object notifyRecvExtActReq(ImageLinkService.ExtensionalActionIn extensionalActionIn) {
        if (ImageLinkManager.trueValue.booleanValue()) {
            extensionalActionIn.getResourceName();
            extensionalActionIn.getRequestKind();
        }
        EventListener2 imageLinkRequestHandler = this.manager.eventListener;
        if (imageLinkRequestHandler != null) {
            imageLinkRequestHandler.notifyRecvExtActReq(extensionalActionIn);
        }
        return null;
    }

    /**
     * Reads the flag and does nothing else.
     */
    @Override
    public final void notifyRespResPacketEnd() {
        ImageLinkManager.trueValue.booleanValue();
    }

    /**
     * Reads the flag and does nothing else.
     */
    @Override
    public final void notifyRespResPacketStart() {
        ImageLinkManager.trueValue.booleanValue();
    }

    /**
     * The property is not forwarded, and null is returned.
     */
    @Override
    public final Object setMovieExtProperty(ImageLinkService.RequestMovieExtProperty requestMovieExtProperty) {
        if (ImageLinkManager.trueValue.booleanValue()) {
            requestMovieExtProperty.getObjectIDType().getObjectID();
            requestMovieExtProperty.getObjectIDType().getObjectType();
            requestMovieExtProperty.getFileVersion();
            requestMovieExtProperty.getPlayTime();
        }
        return null;
    }

    /**
     * Errors thrown by the listener are printed and swallowed, so the service always gets null
     * back.
     */
    @Override
    public final Object setObjectData(ImageLinkService.SendObjectData sendObjectData) {
        if (ImageLinkManager.trueValue.booleanValue()) {
            sendObjectData.getTotalSize();
            int length = sendObjectData.getObjectData().length;
            sendObjectData.getOffset();
            sendObjectData.getObjStatus();
        }
        EventListener2 imageLinkRequestHandler = this.manager.eventListener;
        if (imageLinkRequestHandler != null) {
            try {
                imageLinkRequestHandler.setObjectData(sendObjectData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the listener's answer, or null when no listener is set or the listener throws.
     */
    @Override
    public final Object setSendObjectInformation(ImageLinkService.SendObjectInformation sendObjectInformation) {
        if (ImageLinkManager.trueValue.booleanValue()) {
            sendObjectInformation.getObjectIDType().getObjectID();
            sendObjectInformation.getObjectIDType().getObjectType();
            sendObjectInformation.getResolution().getWidth();
            sendObjectInformation.getResolution().getHeight();
            sendObjectInformation.getSendObjectNumber();
            sendObjectInformation.getSendObjectIndex();
        }
        EventListener2 imageLinkRequestHandler = this.manager.eventListener;
        if (imageLinkRequestHandler != null) {
            try {
                return imageLinkRequestHandler.setSendObjectInformation(sendObjectInformation);
            } catch (Exception unused) {
            }
        }
        return null;
    }

    /**
     * Unlike setObjectData and setSendObjectInformation, this does not catch exceptions from the
     * listener, so they reach the service.
     */
    @Override
    public final Object setUsecaseStatus(ImageLinkService.UsecaseInformation usecaseInformation) {
        if (ImageLinkManager.trueValue.booleanValue()) {
            usecaseInformation.getName();
            usecaseInformation.getVersion().getMajorVersion();
            usecaseInformation.getVersion().getMinorVersion();
            usecaseInformation.getStatus();
        }
        EventListener2 imageLinkRequestHandler = this.manager.eventListener;
        if (imageLinkRequestHandler != null) {
            return imageLinkRequestHandler.setUsecaseStatus(usecaseInformation);
        }
        return null;
    }
}
