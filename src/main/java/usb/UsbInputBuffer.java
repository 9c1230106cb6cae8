package usb;

/**
 * The bulk-in side of a USB camera connection: the device connection and endpoint that
 * EOSUSBAdapter.receiveDataHandler reads from, the read buffer and the chunk size it falls back to
 * after ten empty reads.
 */
public final class UsbInputBuffer {
    public Object deviceConnection;
    public Object endpoint;
    public Object data;
    public int deviceId;
    public int chunkSize;
}
