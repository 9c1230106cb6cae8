/*
 * Holds what is known about one camera storage volume: its SDK volume reference, card type, access
 * mode, label and an id. The constructor retains the volume reference and finalize releases it, so
 * each instance holds one SDK reference for as long as it lives. Type, access and label start at
 * defaults and change only when setVolumeInfo receives the SDK's volume info. The catalog flag is
 * read and written under the object's lock, while the other fields are accessed without
 * synchronization.
 */
package com.fenrovex.eos;

public class EOSStorageInfo
{
    public enum EOSStorageType
    {
    	EOS_STORAGE_SD,			/*< SD card storage type.*/
        EOS_STORAGE_CF,         /*< CF card storage type.*/ 
        EOS_STORAGE_CF1,        /*< CF #1 card storage type.*/
        EOS_STORAGE_CF2,        /*< CF #2 card storage type.*/ 
        EOS_STORAGE_HDD,        /*< HDD card storage type.*/
        EOS_STORAGE_CFast,      /*< CFast storage type.*/
        EOS_STORAGE_InnerMem    /*!< Inner memory storage type.*/
    }
    
    public enum EOSAccessType
    {
    	EOS_ACCESS_READ,
        EOS_ACCESS_WRITE,
        EOS_ACCESS_READWRITE,
        EOS_ACCESS_ERROR
    }

    /**
     * SDK handle retained in the constructor; 0 means it has already been released.
     */
    private int mVolumeRef;
    private EOSStorageType mStorageType;
    private EOSAccessType mAccess;
    /**
     * Derived from the access mode: true for any access other than EOS_ACCESS_ERROR.
     */
    private boolean mIsStorageInCamera;
    // Flag telling whether this storage has catalog already loaded
    private boolean mHasCatalog;
    /**
     * Id supplied to the constructor and never changed afterwards.
     */
    private int mStorageId;
    /**
     * Null until setVolumeInfo copies the label reported by the SDK.
     */
    private String mVolumeLabel;

    /*************************************************************************/

    public EOSStorageType getStorageType()
    {
        return mStorageType;
    }

    /*************************************************************************/

    public EOSAccessType getAccess()
    {
        return mAccess;
    }

    /*************************************************************************/

    public boolean isStorageInCamera()
    {
        return mIsStorageInCamera;
    }

    /*************************************************************************/

    int getVolumeRef()
    {
        return mVolumeRef;
    }

    /*************************************************************************/

    void setVolumeRef(int volumeRef)
    {
        // Replaces the stored handle without releasing the old one or retaining the new one, so
        // finalize releases whichever value is stored last.
        mVolumeRef = volumeRef;
    }

    /*************************************************************************/

    public int getStorageId()
    {
        return mStorageId;
    }

    /*************************************************************************/

    synchronized void setHasCatalog(boolean hasCatalog)
    {
        // Synchronized together with hasCatalog, so a flag written on one thread is seen when it
        // is read on another.
        mHasCatalog = hasCatalog;
    }

    /*************************************************************************/

    synchronized boolean hasCatalog()
    {
        return mHasCatalog;
    }

    /*************************************************************************/

    String getVolumeLabel()
    {
        return mVolumeLabel;
    }

    /*************************************************************************/

    EOSStorageInfo(int volumeRef, int Id) 
    {
        mVolumeRef = volumeRef;
        // The retain keeps the volume handle valid while this object exists; the matching
        // EdsRelease is in finalize.
        SDK.EdsRetain(mVolumeRef);
        // Defaults that hold until setVolumeInfo runs: SD type, error access and not in camera.
        mStorageType = EOSStorageType.EOS_STORAGE_SD;
        mAccess = EOSAccessType.EOS_ACCESS_ERROR;
        mIsStorageInCamera = false;
        mHasCatalog = false;
        mStorageId = Id;
        mVolumeLabel = null;
    }

    /*************************************************************************/

    void setVolumeInfo(SDK.VolumeInfo volumeInfo)
    {
    	// Labels match exactly and case-sensitively, so "CF1" maps to EOS_STORAGE_CF1, while "cf1"
    	// or any unlisted label falls back to EOS_STORAGE_SD. A null label would throw a
    	// NullPointerException here.
    	if (volumeInfo.mVolumeLabel.equals("CF"))
        {
            mStorageType = EOSStorageType.EOS_STORAGE_CF;
        }
        else if (volumeInfo.mVolumeLabel.equals("CF1"))
        {
            mStorageType = EOSStorageType.EOS_STORAGE_CF1;
        }
        else if (volumeInfo.mVolumeLabel.equals("CF2"))
        {
            mStorageType = EOSStorageType.EOS_STORAGE_CF2;
        }
        else if (volumeInfo.mVolumeLabel.equals("HDD"))
        {
            mStorageType = EOSStorageType.EOS_STORAGE_HDD;
        }
        else if (volumeInfo.mVolumeLabel.equals("CFast"))
        {
            mStorageType = EOSStorageType.EOS_STORAGE_CFast;
        }
        else if (volumeInfo.mVolumeLabel.equals("Built-in Memory"))
        {
            mStorageType = EOSStorageType.EOS_STORAGE_InnerMem;
        }
        else
        {
            mStorageType = EOSStorageType.EOS_STORAGE_SD;
        }

        // The access codes 0, 1 and 2 map to read, write and read-write. Any other value, for
        // example 3, becomes EOS_ACCESS_ERROR.
        if (volumeInfo.mAccess == 0)
        {
            mAccess = EOSAccessType.EOS_ACCESS_READ;
        }
        else if (volumeInfo.mAccess == 1)
        {
            mAccess = EOSAccessType.EOS_ACCESS_WRITE;
        }
        else if (volumeInfo.mAccess == 2)
        {
            mAccess = EOSAccessType.EOS_ACCESS_READWRITE;
        }
        else
        {
            mAccess = EOSAccessType.EOS_ACCESS_ERROR;
        }

        // A volume that reports access 2 therefore counts as in the camera, while one that reports
        // 5 does not.
        mIsStorageInCamera = mAccess != EOSAccessType.EOS_ACCESS_ERROR? true: false;
        // Stores a new String object holding the label's characters.
        mVolumeLabel = new String(volumeInfo.mVolumeLabel);
    }

    /*************************************************************************/

    @Override
    protected void finalize() throws Throwable
    {
    	try {
    		// The zero check and the reset to 0 stop the handle from being released twice.
    		if (mVolumeRef != 0)
    		{
    			SDK.EdsRelease(mVolumeRef);
    			mVolumeRef = 0;
    		}
    	} finally {
    		super.finalize();
    	}
    }

    /*************************************************************************/
}
