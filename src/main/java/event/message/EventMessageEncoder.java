/*
 * Serializes an EventMessage into the layout EventMessageDecoder reads: two null-terminated
 * strings, four unsigned 32-bit big-endian fields, then the raw body. One pair of streams is
 * reused across calls.
 */
package event.message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Encodes data for {@link EventMessage}. */
public final class EventMessageEncoder {

    private final ByteArrayOutputStream byteArrayOutputStream;

    private final DataOutputStream dataOutputStream;

    public EventMessageEncoder() {
        byteArrayOutputStream = new ByteArrayOutputStream(/* size= */ 512);
        dataOutputStream = new DataOutputStream(byteArrayOutputStream);
    }

    /**
     * Serializes an event message to a byte array.
     */
    public byte[] encode(EventMessage eventMessage) {
        // reset drops the previous call's bytes; toByteArray returns a new array, so earlier
        // results are unaffected.
        byteArrayOutputStream.reset();
        try {
            writeNullTerminatedString(dataOutputStream, eventMessage.schemeIdUri);
            String value = eventMessage.value;
            // A null value is written as an empty string; schemeIdUri and messageData get no such
            // handling and must be non-null.
            if (value == null) {
                value = "";
            }
            writeNullTerminatedString(dataOutputStream, value);
            // With a timescale of 1000 the stored start time is already in milliseconds, so the
            // decoder's scaling gives back the same number.
            writeUnsignedInt32(dataOutputStream, 1000); // timescale
            writeUnsignedInt32(dataOutputStream, 0); // presentation_time_delta
            writeUnsignedInt32(dataOutputStream, eventMessage.startTime);
            writeUnsignedInt32(dataOutputStream, eventMessage.id);
            dataOutputStream.write(eventMessage.messageData);
            dataOutputStream.flush();
            return byteArrayOutputStream.toByteArray();
        } catch (IOException ex) {
            throw new RuntimeException(ex); // Should never happen.
        }
    }

    private static void writeNullTerminatedString(DataOutputStream dataOutputStream, String value)
            throws IOException {
        // writeBytes writes only the low eight bits of each char, then a zero byte ends the
        // string.
        dataOutputStream.writeBytes(value);
        dataOutputStream.writeByte(0); // Null character
    }

    /* Unsigned 32-bit big endian writer */
    private static void writeUnsignedInt32(DataOutputStream dataOutputStream, long value)
            throws IOException {
        // Only the low 32 bits are written, high byte first: 1000 becomes 00 00 03 E8, and a long
        // above 0xFFFFFFFF loses its upper bits.
        dataOutputStream.writeByte((int) ((value >>> 24) & 0xff));
        dataOutputStream.writeByte((int) ((value >>> 16) & 0xff));
        dataOutputStream.writeByte((int) ((value >>> 8) & 0xff));
        dataOutputStream.writeByte((int) (value & 0xff));
    }
}
