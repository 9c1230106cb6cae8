/*
 * Holds one camera image entry: its id, type, group placement, size, capture time, Exif strings,
 * selection flags and local cache file paths. The id and path setters are package-private, so only
 * code in the data package assigns them, while the metadata setters are public. setThumbnailPath
 * accepts only a file name whose underscore-separated parts match the current groupNest and id, so
 * setId and setGroupNest need to be called before it; clearImage drops all paths at once.
 * setDataType may switch selectability off but never back on.
 */
package jp.co.fenrovex.ic.camcomapp.cw.data;

import java.io.File;

public class ImageObject {
    /**
     * Number of underscore-separated name parts a thumbnail file has at groupNest 0; each nest
     * level adds one.
     */
    private static int ROOT_ID_POS_WITH_THUMB_FILE_PATH = 4;

    private int id;
    private boolean selected;
    private int dataType;
    private int dataRotation;
    private boolean resource;
    private boolean geotag;
    private int groupedNum;
    private int originalWidth;
    private int originalHeight;
    private double captureTime;
    private int groupNest;
    private String captureDate4disp;
    private boolean digestMovie;
    private long approxDataSize;
    private long dataSize;
    // Exif info start
    private String tvShutterSpeed;
    private String avApertureValue;
    private String iso;
    private String exposure;
    // Exif info end
    private boolean isSelectable;
    private boolean isDispOnlyDataType; //Format display only

    private String pictureDate;
    private String thumbnailPath;
    private String thumOriginalPath;
    private String previewPath;
    private String originalPath;

    /**
     * A new object starts as a selectable, ungrouped JPEG with zero sizes, empty Exif strings and
     * no paths.
     */
    ImageObject(int id) {
        this.id = id;
        selected = false;
        dataType = DataType.JPEG_DATA;
        dataRotation = 1;
        resource = false;
        geotag = false;
        groupedNum = DataType.GET_NO_GROUPED_OBJ_ID;
        originalWidth = 0;
        originalHeight = 0;
        captureTime = 0;
        groupNest = 0;
        digestMovie = false;
        setApproxDataSize(0);
        setDataSize(0);
        captureDate4disp = "";
        tvShutterSpeed = "";
        avApertureValue = "";
        iso = "";
        exposure = "";

        isSelectable = true;
        isDispOnlyDataType = false;

        clearImage();
    }

    /**
     * Resets only the date and the four paths, leaving metadata intact; afterwards
     * setThumbnailPath accepts a new path again, since its keep-existing check no longer matches.
     */
    void clearImage() {
        pictureDate = null;
        thumbnailPath = null;
        thumOriginalPath = null;
        previewPath = null;
        originalPath = null;
    }

    /**
     * Changing the id changes which thumbnail file names setThumbnailPath will accept.
     */
    void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    void setPictureDate(String pictureDate) {
        this.pictureDate = pictureDate;
    }

    public String getPictureDate() {
        return pictureDate;
    }

    void setThumbnailPath(String thumbnailPath) {

        // check filePath
        if (thumbnailPath == null) {
            // Clear thumbnailPath value
            thumbnailPath = null;
        } else {
            // If thumbnailPath already has a value inside the Thumbnail path,
            // don't update value
            if (this.thumbnailPath != null && this.thumbnailPath.contains(DataDefine.getPathThumbnail())) {
                // Once a path inside the thumbnail cache folder is stored, every later non-null
                // path is ignored; only null or clearImage can replace it.
                return;
            } else if (thumbnailPath.equals("")) {
                // If thumbnailPath is empty, don't update value
                return;
            } else {
                // file name parts are separated by "_", with the id as last part
                File file = new File(thumbnailPath);

                // get extension position
                int beforeExt = file.getName().lastIndexOf('.');

                // The name needs an extension: without a dot, lastIndexOf gives -1 and
                // substring(0, -1) throws. Example: "a_b_c_12.jpg" yields [a, b, c, 12].
                String[] str = file.getName().substring(0, beforeExt).split("_");

                // thumb file name has a id as last element at varies position.
                // need to check exact position with groupNest, as min argument count is 4.
                if (str.length != ROOT_ID_POS_WITH_THUMB_FILE_PATH + getGroupNest()) {
                    // With groupNest 0 exactly 4 parts are needed, so [a, b, c, 12] passes; at
                    // groupNest 1 the same name has one part too few and is ignored.
                    return;
                }

                String id = "" + this.id;

                // Compared as text, so a last part of "012" does not match id 12; in the example
                // "12" matches and the path is stored.
                if (!str[str.length - 1].equals(id)) {
                    return;
                }
            }
        }

        // Reached for null, which clears the field, and for names that passed both checks.
        this.thumbnailPath = thumbnailPath;
    }

    public String getThumbnailPath() {
        return this.thumbnailPath;
    }

    void setThumOriginalPath(String filePath) {
        this.thumOriginalPath = filePath;
    }

    public String getThumOriginalPath() {
        return this.thumOriginalPath;
    }

    void setPreviewPath(String filePath) {
        this.previewPath = filePath;
    }

    public String getPreviewPath() {
        return this.previewPath;
    }

    void setOriginalPath(String filePath) {
        this.originalPath = filePath;
    }

    public String getOriginalPath() {
        return this.originalPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;

        // Only clears the flag: after a later change to JPEG_DATA the object stays unselectable
        // until setSelectable(true) is called.
        if( dataType == DataType.UNKNOWN_DATA
                || dataType == DataType.AVI_DATA
                || dataType == DataType.CR2_DATA
                || dataType == DataType.CRW_DATA) {
            // these data types cannot be selected
            this.setSelectable(false);
        }
    }

    public int getDataRotation() {
        return this.dataRotation;
    }

    public void setDataRotation(int dataRotation) {
        this.dataRotation = dataRotation;
    }

    public boolean getResource() {
        return resource;
    }

    public void setResource(boolean resource) {
        this.resource = resource;
    }

    public boolean getGeotag() {
        return geotag;
    }

    public void setGeotag(boolean geotag) {
        this.geotag = geotag;
    }

    public int getGroupedNum() {
        return groupedNum;
    }

    public void setGroupedNum(int groupedNum) {
        this.groupedNum = groupedNum;
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    public void setOriginalWidth(int originalWidth) {
        this.originalWidth = originalWidth;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public void setOriginalHeight(int originalHeight) {
        this.originalHeight = originalHeight;
    }

    public double getCaptureTime() {
        return captureTime;
    }

    public void setCaptureTime(double captureTime) {
        this.captureTime = captureTime;
    }

    public int getGroupNest() {
        return groupNest;
    }

    /**
     * The nest depth sets how many name parts setThumbnailPath expects, so set it before assigning
     * the thumbnail path.
     */
    public void setGroupNest(int groupNest) {
        this.groupNest = groupNest;
    }

    public boolean getDigestMovie() {
        return this.digestMovie;
    }

    public void setDigestMovie(boolean digestMovie) {
        this.digestMovie = digestMovie;
    }

    public long getApproxDataSize() {
        return approxDataSize;
    }

    public void setApproxDataSize(long approxDataSize) {
        this.approxDataSize = approxDataSize;
    }

    public long getDataSize() {
        return dataSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public String getCaptureDate4disp() {
        return captureDate4disp;
    }

    public void setCaptureDate4disp(String captureDate4disp) {
        this.captureDate4disp = captureDate4disp;
    }

    // exif info start
    public String getTvShutterSpeed() {
        return tvShutterSpeed;
    }

    public void setTvShutterSpeed(String tvShutterSpeed) {
        this.tvShutterSpeed = tvShutterSpeed;
    }

    public String getAvApertureValue() {
        return avApertureValue;
    }

    public void setAvApertureValue(String avApertureValue) {
        this.avApertureValue = avApertureValue;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getExposure() {
        return exposure;
    }

    public void setExposure(String exposure) {
        this.exposure = exposure;
    }
    // exif info end

    public void setSelectable(boolean isSelectable) {
        // Public, so callers can re-enable selection that setDataType switched off.
        this.isSelectable = isSelectable;
    }

    public boolean isSelectable() {
        return isSelectable;
    }

    public void setDispOnlyDataType(boolean isDispOnlyDataType) {
        this.isDispOnlyDataType = isDispOnlyDataType;
    }

    public boolean isDispOnlyDataType() {
        return isDispOnlyDataType;
    }
}
