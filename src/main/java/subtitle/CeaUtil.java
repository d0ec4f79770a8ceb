/*
 * Walks the SEI payloads in a buffer, reading each payload's type and size as sums of
 * 0xFF-extended bytes. Payloads that match the supported caption header go to consumeCeaData,
 * which hands the cc data to every output with the given timestamp. A malformed size makes the
 * loop skip the rest of the unit, and any other payload is passed over by moving to the next
 * payload position.
 */
package subtitle;

import l3.q_2;

import y4.b0_2;
import y4.b1_2;
import y4.h0_2;

public abstract class CeaUtil {

    public static final int ga94Identifier = (b1_2.D("GA94"));

    public static void parseSeiMessages(long timeUs, h0_2 seiBuffer, q_2[] outputs) {
        while (seiBuffer.a() > 1) {
            int payloadType = readNon255TerminatedValue(seiBuffer);
            int payloadSize = readNon255TerminatedValue(seiBuffer);
            int nextPayloadPosition = seiBuffer.c() + payloadSize;
            // A size of -1 means the buffer ran out while the size was being read; in that case,
            // or when the size exceeds a(), the next position becomes d() so that the rest of the
            // unit is skipped.
            if (payloadSize == -1 || payloadSize > seiBuffer.a()) {
                b0_2.f("CeaUtil", "Skipping remainder of malformed SEI NAL unit.");
                nextPayloadPosition = seiBuffer.d();
            } else if (payloadType == 4 && payloadSize >= 8) {
                int countryCode = seiBuffer.z();
                int providerCode = seiBuffer.F();
                int userIdentifier = 0;
                if (providerCode == 0x31) {
                    userIdentifier = seiBuffer.k();
                }
                int userDataTypeCode = seiBuffer.z();
                if (providerCode == 0x2F) {
                    seiBuffer.N(1);
                }

                // A caption is accepted only with country code 0xB5, provider 0x31 or 0x2F, and
                // user data type 0x03.
                boolean messageIsSupportedCeaCaption = countryCode == 0xB5 && (providerCode == 0x31 || providerCode == 0x2F)
                        && userDataTypeCode == 0x03;
                if (providerCode == 0x31) {
                    // Provider code 0x31 additionally requires the GA94 user identifier.
                    messageIsSupportedCeaCaption &= (userIdentifier == ga94Identifier);
                }
                if (messageIsSupportedCeaCaption) {
                    consumeCeaData(timeUs, seiBuffer, outputs);
                }
            }
            // Every branch resumes from nextPayloadPosition, so a payload that was partly read or
            // skipped does not shift the next header.
            seiBuffer.M(nextPayloadPosition);
        }
    }

    public static void consumeCeaData(long timeUs, h0_2 data, q_2[] outputs) {
        int b = data.z();
        boolean processCcData = (b & 0x40) != 0;
        if (!processCcData) {
            return;
        }

        data.N(1);
        // The low five bits give the number of three-byte cc entries; for example, b = 0x43 sets
        // the 0x40 flag and yields 3 entries, or 9 bytes.
        int ccCount = b & 31;
        int currentIndex = data.c();
        for (q_2 output : outputs) {
            // The start index is restored before each output, so every output is given the same cc
            // bytes.
            data.M(currentIndex);
            output.a(data, ccCount * 3);
            output.c(timeUs, 1, ccCount * 3, 0, null);
        }
    }

    // Sums bytes until one is not 0xFF; returns -1 if the buffer runs out first.
    private static int readNon255TerminatedValue(h0_2 buffer) {
        int value = 0;
        int b;
        do {
            if (buffer.a() == 0) {
                return -1;
            }
            b = buffer.z();
            value += b;
        } while (b == 0xFF);
        return value;
    }

}
