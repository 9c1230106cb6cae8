/*
 * Holds the transfer record for one camera file: its source, mode and options, progress, state,
 * error, the label shown for it, and the downloaded name, file and uri. The constructor fills the
 * record from the CameraItem and resolves the label while state is 1. resolveLabel, loadThumbnail
 * and updateTransCode read the source's format to derive a label, a bitmap or a stage. setState
 * and setError are the methods that change state, and setState guards certain transitions.
 */
package app.transfer;

import transfer.DownloadController;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EosFormat;

import java.io.File;
import java.util.Date;

import app.connect.CameraConnectManager;
import app.exif.ImageFileHelper;
import app.image.GalleryManager;
import app.status.ConnectionStatusProvider;
import app.util.EventCodeMapper;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.ImageProcessor;

public final class ImageItem {
    public int kind = -1;
    public CameraItem source;
    /**
     * loadThumbnail uses this instead of source when it is set and has a label.
     */
    public CameraItem fallbackSource;
    /**
     * Keeps the transfer mode given to the constructor, while mode starts equal to it and can be
     * changed.
     */
    public final int initialMode;
    public int mode;
    public final int options;
    public final boolean downloadable;
    public int percent;
    /**
     * Stage code set by updateTransCode from the format and published through
     * ConnectionStatusProvider. It is 1 when no stage pair applies.
     */
    public int stage;
    public int state;
    public AccountCheckResult error = AccountCheckResult.OK;
    public int index;
    public String label;
    public Date startedAt;
    public Date updatedAt;
    public Date createdAt;
    public String name;
    public File file;
    public boolean flagged = false;
    public Uri uri = null;
    public long timestamp;
    public boolean converted = false;

    public ImageItem(int kind, CameraItem source, int transferMode, int options, boolean downloadable) {
        this.kind = kind;
        this.source = source;
        this.fallbackSource = null;
        this.initialMode = transferMode;
        this.mode = transferMode;
        this.options = options;
        this.downloadable = downloadable;
        this.percent = 0;
        this.createdAt = source.getShootingTime();
        // State 1 is set before resolveLabel runs, because after the initial connect the label
        // depends on the state.
        this.state = 1;
        this.error = AccountCheckResult.OK;
        this.label = this.resolveLabel();
        this.startedAt = new Date();
        this.updatedAt = new Date();
        this.stage = 1;
        this.timestamp = 0L;
        this.converted = false;
    }

    public final String resolveLabel() {
        // Before the initial connect finishes, the label is the camera file name, with its
        // extension changed for raw formats. After that, it is a short tag driven by format and
        // state.
        if (!CameraConnectManager.INSTANCE.initialConnectDone) {
            this.label = this.source.fileName;
            EosFormat fmt = this.source.format;
            // CR2 and CR3 files are labelled with a JPG extension. If replaceExtension returns
            // null, the original name stays.
            if (fmt == EosFormat.EOS_FORMAT_CR2 || fmt == EosFormat.EOS_FORMAT_CR3) {
                String replaced = ImageFileHelper.replaceExtension(this.label, "JPG");
                if (replaced != null) {
                    this.label = replaced;
                }
            } else if (fmt == EosFormat.EOS_FORMAT_HDR_CR3) {
                AppPreferences instance = AppPreferences.instance;
                if (instance.isDebugSave2gHdr()) {
                    String replaced = ImageFileHelper.replaceExtension(this.source.fileName, "HIF");
                    if (replaced != null) {
                        this.label = replaced;
                    }
                }
            }
        } else {
            if (this.source.format == EosFormat.EOS_FORMAT_CR2) {
                String fileName = this.source.fileName;
                // 46 is the '.' character, so the label becomes the extension: "IMG_0001.CR2"
                // gives "CR2". A name without a dot is kept whole, because lastIndexOf returns -1
                // and substring(0) is used.
                int idx = fileName.lastIndexOf(46);
                this.label = fileName.substring(idx + 1);
            } else {
                // After EventCodeMapper.normalize, 0, 1 and 3 fall through to the waiting text, 2
                // gives the extension, and any other value gives a single space.
                int stateIndex = EventCodeMapper.normalize(this.state);
                if (stateIndex != 0 && stateIndex != 1) {
                    if (stateIndex == 2) {
                        String fileName = this.source.fileName;
                        this.label = fileName.substring(fileName.lastIndexOf(46) + 1);
                        return this.label;
                    }
                    if (stateIndex != 3) {
                        this.label = " ";
                        return this.label;
                    }
                }

                Context context = DownloadController.getInstance().context;
                // Without a context from DownloadController the waiting text cannot be loaded, so
                // a single space is used.
                if (context != null) {
                    this.label = context.getString(R.string.str_image_waiting);
                } else {
                    this.label = " ";
                }
            }
        }

        return this.label;
    }

    public final Bitmap loadThumbnail() {
        if (this.source == null) {
            return null;
        } else {
            CameraItem target = this.source;
            if (this.fallbackSource != null && this.fallbackSource.getLabel() != null) {
                target = this.fallbackSource;
            }

            // A target that has a label and that GalleryManager.isHeifNotJpeg accepts gets a fixed
            // drawable instead of a decoded image. markInitialized runs before either path.
            if (target.getLabel() != null && GalleryManager.isHeifNotJpeg(target)) {
                ImageProcessor.markInitialized();
                return ImageProcessor.createBitmapFromDrawable(CCApp.getInstance().getApplicationContext(),
                        R.drawable.image_dummy_hdrpq_cr3);
            } else {
                ImageProcessor.markInitialized();
                return ImageProcessor.decodeRotatedImage(target);
            }
        }
    }

    public final void updateTransCode(int param) {
        // Items that are not downloadable keep their stage and publish nothing.
        if (this.downloadable) {
            // Each listed format ordinal maps to a pair of stages, the first when param is 1 and
            // the second otherwise. For example, ordinal 2 gives 4 or 5 and ordinal 8 gives 6 or
            // 7. Ordinal 7 and any unlisted ordinal give 1 whatever param is.
            switch(this.source.format.ordinal()) {
                case 1:
                    this.stage = param == 1 ? 2 : 3;
                    break;
                case 2:
                case 3:
                    this.stage = param == 1 ? 4 : 5;
                    break;
                case 5:
                    this.stage = param == 1 ? 12 : 13;
                    break;
                case 6:
                    this.stage = param == 1 ? 10 : 11;
                    break;
                case 7:
                default:
                    this.stage = 1;
                    break;
                case 8:
                    this.stage = param == 1 ? 6 : 7;
                    break;
                case 9:
                    this.stage = param == 1 ? 8 : 9;
            }

            ConnectionStatusProvider.setStatus(this.stage);
        }
    }

    public final void setError(AccountCheckResult error) {
        // An error always forces state 6, without the guards that setState applies.
        this.state = 6;
        this.error = error;
    }

    public final void setState(int state) {
        // A request for 2 is ignored while the current state matches 8, and a request for 3 while
        // it matches 7, both as judged by EventCodeMapper.matches. Any other request replaces the
        // state.
        if (EventCodeMapper.matches(state, 2) && EventCodeMapper.matches(this.state, 8)) {
            return;
        }
        if (EventCodeMapper.matches(state, 3) && EventCodeMapper.matches(this.state, 7)) {
            return;
        }
        this.state = state;
    }
}
