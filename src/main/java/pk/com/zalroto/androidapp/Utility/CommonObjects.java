package pk.com.zalroto.androidapp.Utility;

import android.content.Context;

/**
 * Holds the application context that the splash screen sets, for helpers that take no context.
 */
public class CommonObjects {
    private static Context context;

    public static void setContext(Context context) {
        CommonObjects.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
