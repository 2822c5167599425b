// Stand-in for the OAID device-id library (a device service not had here): the OAID is an id
// made once per install and kept in SharedPreferences.
package b.c.a.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class a_2 {
    // A set-up call; nothing to do here.
    public static void r(Context context) {
    }

    /**
     * Answers listener.a(oaid) on the main looper.
     */
    public static void h(Context context, final c_2 listener) {
        SharedPreferences prefs = context.getSharedPreferences("oaid_stand_in", Context.MODE_PRIVATE);
        String oaid = prefs.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("oaid", oaid).apply();
        }
        final String answer = oaid;
        new Handler(Looper.getMainLooper()).post(() -> listener.a(answer));
    }
}
