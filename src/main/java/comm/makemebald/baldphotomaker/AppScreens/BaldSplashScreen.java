/*
 * Launch screen that prepares the app and moves on to BaldMainActivity after one second. It runs
 * InstalledSourceCheck.checkFirstRun and initializes the Audience Network SDK. It saves today's
 * date as dd-MM-yyyy under appopen_str in the isthisappopen preferences and schedules a repeating
 * broadcast to BaldAppOpensUtils.
 */
package comm.makemebald.baldphotomaker.AppScreens;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;

import comm.makemebald.baldphotomaker.AppUtils.BaldAppOpensUtils;
import comm.makemebald.baldphotomaker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BaldSplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bald_activity_splashscreen);
        InstalledSourceCheck installedSourceCheck = new InstalledSourceCheck();
        installedSourceCheck.checkFirstRun(this);

        AudienceNetworkAds.initialize(this);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        SharedPreferences.Editor editor = this.getSharedPreferences("isthisappopen", MODE_PRIVATE).edit();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String dateStr = sdf.format(calendar.getTime());
        editor.putString("appopen_str", dateStr);
        // commit writes synchronously, so the date is stored before the alarm is scheduled.
        editor.commit();

        // The alarm starts at 10:00 today and repeats every two days; if 10:00 has already passed,
        // AlarmManager fires the first alarm right away. Request code 0 with FLAG_UPDATE_CURRENT
        // reuses the same PendingIntent on each launch, so setRepeating replaces the earlier alarm
        // instead of adding another.
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Intent reminderIntent = new Intent(this, BaldAppOpensUtils.class);
        PendingIntent reminderPendingIntent = PendingIntent.getBroadcast(this,0, reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

        alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY * 2, reminderPendingIntent);

        // The splash finishes itself after starting the main screen, so back from there does not
        // return here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent mainIntent = new Intent(BaldSplashScreen.this, BaldMainActivity.class);
                startActivity(mainIntent);
                finish();
            }
        }, 1000);
    }

}
