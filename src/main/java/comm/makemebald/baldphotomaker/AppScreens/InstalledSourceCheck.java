/*
 * Decides whether ads are shown by detecting, once per version code, whether the Play Store
 * installed the app, and caching the answer in private preferences. checkFirstRun compares a fixed
 * version code of 3 with the stored one. On a match it only reads the cached "yes"/"no" into
 * showAds. On a first run or an upgrade it calls isStoreVersion to query the package manager, then
 * stores the version code. showAds is a public static field, so it can be read without an
 * instance.
 */
package comm.makemebald.baldphotomaker.AppScreens;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class InstalledSourceCheck {

    public static boolean showAds;

    String isPlaystoreInstalled;

    final String PREFS_NAME = "MyPrefsFilemkbald";

    /**
     * This is the preference key, not a default: the "yes"/"no" answer is stored under a key
     * literally named "no".
     */
    final String PREF_FROMPLAY_STORE = "no";



    public void checkFirstRun(Context context) {

        // Get current version code

        int currentVersionCode = 3;


        // Get saved version code

        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        int savedVersionCode = preferences.getInt("version_code",-1);


        isPlaystoreInstalled = preferences.getString(PREF_FROMPLAY_STORE, "no");
        Log.d("isPlaystoreInstalled",""+isPlaystoreInstalled);

        // A match means detection already ran for this version, so the cached answer decides
        // showAds and the early return skips rewriting the version code.
        if (currentVersionCode == savedVersionCode) {

            isPlaystoreInstalled = preferences.getString(PREF_FROMPLAY_STORE, "no");
            Log.d("isStoreVersioninelse",""+isPlaystoreInstalled);

            // Any value other than "yes", ignoring case, turns ads off; this includes the "no"
            // default.
            if(isPlaystoreInstalled.equalsIgnoreCase("yes")){

                showAds=true;

            }else {

                showAds=false;
            }

            return;

        } else if (savedVersionCode == -1) {

            Log.d("isStoreVersion","isStoreVersion method");
            // First run: detect the install source

            isStoreVersion(context);

        } else if (currentVersionCode > savedVersionCode) {

            // Upgraded from an older version: detect the install source again

            isStoreVersion(context);

        }

        // If the saved code is higher than 3, this line is still reached, with no detection, so
        // showAds keeps its previous value.
        preferences.edit().putInt("version_code", currentVersionCode).apply();

    }

    /**
     * Only a null installer and the Play Store installer are recorded. Any other installer, or a
     * thrown failure, leaves the preference and showAds unchanged.
     */
    public void isStoreVersion(Context context){

        Log.d("isStoreVersion","called");
        try {

            final String installer = context.getPackageManager()
                    .getInstallerPackageName(context.getPackageName());

            final SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);


            // No installer recorded: not installed from a store
            if (installer == null) {

                isPlaystoreInstalled = "no";
                Log.d("fromno",""+isPlaystoreInstalled);
                preferences.edit().putString(PREF_FROMPLAY_STORE, isPlaystoreInstalled).apply();
                showAds=false;

            } else if (installer.equalsIgnoreCase("com.android.vending")) {

                isPlaystoreInstalled = "yes";
                Log.d("fromyes",""+isPlaystoreInstalled);
                preferences.edit().putString(PREF_FROMPLAY_STORE, isPlaystoreInstalled).apply();
                showAds=true;

            }
            Log.d("installedsource", "" + installer);
        } catch (Throwable e) {
            Log.d("installedsource", "" + e.getMessage());
        }


    }

}
