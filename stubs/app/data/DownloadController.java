// Stand-in for ZXing's package-private encoder internals (Data Matrix encoding state, PDF417 barcode row), which the app's copies of ZXing's writers call.
package app.data;

/** One row of a PDF417 barcode's module matrix: data holds a byte (0 or 1) per module. */
public final class DownloadController {
    public final byte[] data;

    public DownloadController(int width) {
        this.data = new byte[width];
    }
}
