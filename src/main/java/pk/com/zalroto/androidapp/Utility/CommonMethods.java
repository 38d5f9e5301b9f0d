/*
 * Static helpers for toasts, a single blocking progress dialog, and string values kept in private
 * shared preference files.
 */
package pk.com.zalroto.androidapp.Utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class CommonMethods {
    /**
     * Only one dialog is tracked at a time; showProgressDialog dismisses the previous one first so
     * none is left showing without a reference.
     */
    private static ProgressDialog progressDialog;

    public static void showToast(String message, int duration) {
        // Uses the context held by CommonObjects, so it must be set before any toast is shown.
        Toast.makeText(CommonObjects.getContext(), message, duration).show();
    }

    public static void showProgressDialog(Activity activity) {
        hideProgressDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was already gone, so the next hide finds nothing to
        // dismiss.
        progressDialog = null;
    }

    public static String getStringPreference(Context context, String file, String key, String defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void setStringPreference(Context context, String file, String key, String value) {
        // commit writes synchronously, so getStringPreference sees the value as soon as this
        // returns.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
