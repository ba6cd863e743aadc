/*
 * Collects raw certificate bytes from input streams into one static list shared by the whole
 * process. addCertificate reads a stream to its end, joins the pieces into a single array and
 * appends it. getCertificatesData then exposes that same list to whoever builds the network
 * configuration, so certificates must be added before that point.
 */
package com.huawei.accessory.utils.network;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NetConfig {
    private static List<byte[]> CERTIFICATES_DATA = new ArrayList<>();

    /**
     * addCertificate by inputSteam
     *
     * @param input InputStream
     */
    public synchronized static void addCertificate(InputStream input) {
        // A null stream adds nothing and raises no error.
        if (input == null) {
            return;
        }
        try {
            List<byte[]> certificate = new ArrayList<>();
            int length = 0;
            int available;
            // Reads chunks until the end of the stream is reached.
            byte[] chunk = new byte[1024];
            while ((available = input.read(chunk)) != -1) {
                // The copy keeps only the bytes actually read; a 2500-byte stream yields chunks of
                // 1024, 1024 and 452.
                byte[] buffer = Arrays.copyOf(chunk, available);
                certificate.add(buffer);
                length = length + available;
            }

            // The array is sized to the summed chunk lengths, so the loop below fills it exactly
            // with no slack.
            byte[] content = new byte[length];
            int index = 0;
            for (byte[] buffer : certificate) {
                int bufferLength = buffer.length;
                System.arraycopy(buffer, 0, content, index, bufferLength);
                index = index + bufferLength;
            }
            CERTIFICATES_DATA.add(content);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Returns the live list rather than a copy, so callers see certificates added later, and their
     * changes affect every reader.
     */
    public static List<byte[]> getCertificatesData() {
        return CERTIFICATES_DATA;
    }
}
