/*
 * Parses a successful response value as a date-time with seconds and no zone, read in the default
 * time zone, and stores it in target.timestamp. A parse failure is swallowed and leaves the
 * timestamp unchanged. The result code is returned unchanged in every case.
 */
package com.fenrovex.eos;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class DateResponseListener implements ImageLinkService.ResponseListener {
    public final TimestampTask target;

    public DateResponseListener(TimestampTask details) {
        target = details;
    }

    @Override
    public final int onResponse(int result, Object value) {
        if (result == 0) {
            String data = (String) value;
            try {
                String pattern = "yyyy-MM-dd'T'HH:mm:ss";
                Locale locale = Locale.US;
                DateFormat fmt = new SimpleDateFormat(pattern, locale);
                final Date parsed = fmt.parse(data);

                target.timestamp = parsed;

            } catch (Exception e) {

            }
        }
        return result;
    }
}
