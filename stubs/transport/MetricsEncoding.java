// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package transport;

import com.google.firebase.encoders.ObjectEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import metrics.ClientMetrics;
import proto.encoding.ProtobufDefaults;
import proto.encoding.ProtobufStreamEncoder;
import work.JobHelper;

/** Writes ClientMetrics as a protobuf message, the format the metrics event carries. */
public final class MetricsEncoding {
    public static final JobHelper ENCODER = new JobHelper() {
        @Override
        public void encode(Object value, OutputStream out) throws IOException {
            HashMap<Class<?>, ObjectEncoder<?>> encoders = new HashMap<>();
            // ClientMetrics carries no fields yet, so its message is empty.
            encoders.put(ClientMetrics.class, (ObjectEncoder<ClientMetrics>) (metrics, context) -> { });
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            new ProtobufStreamEncoder(buffer, encoders, new HashMap<>(), ProtobufDefaults.DEFAULT_ENCODING).inline(value);
            buffer.writeTo(out);
        }

        @Override
        public void schedule(TransportContext context, int attemptNumber, boolean force) {
            throw new UnsupportedOperationException("the metrics encoder schedules nothing");
        }
    };

    private MetricsEncoding() {
    }
}
