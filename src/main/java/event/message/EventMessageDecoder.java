/*
 * Turns an encoded event-message buffer back into an EventMessage wrapped in w3.a_2. It reads the
 * fields in the order EventMessageEncoder writes them: scheme, value, timescale, presentation time
 * delta, start time and id, then the rest of the buffer as the body.
 */
package event.message;

import java.nio.ByteBuffer;
import java.util.Arrays;

import w3.d_2;

import y4.b0_2;
import y4.b1_2;
import y4.h0_2;

/** Decodes data encoded by {@link EventMessageEncoder}. */
public final class EventMessageDecoder implements w3.b_2 {

    private static final String TAG = "EventMessageDecoder";

    @Override
    public w3.a_2 a(d_2 inputBuffer) {
        ByteBuffer buffer = inputBuffer.g;
        byte[] data = buffer.array();
        int size = buffer.limit();
        h0_2 emsgData = new h0_2(data, size);
        String schemeIdUri = y4.a_2.e(emsgData.t());
        String value = y4.a_2.e(emsgData.t());
        long timescale = emsgData.B();

        long presentationTimeDelta = emsgData.B();
        // A non-zero delta is only logged; the start time is not shifted by it.
        if (presentationTimeDelta != 0) {
            b0_2.f(TAG, "Ignoring non-zero presentation_time_delta: " + presentationTimeDelta);
        }
        // Scaled from the stored timescale to milliseconds.
        long startTimeMs =
                b1_2.m0(emsgData.B(), 1000L, timescale);
        long id = emsgData.B();
        // The body runs from the offset emsgData.c() returns up to the buffer limit, so bytes of
        // the backing array past the limit are left out.
        byte[] messageData = Arrays.copyOfRange(data, emsgData.c(), size);
        return new w3.a_2(new EventMessage(schemeIdUri, value, startTimeMs, id, messageData));
    }
}
