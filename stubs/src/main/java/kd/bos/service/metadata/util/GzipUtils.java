// Stand-in for the host platform's gzip utilities (not the real product): java.util.zip, text in and out (Base64 of the gzip bytes).
package kd.bos.service.metadata.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {
    public static String compress(String text, String encoding) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(encoding));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static String uncompress(String text, String encoding) throws IOException {
        byte[] zipped = Base64.getDecoder().decode(text);
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            return new String(gzip.readAllBytes(), encoding);
        }
    }
}
