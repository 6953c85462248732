/*
 * A broadcast receiver that alternates on a flag in the "isthisappopen" preferences. If
 * "appopen_str" is "no" or absent, it posts a high-priority reminder notification that opens
 * BaldMainActivity and leaves the flag as it is. Otherwise it resets the flag to "no", so the next
 * broadcast posts a notification unless the flag is changed again in between.
 */
package comm.makemebald.baldphotomaker.AppUtils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import comm.makemebald.baldphotomaker.AppScreens.BaldMainActivity;
import comm.makemebald.baldphotomaker.R;

import java.util.Random;

public class BaldAppOpensUtils extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        final SharedPreferences sharedPreferences = context.getSharedPreferences("isthisappopen", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();

        // The key defaults to "no", so the first broadcast on a fresh install posts a
        // notification.
        if (sharedPreferences.getString("appopen_str", "no").equalsIgnoreCase("no")) {


            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent mainIntent = new Intent(context, BaldMainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent, which is updated in place.
            PendingIntent pi = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


            Random rand = new Random();

            // A random id means a new notification normally appears alongside earlier ones rather
            // than replacing them.
            final int NOTIFY_ID = rand.nextInt(); // ID of notification
            String channelId = "default";
            String channelName = "Channel name";
            // Channels are required from API 26. Creating the "default" channel again on each
            // broadcast does not add a duplicate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create a notification channel
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("Channel description");
                manager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText("Edit your hair style with this app")
                    .setSound(alarmSound)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pi);

            manager.notify(NOTIFY_ID, mBuilder.build());


        } else {
            editor.putString("appopen_str", "no");
            // commit writes synchronously, so the reset is stored before onReceive returns.
            editor.commit();
        }
    }
}
