package listeners;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.nordatra.NordatraBottomLayout;

/**
 * Reports the end of loading of the firmware description page to its layout: a finished page
 * enables the screen's button, a failed main page removes the page and shows the network error.
 */
public final class WebPageClient extends WebViewClient {
    public final NordatraBottomLayout layout;
    public final int kind;
    public boolean failed = false;

    public WebPageClient(NordatraBottomLayout layout, int kind) {
        this.layout = layout;
        this.kind = kind;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!this.failed) {
            NordatraBottomLayout.onTransferResult(this.layout, true);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request == null || request.isForMainFrame()) {
            this.failed = true;
            NordatraBottomLayout.onTransferResult(this.layout, false);
        }
    }
}
