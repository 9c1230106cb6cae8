package app.nordatra;

import java.io.Serializable;

/**
 * One camera firmware offered for download: read from the firmware list (FirmwareManager) and
 * matched to the registered cameras by product id. Screens pass it on in intent extras.
 */
public class FirmInfo implements Serializable {
    /** Product id as the list writes it, in hexadecimal ("3215"). */
    public String productCode;
    /** Product id of the registered camera that the firmware is for. */
    public int productId;
    public int modelId;
    public String version;
    /** Download address of the firmware file. */
    public String url;
    public int fileSize;
    public String firmwareName;
    /** Address of the licence terms to agree to before the download. */
    public String eula;
    /** Address of the release notes. */
    public String changes;
    /** The firmware file already downloaded to this phone, or null. */
    public String filePath;
    public int status;
    /** Why the firmware may not be offered, or null when it may. */
    public String restriction;
}
