/*
 * A null requestListener is the not-started state: create records the listener and parameter, and
 * request, getServiceInfo and destroy each answer -1 until then, so create has to come first, and
 * a second create without a destroy between is refused. request picks a result code from the hint
 * under the object's lock and hands it to the response listener on the single worker thread, so
 * responses, and the end notice that destroy queues, reach their listeners in the order the calls
 * were made. startService, stopService, sendRequest and getsrvinfo only forward to create,
 * destroy, request and getServiceInfo. The nested classes carry the parameters and results of
 * these calls.
 */
package jp.co.fenrovex.android.imagelink;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the ImageLink library (jp.co.fenrovex.android.imagelink), an outside library that
 * can't be had here. It keeps the service's own state (created, discovery running) and answers
 * each request asynchronously on its own thread, as the library does, because its callers wait
 * on a condition after the call returns. No ImageLink camera (DC camera) exists on this machine:
 * discovery finds no peer, and the requests that need a connected peer answer with
 * {@link #RESULT_NO_DEVICE}. The camera of this machine is the simulated one behind the EOS SDK.
 */
public class ImageLinkService {
    /** Answer of a request that needs a connected ImageLink camera. */
    public static final int RESULT_NO_DEVICE = -1;
    /** The port, service type and version that this service reports for itself (NFC handover). */
    public static final int SERVICE_PORT = 15740;
    public static final long SERVICE_TYPE = 1L;
    public static final long SERVICE_VERSION = 1L;

    private static final int REQUEST_START_DISCOVERY = 3;
    private static final int REQUEST_STOP_DISCOVERY = 5;
    private static final int REQUEST_CANCEL = 240;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ImageLinkService");
        thread.setDaemon(true);
        return thread;
    });
    private RequestListener requestListener;
    private ApplicationParameter applicationParameter;
    private boolean discovering;

    /** Starts the service for one application. Returns -1 when it is already started. */
    public synchronized int create(RequestListener listener, ApplicationParameter parameter, ExtensionalActionList actions) {
        if (requestListener != null) {
            return -1;
        }
        requestListener = listener;
        applicationParameter = parameter;
        return 0;
    }

    public int startService(RequestListener listener, ApplicationParameter parameter, ExtensionalActionList actions) {
        return create(listener, parameter, actions);
    }

    /** Ends the service; the listener hears of the end from the service's thread. */
    public synchronized int destroy(final DestroyEndListener listener) {
        if (requestListener == null) {
            return -1;
        }
        requestListener = null;
        applicationParameter = null;
        discovering = false;
        worker.execute(listener::onDestroyEnd);
        return 0;
    }

    public int stopService(DestroyEndListener listener) {
        return destroy(listener);
    }

    /**
     * Queues one request. Returns -1 at once when the service is not started; otherwise 0, and the
     * listener gets the result code and data from the service's thread.
     */
    public synchronized int request(final int hint, Object data, final ResponseListener listener) {
        if (requestListener == null) {
            return -1;
        }
        final int result;
        switch (hint) {
            case REQUEST_START_DISCOVERY:
                discovering = data instanceof ConnectRequestParametor;
                result = discovering ? 0 : -1;
                break;
            case REQUEST_STOP_DISCOVERY:
                discovering = false;
                result = 0;
                break;
            case REQUEST_CANCEL:
                result = 0;
                break;
            default:
                // Every other request is addressed to a connected camera, and discovery finds none.
                result = RESULT_NO_DEVICE;
                break;
        }
        if (listener != null) {
            worker.execute(() -> listener.onResponse(result, null));
        }
        return 0;
    }

    public int sendRequest(int hint, Object data, ResponseListener listener) {
        return request(hint, data, listener);
    }

    /** Fills info with this service's port, type and version; -1 while the service is not started. */
    public synchronized int getServiceInfo(ServiceInfo info) {
        if (requestListener == null || info == null) {
            return -1;
        }
        info.portNum = SERVICE_PORT;
        info.serviceType = SERVICE_TYPE;
        info.serviceVer = SERVICE_VERSION;
        return 0;
    }

    public int getsrvinfo(ServiceInfo info) {
        return getServiceInfo(info);
    }

    public interface ResponseListener {
        int onResponse(int resultCode, Object result);
    }

    public interface RequestListener {
        Object getObjectReceiveCapability();

        Object setUsecaseStatus(UsecaseInformation info);

        Object setSendObjectInformation(SendObjectInformation info);

        Object setObjectData(SendObjectData info);

        Object setMovieExtProperty(RequestMovieExtProperty info);

        void notifyDeviceAppeared(PeerDeviceInformation peerDevice);

        void notifyRecvConnectRequest(String targetID);

        void notifyDeviceDisappeared(String targetID);

        void notifyRespResPacketStart();

        void notifyRespResPacketEnd();

        Object notifyRecvExtActReq(ExtensionalActionIn extActIn);
    }

    public interface DestroyEndListener {
        void onDestroyEnd();
    }

    public static class Version {
        private final long majorVersion;
        private final long minorVersion;

        public Version(long majorVersion, long minorVersion) {
            this.majorVersion = majorVersion;
            this.minorVersion = minorVersion;
        }

        public long getMajorVersion() {
            return majorVersion;
        }

        public long getMinorVersion() {
            return minorVersion;
        }
    }

    public static class ServiceInfo {
        int portNum;
        long serviceType;
        long serviceVer;

        public ServiceInfo() {
        }

        public int getPortNum() {
            return portNum;
        }

        public long getServiceType() {
            return serviceType;
        }

        public long getServiceVer() {
            return serviceVer;
        }
    }

    public static class DevSrvInfo {
        private final ServiceInfo srvInfo = new ServiceInfo();
        private final Version extActVer;
        private final String vendExtVer;

        public DevSrvInfo(long portNum, long serviceType, long serviceVer, long extActMajorVersion,
                          long extActMinorVersion, String vendExtVer) {
            srvInfo.portNum = (int) portNum;
            srvInfo.serviceType = serviceType;
            srvInfo.serviceVer = serviceVer;
            this.extActVer = new Version(extActMajorVersion, extActMinorVersion);
            this.vendExtVer = vendExtVer;
        }

        public ServiceInfo getSrvInfo() {
            return srvInfo;
        }

        public Version getExtActVer() {
            return extActVer;
        }

        public String getVendExtVer() {
            return vendExtVer;
        }
    }

    public static class ConnDevInfo {
        private final DevSrvInfo devSrvInfo;
        private final String ipAddr;
        private final String targetId;
        private final String modelName;
        private final String hostName;
        private final String venderName;

        public ConnDevInfo(DevSrvInfo devSrvInfo, String ipAddr, String targetId, String modelName,
                           String hostName, String venderName) {
            this.devSrvInfo = devSrvInfo;
            this.ipAddr = ipAddr;
            this.targetId = targetId;
            this.modelName = modelName;
            this.hostName = hostName;
            this.venderName = venderName;
        }

        public DevSrvInfo getDevSrvInfo() {
            return devSrvInfo;
        }

        public String getIpAddr() {
            return ipAddr;
        }

        public String getTargetId() {
            return targetId;
        }

        public String getModelName() {
            return modelName;
        }

        public String getHostName() {
            return hostName;
        }

        public String getVenderName() {
            return venderName;
        }
    }

    public static class PeerDeviceInformation {
        String targetID;
        String modelName;
        String hostName;
        String vendorName;
        long serviceType;
        long serviceVersion;
        String ipAdress;
        String venderExtentionVersion;

        public String getTargetID() {
            return targetID;
        }

        public String getModelName() {
            return modelName;
        }

        public String getHostName() {
            return hostName;
        }

        public String getVendorName() {
            return vendorName;
        }

        public long getServiceType() {
            return serviceType;
        }

        public long getServiceVersion() {
            return serviceVersion;
        }

        public String getIPAdress() {
            return ipAdress;
        }

        public String getVenderExtentionVersion() {
            return venderExtentionVersion;
        }
    }

    public static class ApplicationParameter {
        private final String deviceInfo;
        private final String hostInfo;
        private final String uuid;
        private final String vendorExtVersion;

        public ApplicationParameter(String deviceInfo, String hostInfo, String uuid, String vendorExtVersion) {
            this.deviceInfo = deviceInfo;
            this.hostInfo = hostInfo;
            this.uuid = uuid;
            this.vendorExtVersion = vendorExtVersion;
        }
    }

    public static class ExtensionalAction {
        private final String resourceName;
        private final int allowedRequest;

        public ExtensionalAction(String resourceName, int allowedRequest) {
            this.resourceName = resourceName;
            this.allowedRequest = allowedRequest;
        }
    }

    public static class ExtensionalActionList {
        private final int majorVersion;
        private final int minorVersion;
        private final int actionCount;
        private final ExtensionalAction[] actions;

        public ExtensionalActionList(int majorVersion, int minorVersion, int actionCount, ExtensionalAction[] actions) {
            this.majorVersion = majorVersion;
            this.minorVersion = minorVersion;
            this.actionCount = actionCount;
            this.actions = actions;
        }
    }

    public static class ConnectRequestParametor {
        private final String ipAddress;
        private final String subnetMask;
        private final String hostName;
        private final String service;
        private final int discovery;

        public ConnectRequestParametor(String ipAddress, String subnetMask, String hostName, String service, int discovery) {
            this.ipAddress = ipAddress;
            this.subnetMask = subnetMask;
            this.hostName = hostName;
            this.service = service;
            this.discovery = discovery;
        }
    }

    public static class ActionFailReason {
        private final long actionStatus;
        private final String reason;

        public ActionFailReason(long actionStatus, String reason) {
            this.actionStatus = actionStatus;
            this.reason = reason;
        }

        public long getActionStatus() {
            return actionStatus;
        }

        public String getReason() {
            return reason;
        }
    }

    public static class ExtensionalActionNameValue {
        private final String keyName;
        private final Object value;
        private final long valueType;
        private final long binSize;

        public ExtensionalActionNameValue(String keyName, Object value, long valueType, long binSize) {
            this.keyName = keyName;
            this.value = value;
            this.valueType = valueType;
            this.binSize = binSize;
        }

        public String getKeyName() {
            return keyName;
        }

        public Object getValue() {
            return value;
        }

        public long getValueType() {
            return valueType;
        }

        public long getBinSize() {
            return binSize;
        }
    }

    public static class ExtensionalActionArgument {
        private final int argumentTotal;
        private final ExtensionalActionNameValue[] nameValues;

        public ExtensionalActionArgument(int argumentTotal, ExtensionalActionNameValue[] nameValues) {
            this.argumentTotal = argumentTotal;
            this.nameValues = nameValues;
        }

        public int getArgumentTotal() {
            return argumentTotal;
        }

        public ExtensionalActionNameValue[] getExtensionalActionNameValueList() {
            return nameValues;
        }
    }

    public static class ExtensionalActionReferenceArgument {
        private final int argumentTotal;
        private final ExtensionalActionNameValue[] nameValues;

        public ExtensionalActionReferenceArgument(int argumentTotal, ExtensionalActionNameValue[] nameValues) {
            this.argumentTotal = argumentTotal;
            this.nameValues = nameValues;
        }
    }

    public static class ExtensionalActionIn {
        private final String resourceName;
        private final long requestKind;
        private final ExtensionalActionReferenceArgument referenceArgument;
        private final ExtensionalActionArgument argument;

        public ExtensionalActionIn(String resourceName, long requestKind,
                                   ExtensionalActionReferenceArgument referenceArgument,
                                   ExtensionalActionArgument argument) {
            this.resourceName = resourceName;
            this.requestKind = requestKind;
            this.referenceArgument = referenceArgument;
            this.argument = argument;
        }

        public String getResourceName() {
            return resourceName;
        }

        public long getRequestKind() {
            return requestKind;
        }

        public ExtensionalActionArgument getExtensionalActionArgument() {
            return argument;
        }
    }

    public static class UsecaseInformation {
        private final String name;
        private final Version version;
        private final long status;

        public UsecaseInformation(String name, long majorVersion, long minorVersion, long status) {
            this.name = name;
            this.version = new Version(majorVersion, minorVersion);
            this.status = status;
        }

        public String getName() {
            return name;
        }

        public Version getVersion() {
            return version;
        }

        public long getStatus() {
            return status;
        }
    }

    public static class ObjectIDType {
        private final long objectID;
        private final long objectType;

        public ObjectIDType(long objectID, long objectType) {
            this.objectID = objectID;
            this.objectType = objectType;
        }

        public long getObjectID() {
            return objectID;
        }

        public long getObjectType() {
            return objectType;
        }
    }

    public static class GroupObjectIDType {
        long objectID;
        long objectType;
        long groupedNum;

        public long getObjectID() {
            return objectID;
        }

        public long getObjectType() {
            return objectType;
        }

        public long getGrouped_Num() {
            return groupedNum;
        }
    }

    public static class Resolution {
        long width;
        long height;

        public long getWidth() {
            return width;
        }

        public long getHeight() {
            return height;
        }
    }

    public static class ObjectProperty {
        long dataSize;
        long approxDataSize;

        public long getDataSize() {
            return dataSize;
        }

        public long getApproxDataSize() {
            return approxDataSize;
        }
    }

    public static class RequestObjectProperty {
        private final ObjectIDType objectIDType;
        private final long option;

        public RequestObjectProperty(ObjectIDType objectIDType, long option) {
            this.objectIDType = objectIDType;
            this.option = option;
        }
    }

    public static class RequestObjectID {
        private long index;
        private long maxNumber;
        private final long fileSystemType;

        public RequestObjectID(long index, long maxNumber, long fileSystemType) {
            this.index = index;
            this.maxNumber = maxNumber;
            this.fileSystemType = fileSystemType;
        }

        public void setIndex(long index) {
            this.index = index;
        }

        public void setMaxNumber(long maxNumber) {
            this.maxNumber = maxNumber;
        }
    }

    public static class RequestGroupedObjIDList {
        private long index;
        private long maxNumber;
        private final long fileSystemType;
        private final long groupType;
        private final long groupFilter;
        private final long groupId;

        public RequestGroupedObjIDList(long index, long maxNumber, long fileSystemType, long groupType,
                                       long groupFilter, long groupId) {
            this.index = index;
            this.maxNumber = maxNumber;
            this.fileSystemType = fileSystemType;
            this.groupType = groupType;
            this.groupFilter = groupFilter;
            this.groupId = groupId;
        }

        public void setIndex(long index) {
            this.index = index;
        }

        public void setMaxNumber(long maxNumber) {
            this.maxNumber = maxNumber;
        }
    }

    public static class RequestObjectInformation {
        private final long objectId;
        private final long objectType;
        private long resizeSize;
        private final long objectSize;
        private long offset;
        private final long option;

        public RequestObjectInformation(long objectId, long objectType, long resizeSize, long objectSize,
                                        long offset, long option) {
            this.objectId = objectId;
            this.objectType = objectType;
            this.resizeSize = resizeSize;
            this.objectSize = objectSize;
            this.offset = offset;
            this.option = option;
        }

        public void setOffset(long offset) {
            this.offset = offset;
        }

        public long getResizeSize() {
            return resizeSize;
        }

        public void setResizeSize(long resizeSize) {
            this.resizeSize = resizeSize;
        }
    }

    public static class RequestTimeList {
        private final String startTime;
        private final String endTime;
        private long index;
        private final long maxNumber;

        public RequestTimeList(String startTime, String endTime, long index, long maxNumber) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.index = index;
            this.maxNumber = maxNumber;
        }

        public void setIndex(long index) {
            this.index = index;
        }
    }

    public static class GPSInformation {
        private final long objectId;
        private final String nmea;

        public GPSInformation(long objectId, String nmea) {
            this.objectId = objectId;
            this.nmea = nmea;
        }
    }

    public static class ReceiveCapability {
        private final long bufferSize;
        private final long maxNumber;
        private final long maxPartialSize;

        public ReceiveCapability(long bufferSize, long maxNumber, long maxPartialSize) {
            this.bufferSize = bufferSize;
            this.maxNumber = maxNumber;
            this.maxPartialSize = maxPartialSize;
        }
    }

    public static class RetObjectIDList {
        long totalNumber;
        long listNumber;
        final List<ObjectIDType> objectIDTypeList = new ArrayList<>();

        public long getTotalNumber() {
            return totalNumber;
        }

        public long getListNumber() {
            return listNumber;
        }

        public List<ObjectIDType> getObjectIDTypeList() {
            return objectIDTypeList;
        }
    }

    public static class RetGroupedObjIDList {
        long totalNumber;
        long listNumber;
        final List<GroupObjectIDType> grpObjectIDTypeList = new ArrayList<>();

        public long getTotalNumber() {
            return totalNumber;
        }

        public long getListNumber() {
            return listNumber;
        }

        public List<GroupObjectIDType> getGrpObjectIDTypeList() {
            return grpObjectIDTypeList;
        }
    }

    public static class RetObjectData {
        long totalSize;
        long sendSize;
        long objStatus;
        long progress;
        byte[] data;

        public long getTotalSize() {
            return totalSize;
        }

        public long getSendSize() {
            return sendSize;
        }

        public long getObjStatus() {
            return objStatus;
        }

        public long getProgress() {
            return progress;
        }

        public byte[] getData() {
            return data;
        }
    }

    public static class RetMovieExtProperty {
        long playTime;

        public long getPlayTime() {
            return playTime;
        }
    }

    public static class RequestMovieExtProperty {
        ObjectIDType objectIDType;
        String fileVersion;
        long playTime;

        public ObjectIDType getObjectIDType() {
            return objectIDType;
        }

        public String getFileVersion() {
            return fileVersion;
        }

        public long getPlayTime() {
            return playTime;
        }
    }

    public static class SendObjectInformation {
        ObjectIDType objectIDType;
        final Resolution resolution = new Resolution();
        long sendObjectNumber;
        long sendObjectIndex;
        long objectSize;
        long approxDataSize;
        long thumbnailSize;
        byte[] thumbnailData;

        public ObjectIDType getObjectIDType() {
            return objectIDType;
        }

        public Resolution getResolution() {
            return resolution;
        }

        public long getSendObjectNumber() {
            return sendObjectNumber;
        }

        public long getSendObjectIndex() {
            return sendObjectIndex;
        }

        public long getObjectSize() {
            return objectSize;
        }

        public long getApproxDataSize() {
            return approxDataSize;
        }

        public long getThumbnailSize() {
            return thumbnailSize;
        }

        public byte[] getThumbnailData() {
            return thumbnailData;
        }
    }

    public static class SendObjectData {
        ObjectIDType objectIDType;
        long sendObjectNumber;
        long sendObjectIndex;
        long totalSize;
        long offset;
        long sendSize;
        long objStatus;
        long progress;
        byte[] objectData;

        public ObjectIDType getObjectIDType() {
            return objectIDType;
        }

        public long getSendObjectNumber() {
            return sendObjectNumber;
        }

        public long getSendObjectIndex() {
            return sendObjectIndex;
        }

        public long getTotalSize() {
            return totalSize;
        }

        public long getOffset() {
            return offset;
        }

        public long getSendSize() {
            return sendSize;
        }

        public long getObjStatus() {
            return objStatus;
        }

        public long getProgress() {
            return progress;
        }

        public byte[] getObjectData() {
            return objectData;
        }
    }

    public static class CaptureTime {
        long objectId;
        String time;

        public long getObjectId() {
            return objectId;
        }

        public String getTime() {
            return time;
        }
    }

    public static class CaptureTimeList {
        long totalNumber;
        long listNumber;
        final List<CaptureTime> captureTimeList = new ArrayList<>();

        public long getTotalNumber() {
            return totalNumber;
        }

        public long getListNumber() {
            return listNumber;
        }

        public List<CaptureTime> getCaptureTimeList() {
            return captureTimeList;
        }
    }

    public static class ResizeProperty {
        long defResize;
        long resizeRange;

        public long getDefResize() {
            return defResize;
        }

        public long getResizeRange() {
            return resizeRange;
        }
    }
}
