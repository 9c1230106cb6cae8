/*
 * TransferStepCallback calls this once with the item whose transfer result it handled.
 */
package app.transfer;

public interface ItemReadyListener {
    public void onItemReady(ImageItem imageItem);
}
