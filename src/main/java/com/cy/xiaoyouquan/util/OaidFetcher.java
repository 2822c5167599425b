package com.cy.xiaoyouquan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Asks the OAID library once more and keeps the last good answer, so a later failure can still
 * report the kept id.
 */
public class OaidFetcher {

    public interface OaidFetchResult {
        /**
         * cached is false for a fresh answer, true for the kept value; (null, false) when none
         * was ever had.
         */
        void onFetched(String oaid, boolean cached);
    }

    private final OaidFetchResult result;

    public OaidFetcher(OaidFetchResult result) {
        this.result = result;
    }

    public void fetch(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("oaid", Context.MODE_PRIVATE);
        b.c.a.a.a_2.h(context, new b.c.a.a.c_2() {
            @Override
            public void a(String oaid) {
                if (!TextUtils.isEmpty(oaid)) {
                    prefs.edit().putString("oaid", oaid).apply();
                    result.onFetched(oaid, false);
                    return;
                }
                report(prefs);
            }

            @Override
            public void b(Exception e) {
                report(prefs);
            }
        });
    }

    private void report(SharedPreferences prefs) {
        String kept = prefs.getString("oaid", null);
        if (TextUtils.isEmpty(kept)) {
            result.onFetched(null, false);
        } else {
            result.onFetched(kept, true);
        }
    }
}
