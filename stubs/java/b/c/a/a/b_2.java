// Stand-in for the OAID device-id library (a device service not had here): set-up calls,
// which need nothing here.
package b.c.a.a;

import android.app.Application;
import android.content.Context;

public class b_2 {
    public static void c(Application application) {
    }

    public static void b(Context context) {
    }
}
