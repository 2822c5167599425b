// Stand-in for the APK channel reader (not served here): a channel and the other values.
package b.e.a.a;

import java.util.Map;

public class b_2 {
    private final String channel;
    private final Map<String, String> extras;

    b_2(String channel, Map<String, String> extras) {
        this.channel = channel;
        this.extras = extras;
    }

    public String a() {
        return channel;
    }

    public Map<String, String> b() {
        return extras;
    }
}
