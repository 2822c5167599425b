// Stand-in for the APK channel reader (not served here): reads the JSON value of id 0x71777777
// in the APK Signing Block of the installed APK.
package b.e.a.a;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class g {
    private static final int CHANNEL_ID = 0x71777777;

    /**
     * The channel info, or null when the APK, the block or the id is missing.
     */
    public static b_2 b(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getPackageCodePath(), "r")) {
            // End of Central Directory: its signature, searched back over the comment (at most 64 KB).
            long len = apk.length();
            long eocd = -1;
            for (long p = len - 22; p >= Math.max(0, len - 22 - 0xffff) && eocd < 0; p--) {
                if (read(apk, p, 4).getInt() == 0x06054b50) {
                    eocd = p;
                }
            }
            if (eocd < 0) {
                return null;
            }
            long cd = read(apk, eocd + 16, 4).getInt() & 0xffffffffL;
            // The block ends with its size (8 bytes) and the magic, right before the central directory.
            ByteBuffer tail = read(apk, cd - 24, 24);
            long size = tail.getLong();
            if (!"APK Sig Block 42".equals(new String(tail.array(), 8, 16, StandardCharsets.US_ASCII))) {
                return null;
            }
            // Pairs: 8-byte length, 4-byte id, value; between the leading size and the trailing one.
            ByteBuffer pairs = read(apk, cd - size, (int) (size - 24));
            while (pairs.remaining() >= 12) {
                int pairLen = (int) pairs.getLong();
                int id = pairs.getInt();
                if (id == CHANNEL_ID) {
                    byte[] value = new byte[pairLen - 4];
                    pairs.get(value);
                    JSONObject json = JSON.parseObject(new String(value, StandardCharsets.UTF_8));
                    Map<String, String> extras = new HashMap<>();
                    for (String key : json.keySet()) {
                        if (!"channel".equals(key)) {
                            extras.put(key, json.getString(key));
                        }
                    }
                    return new b_2(json.getString("channel"), extras);
                }
                pairs.position(pairs.position() + pairLen - 4);
            }
        } catch (Exception e) {
            // No APK, no block, or a malformed one.
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile file, long at, int n) throws Exception {
        byte[] bytes = new byte[n];
        file.seek(at);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
