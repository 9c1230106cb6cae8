/*
 * Converts between NFC NDEF records and objects through a native parser and a native generator,
 * which are loaded when an instance is built. parseRecord hands a record's payload to nativeParse.
 * createRecord maps one of two service-type codes to an external type name, asks nativeGenerate
 * for the payload bytes and wraps them in an external-type record. NfcNiInfo is a plain holder of
 * three strings.
 */
package jp.co.fenrovex.android.nfc;

import android.nfc.NdefRecord;
import android.util.Log;

import java.nio.charset.Charset;

public class NfcService{

    private static final String TAG = "NfcService";

    private static final String VER = "1.1.0";

    /**
     * Returns the fixed VER string; it needs no instance and no native library.
     */
    public static String getThisClassVersion() {
        return VER;
    }

    /**
     * Every constructor copies its arguments and turns null into an empty string. Fields a
     * constructor does not take start empty, so no getter ever returns null.
     */
    public static class NfcNiInfo {
        private String mIPAddr;
        private String mUUID;
        private String mInstanceName;


        public NfcNiInfo(String uuid) {
            super();
            mIPAddr = new String("");
            mInstanceName = new String("");
            if (null != uuid) {
                mUUID = new String(uuid);
            }else{
                mUUID = new String("");
            }
        }
        public NfcNiInfo(String uuid, String instanceName) {
            super();
            mIPAddr = new String("");
            if (null != uuid) {
                mUUID = new String(uuid);
            }else{
                mUUID = new String("");
            }
            if (null != instanceName) {
                mInstanceName = new String(instanceName);
            }else{
                mInstanceName = new String("");
            }
        }
        public NfcNiInfo(String ipAddr, String uuid, String instanceName) {
            super();

            if (null != ipAddr) {
                mIPAddr = new String(ipAddr);
            }else{
                mIPAddr = new String("");
            }

            if (null != uuid) {
                mUUID = new String(uuid);
            }else{
                mUUID = new String("");
            }
            if (null != instanceName) {
                mInstanceName = new String(instanceName);
            }else{
                mInstanceName = new String("");
            }
        }
        public String getIPAddr(){
            return mIPAddr;
        }
        public String getUUID(){
            return mUUID;
        }
        public String getInstanceName(){
            return mInstanceName;
        }
    }

    /**
     * These are the service-type codes accepted by createRecord. They are instance fields, so
     * callers need an NfcService object to read them.
     */
    public final long NCH_SVCTYPE_ICP_NI = 0x00030002;
    public final long NCH_SVCTYPE_IML = 0x00030001;

    private native Object nativeParse(long serviceType, byte[] pBinary);
    private native byte[] nativeGenerate(long serviceType, Object object);
    /**
     * This is the external type name written into the record's type field for the matching
     * service-type code.
     */
    private final String NCH_SVCTYPE_ICP_NI_STRING =
            new String("fenrovex.com:Ni");
    private final String NCH_SVCTYPE_IML_STRING =
            new String("fenrovex.com:imink");

    /**
     * Loads both native libraries behind nativeParse and nativeGenerate. The native methods can
     * only be called once these loads succeed, and a library that cannot be found makes
     * System.loadLibrary throw UnsatisfiedLinkError here.
     */
    public NfcService(){
        super();
        System.loadLibrary("treve");
        System.loadLibrary("trevejni");
    }


    public Object parseRecord(long serviceType, NdefRecord record){
        byte[] binary = null;
        Object object = null;
        // A null record is logged and yields null without calling nativeParse. Any other record's
        // payload and serviceType go to native code unchecked.
        if(null == record){
            Log.e(TAG, "NdefRecord is null.");
        }else{
            binary = record.getPayload();
            object = nativeParse(serviceType, binary);
        }
        return object;
    }


    public NdefRecord createRecord(long serviceType, Object object){
        byte[] binary = null;
        NdefRecord ndefRecord = null;
        // Only the two known codes produce a record; any other serviceType returns null without
        // calling the native generator.
        if(NCH_SVCTYPE_ICP_NI == serviceType){
            binary = nativeGenerate(serviceType, object);
            ndefRecord = createExternalRecord(NCH_SVCTYPE_ICP_NI_STRING, binary);
        }else if(NCH_SVCTYPE_IML == serviceType){
            binary = nativeGenerate(serviceType, object);
            ndefRecord = createExternalRecord(NCH_SVCTYPE_IML_STRING, binary);
        }
        return ndefRecord;
    }

    private  NdefRecord createExternalRecord(String type, byte[] payload)
    {
        NdefRecord ndefRecord = null;
        // A null payload is only logged; construction goes on with it.
        if(null == payload){
            Log.e(TAG, "payload is null");
        }
        // The type name is encoded as US-ASCII bytes and the id is empty, so the record is
        // identified by TNF_EXTERNAL_TYPE plus this type alone.
        byte[] typeBytes = type.getBytes(Charset.forName("US-ASCII"));
        ndefRecord = new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE,typeBytes, new byte[0], payload);
        return ndefRecord;
    }



}
