package comm.makemebald.baldphotomaker.AppScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.ads.AdView;

import comm.makemebald.baldphotomaker.AppUtils.BaldAppOpensUtils;
import comm.makemebald.baldphotomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void splashStoresTodaySchedulesTheReminderAndOpensTheMainScreenAfterOneSecond() {
        BaldSplashScreen splash = Robolectric.buildActivity(BaldSplashScreen.class).setup().get();
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()),
                app.getSharedPreferences("isthisappopen", 0).getString("appopen_str", null));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY * 2, alarm.getIntervalMs());
        assertEquals(BaldAppOpensUtils.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(BaldMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void installSourceShowsAdsOnlyForThePlayStoreAndIsCachedByVersion() {
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        new InstalledSourceCheck().checkFirstRun(app);
        assertTrue(InstalledSourceCheck.showAds);

        // The same version takes the cached answer; an older stored version asks again.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), null);
        new InstalledSourceCheck().checkFirstRun(app);
        assertTrue(InstalledSourceCheck.showAds);
        app.getSharedPreferences("MyPrefsFilemkbald", 0).edit().putInt("version_code", 2).commit();
        new InstalledSourceCheck().checkFirstRun(app);
        assertFalse(InstalledSourceCheck.showAds);

        // Another installer stores no source, and the next launch of this version keeps ads off.
        app.getSharedPreferences("MyPrefsFilemkbald", 0).edit().clear().commit();
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.example.store");
        InstalledSourceCheck.showAds = false;
        new InstalledSourceCheck().checkFirstRun(app);
        new InstalledSourceCheck().checkFirstRun(app);
        assertFalse(InstalledSourceCheck.showAds);
    }

    @Test
    public void theReminderAlarmNotifiesOnlyWhileAppopenReadsNo() {
        Robolectric.buildActivity(BaldSplashScreen.class).setup();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        SharedPreferences opened = app.getSharedPreferences("isthisappopen", 0);

        // Opened today: the first alarm posts nothing and resets the value.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
        assertEquals("no", opened.getString("appopen_str", null));

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications.size());
        assertEquals(BaldMainActivity.class.getName(), shadowOf(notifications.getAllNotifications().get(0).contentIntent)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void privacyPolicyShowsTheBundledPage() {
        BaldPrivacyPolicy policy = Robolectric.buildActivity(BaldPrivacyPolicy.class).setup().get();
        assertEquals("file:///android_asset/privacypolicy.html",
                shadowOf((WebView) policy.findViewById(R.id.PrivacyWebView)).getLastLoadedUrl());
    }

    @Test
    public void aBannerShowsOnlyForAPlayStoreInstall() {
        Robolectric.buildActivity(BaldSplashScreen.class).setup();
        ViewGroup banner = Robolectric.buildActivity(BaldPrivacyPolicy.class).setup().get().findViewById(R.id.banner_container);
        assertEquals(0, banner.getChildCount());

        app.getSharedPreferences("MyPrefsFilemkbald", 0).edit().clear().commit();
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        Robolectric.buildActivity(BaldSplashScreen.class).setup();
        banner = Robolectric.buildActivity(BaldPrivacyPolicy.class).setup().get().findViewById(R.id.banner_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }
}
