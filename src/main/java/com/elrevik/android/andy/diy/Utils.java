/*
 * Converts dp to pixels by the display density of the app, so it needs Dany.init first.
 */
package com.elrevik.android.andy.diy;

public final class Utils {
    private Utils() {
    }

    public static int dp2px(int dp) {
        float density = Dany.app().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 3dp at density 1.5 gives (int) 5.0 = 5.
        return (int) (dp * density + 0.5f);
    }
}
