package com.fenrovex.eos;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicLong;

/**
 * IML item.
 */
class IMLItem extends EOSItem {
    protected Bitmap mImage = null;
    private EOSCamera.EOSUsecaseMode mUsecaseMode = EOSCamera.EOSUsecaseMode.EOS_UC_MODE_NONE;
    /**
     * Holds 32768 until setObjectType is called; creatIMLItem always overwrites it.
     */
    private int mObjectType = 32768;
    private AtomicLong mApproxDataSize = new AtomicLong(0);
    private int mGroupedNum = 0;

    private String mTempThumbnailPath = null;

    /**
     * Constructor.
     *
     * @param directoryItemInfo DirectoryItemInfo
     */
    IMLItem(SDK.DirectoryItemInfo directoryItemInfo) {
        super(directoryItemInfo);
    }

    /**
     * Request to use resized image.
     *
     * @return false(No use)
     */
    @Override
    boolean getIsDisabledResizeImage() {
        // Resizing is never disabled for these items.
        return false;
    }

    /**
     * Volume reference.
     *
     * @return NULL
     */
    @Override
    int getVolumeRef() {
        return 0x00000000;
    }

    /**
     * Directory Item Reference.
     *
     * @return parent directory item reference
     */
    @Override
    int getParentDirectoryItemRef() {
        // Always returns this constant, whatever value setParentDirectoryItemRef stored.
        return 0x90000000;
    }

    /**
     * Create Object.
     *
     * @param objectID   Set the value to the object ID matching the wrapped class.
     * @param objectType Set the value to the object type matching the wrapped class.
     * @param groupedNum Set the number of grouped.
     * @return generated instance
     */
    public static IMLItem creatIMLItem(int objectID, int objectType, int groupedNum) {
        SDK.DirectoryItemInfo directoryItemInfo = new SDK.DirectoryItemInfo();
        directoryItemInfo.mFileName = "Unknown." + IMLUtil.getConvertExtension(objectType);
        directoryItemInfo.mFormat = IMLUtil.getConvertFormatCode(objectType);
        directoryItemInfo.mObjectID = objectID;
        directoryItemInfo.mGroupID = objectID;
        directoryItemInfo.mIsFolder = false;

        IMLItem item = new IMLItem(directoryItemInfo);
        item.setStorageId(0x00010001);
        item.setObjectType(objectType);
        item.setParentDirectoryItemRef(0x90000000);
        item.setDirectoryItemRef(-1);
        item.setAttribute(0x00000000);
        item.setGroupedNum(groupedNum);

        return item;
    }

    /**
     * Set the object ID.
     *
     * @param objectID object ID.
     */
    void setObjectID(int objectID) {
        // Unlike the type and size setters, this one and setItemID are not synchronized.
        this.mObjectID = objectID;
    }

    /**
     * Set the item ID.
     *
     * @param itemID item ID
     */
    void setItemID(int itemID) {
        this.mItemID = itemID;
    }

    /**
     * Set the object type.
     *
     * @param objectType object type
     */
    synchronized void setObjectType(int objectType) {
        this.mObjectType = objectType;
    }

    /**
     * Get the object type.
     *
     * @return object type
     */
    synchronized public int getObjectType() {
        return this.mObjectType;
    }

    /**
     * Set the approximate data size.
     *
     * @param approximateDataSize approximate data size.
     */
    synchronized void setApproxDataSize(long approximateDataSize) {
        // The AtomicLong is also accessed under the object lock, so either one alone keeps reads
        // and writes of the size whole.
        this.mApproxDataSize.set(approximateDataSize);
    }

    /**
     * Return the approximate data size.
     *
     * @return approximate data size.
     */
    synchronized public long getApproxDataSize() {
        return this.mApproxDataSize.longValue();
    }

    /**
     * Set the image.
     *
     * @param image image.
     */
    public void setImage(Bitmap image) {
        mImage = image;
    }

    /**
     * Return the image.
     *
     * @return The image. If not set, null is returned.
     */
    public Bitmap getImage() {
        return mImage;
    }

    /**
     * Set the grouped number.
     *
     * @param groupedNum grouped number.
     */
    synchronized void setGroupedNum(int groupedNum) {
        mGroupedNum = groupedNum;
    }

    /**
     * Return the grouped number.
     *
     * @return The grouped number.
     */
    synchronized public int getGroupedNum() {
        return mGroupedNum;
    }

    /**
     * Return usecase mode(EOSUsecaseMode).
     *
     * @return The usecase mode.
     */
    synchronized EOSCamera.EOSUsecaseMode getUsecaseMode() {
        return mUsecaseMode;
    }

    /**
     * Set usecase mode(EOSUsecaseMode).
     *
     * @param usecaseMode usecase mode.
     */
    synchronized void setUsecaseMode(EOSCamera.EOSUsecaseMode usecaseMode) {
        mUsecaseMode = usecaseMode;
    }

    /**
     * Set the path of the temporary thumbnail.
     *
     * @param path The path of the temporary thumbnail.
     */
    public void setTempThumbnailPath(String path) {
        mTempThumbnailPath = path;
    }

    /**
     * Get the path of the temporary thumbnail.
     *
     * @return The path of the temporary thumbnail.
     */
    public String getTempThumbnailPath() {
        return mTempThumbnailPath;
    }
}
