package comm.makemebald.baldphotomaker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;

/**
 * Asks for a rating. Its counts and times live in preferences "app_rater", where
 * BaldImageSharer.onBackPressed reads them; a missing count reads 1 there and here.
 */
public class BaldAppRater {

    public static void app_launched(final Context context, int layoutId, final int neverId, int remindMeId, final int rateNowId) {
        final SharedPreferences preferences = context.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        long now = System.currentTimeMillis();
        if (preferences.getLong("first_launch_date_time", 0) == 0) {
            editor.putLong("first_launch_date_time", now);
        }
        editor.putLong("launch_date_time", now);
        editor.putInt("total_launch_count", preferences.getInt("total_launch_count", 1) + 1);
        editor.commit();

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        // Never and rate-now each add one to their count; remind-me only closes the dialog.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == neverId) {
                    preferences.edit().putInt("never_count", preferences.getInt("never_count", 1) + 1).commit();
                } else if (view.getId() == rateNowId) {
                    preferences.edit().putInt("rate_count", preferences.getInt("rate_count", 1) + 1).commit();
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
                dialog.dismiss();
            }
        };
        dialog.findViewById(neverId).setOnClickListener(listener);
        dialog.findViewById(remindMeId).setOnClickListener(listener);
        dialog.findViewById(rateNowId).setOnClickListener(listener);
        dialog.show();
    }
}
