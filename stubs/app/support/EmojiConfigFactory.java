// Stand-in for the emoji2 library's font loading, which fetches the emoji font from a font provider that this host lacks: the load reports a failure.
package app.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

import androidx.emoji2.text.f_2;
import androidx.emoji2.text.t_2;

import java.util.List;

/** The default emoji configuration: the emoji font of a system font provider, or null without one. */
public final class EmojiConfigFactory {
    private EmojiConfigFactory() {
    }

    public static f_2 create(Context context) {
        List<ResolveInfo> providers = context.getPackageManager()
                .queryIntentContentProviders(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0);
        for (ResolveInfo info : providers) {
            ProviderInfo provider = info.providerInfo;
            if (provider != null && provider.applicationInfo != null
                    && (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return new f_2(new t_2(provider));
            }
        }
        return null;
    }
}
