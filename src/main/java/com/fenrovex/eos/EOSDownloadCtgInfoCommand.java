/*
 * Reads each item's rating from a camera catalog. A catalog reference is created once and cached
 * on the camera, the catalog is downloaded, and the rating property is then read for each item.
 * With setPasstheVolume(true) the download happens once per storage volume rather than once per
 * item. The item list is locked while it is walked, and the first failed download ends the walk,
 * so later items keep their previous ratings.
 */
package com.fenrovex.eos;

import android.util.SparseBooleanArray;

import java.util.List;

class EOSDownloadCtgInfoCommand extends EOSCameraCommand {
	private final List<EOSItem> mItems;
	private boolean mPasstheVolume;

	public EOSDownloadCtgInfoCommand( EOSCamera camera, List<EOSItem>items ) {
		super( camera );

        mItems = items;
        mPasstheVolume = false;
	}
    public void setPasstheVolume(boolean passtheVolume) {
        mPasstheVolume = passtheVolume;
    }

	@Override
	public void executeCommand() {
		long		catalogRef	= mCamera.ctgInfoRef;
		SDK.ObjectContainer object = new SDK.ObjectContainer();
        SparseBooleanArray mapSuccess = new SparseBooleanArray();

		// A zero reference means none is cached yet; if creation fails it stays zero and the whole
		// rating loop below is skipped.
		if( catalogRef == 0 ) {
			if( SDK.EdsCreateCtgInfoRef(object) == 0 ){
				catalogRef = object.getObjectRef();
				mCamera.ctgInfoRef = catalogRef;
			}
		}

        List<EOSStorageInfo> storageinfos = mCamera.getStorageInfoList();
        // Only volumes that report a catalog get a key, and each starts as not yet downloaded.
        for (EOSStorageInfo item:storageinfos){
            if (item.hasCatalog())
                mapSuccess.put(item.getVolumeRef(), false);
        }

		if( catalogRef != 0 ) {
			synchronized( mItems ){
                for (EOSItem item : mItems)
                {
                    if( item.getItemType() == null ) continue;
                    if (mPasstheVolume)
                    {
                        // The catalog is downloaded once per volume
                        boolean success = false;
                        // A volume with no key has no catalog, so success stays false and the loop
                        // stops. With items on volumes A, A, B and only A catalogued, the first
                        // item downloads A, the second reuses it, and the third breaks.
                        if (mapSuccess.indexOfKey(item.getVolumeRef()) >= 0)
                        {
                            success = mapSuccess.get(item.getVolumeRef());
                            if (!success)
                            {
                                if (SDK.EdsDownloadCtgInfo(item.getVolumeRef(), 3, catalogRef) == 0)
                                {
                                    mapSuccess.put(item.getVolumeRef(), true);
                                    success = true;
                                }
                            }
                        }
                        if (!success) break;
                    }
                    else if (SDK.EdsDownloadCtgInfo(item.getDirectoryItemRef(), 3, catalogRef) != 0)
                    {
                        break;
                    }

                    EOSItem.RatingValue rating = EOSItem.RatingValue.EOS_RATING_VALUE_NONE;
                    // If the property read fails, the rating is reset to NONE rather than left at
                    // its old value.
                    if (SDK.EdsGetPropertyData(catalogRef, 16777746, item.getDirectoryItemRef(), object) == 0){
                        rating = EOSItem.RatingValue.valueOf((Integer)object.getObject());
                    }
                    item.setRating(rating);
                }
			}
		}
	}
}
