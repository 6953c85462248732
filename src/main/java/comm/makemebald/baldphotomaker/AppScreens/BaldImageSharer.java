/*
 * Displays a saved image whose file path arrives in the "imgPath" extra and lets the user share or
 * delete it. The image loads through a freshly configured ImageLoader, and sharing passes a
 * FileProvider content URI to a chooser. Deletion asks for confirmation in a custom dialog, then
 * removes the file and rescans its path. Back first checks the "app_rater" preferences and may
 * show a rating prompt. Otherwise it opens the creations list; or, when BaldUtils.fromMycreation
 * is false, it sets that flag and shows a blank cover dialog followed by an interstitial ad. The
 * "from" extra, kept in stringfromvalue, picks where delete leads afterwards.
 */
package comm.makemebald.baldphotomaker.AppScreens;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import comm.makemebald.baldphotomaker.BaldAppRater;
import comm.makemebald.baldphotomaker.BaldUtils;
import comm.makemebald.baldphotomaker.R;

import java.io.File;

public class BaldImageSharer extends AppCompatActivity {
    LinearLayout linear_delete_photo, linear_share_photo;
    String userphoto_path, stringfromvalue = null;
    ImageLoader imageLoader;
    ImageView userphoto_view;
    /**
     * Counters written to the "rateuspreferences" file. They start at 0 for each new activity
     * instance, so the first tap in an instance stores 1.
     */
    int neverapprateus, rateusapprateus;
    SharedPreferences shared_preferences;
    SharedPreferences.Editor shared_preferences_editor;
    private AdView adView;
    /**
     * Created in onCreate only when ads are enabled; otherwise it stays null, which
     * showFacebookInterstitial and onDestroy both check.
     */
    private InterstitialAd interstitialAd;
    /**
     * Created in the ad branch of onBackPressed and dismissed by showAdsAfterTime.
     */
    Dialog dialogTransparent;

    void loadFacebookbannerads() {
        adView = new AdView(this, getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }

    /**
     * The listener callbacks are all empty, so whether the ad loaded is learned later through
     * isAdLoaded in showFacebookInterstitial.
     */
    void loadFacebookInterstitial() {
        this.interstitialAd = new InterstitialAd(this, getString(R.string.full_fb));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        // CacheFlag.ALL requests caching of every kind of ad asset before display.
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).withCacheFlags(CacheFlag.ALL).build());
    }

    void showFacebookInterstitial() {
        // Shows nothing if the ad has not loaded or has been invalidated; the activity then simply
        // stays open after the cover dialog closes.
        if (this.interstitialAd != null && this.interstitialAd.isAdLoaded()) {
            if (this.interstitialAd.isAdInvalidated()) {
                return;
            }
            this.interstitialAd.show();
        }
    }

    /**
     * Requires dialogTransparent to be set; onBackPressed creates it just before calling this. The
     * blank dialog stays up for 500 ms before the interstitial, if one has loaded, opens.
     */
    void showAdsAfterTime() {
        // A Handler built without a Looper uses the current thread's looper; onBackPressed runs on
        // the main thread, so run() executes there too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialogTransparent.dismiss();
                showFacebookInterstitial();
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        // Both ad objects are created only when showAds is true, so their destroy calls sit under
        // the same check.
        if (InstalledSourceCheck.showAds) {
            if (this.adView != null) {
                this.adView.destroy();
            }
            if (this.interstitialAd != null) {
                this.interstitialAd.destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.bald_activity_imagesharer);
        if (InstalledSourceCheck.showAds) {
            loadFacebookbannerads();
            loadFacebookInterstitial();
        }
        // Installs an empty VM policy in place of any existing one, so no VM-level StrictMode
        // detection, such as file URI exposure, is active for the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // findById sets up only the toolbar; the remaining views are looked up just after it.
        findById();
        userphoto_view = findViewById(R.id.saved_userimage);
        linear_delete_photo = findViewById(R.id.linear_delete);
        linear_share_photo = findViewById(R.id.linear_share);
        shared_preferences = getSharedPreferences("rateuspreferences", MODE_PRIVATE);
        shared_preferences_editor = shared_preferences.edit();
        // RGB_565 uses half the memory per pixel of ARGB_8888 but has no alpha channel; images are
        // cached in memory and on disk and fade in over 400 ms.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build();
        // WeakMemoryCache holds bitmaps through weak references, so the garbage collector can
        // reclaim them under memory pressure.
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(displayImageOptions).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(imageLoaderConfiguration);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras with an imgPath; a missing bundle fails here, and
        // a null path fails when the File is built below.
        userphoto_path = extras.getString("imgPath");
        stringfromvalue = extras.getString("from");
        ImageLoader.getInstance().displayImage(Uri.decode(Uri.fromFile(new File(userphoto_path)).toString()), userphoto_view);
        linear_share_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs 100 ms after the tap, as every button handler in this screen does.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        File file = new File(userphoto_path);
                        // The authority must match a FileProvider declared for the app whose
                        // configured paths cover userphoto_path; otherwise getUriForFile throws.
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(BaldImageSharer.this, "comm.makemebald.baldphotomaker.provider", file));
                        // Lets the chosen app read the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(intent, "Share Picture"));
                    }
                }, 100);
            }
        });
        linear_delete_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final Dialog custom_deletepopdialogobj = new Dialog(BaldImageSharer.this);
                        // FEATURE_NO_TITLE must be requested before setContentView.
                        custom_deletepopdialogobj.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        custom_deletepopdialogobj.setContentView(R.layout.bald_custom_exitpopdialog);
                        // Non-cancelable, so the back key and outside taps leave it open; only the
                        // close, yes and no buttons dismiss it.
                        custom_deletepopdialogobj.setCancelable(false);
                        ImageView popup_Close = custom_deletepopdialogobj.findViewById(R.id.popup_close);
                        LinearLayout exit_Yes = custom_deletepopdialogobj.findViewById(R.id.exit_yes);
                        LinearLayout exit_No = custom_deletepopdialogobj.findViewById(R.id.exit_no);
                        TextView dialogTitle = custom_deletepopdialogobj.findViewById(R.id.dialogtitle);
                        TextView dialogMessage = custom_deletepopdialogobj.findViewById(R.id.dialogmessage);
                        dialogTitle.setText("Delete");
                        dialogMessage.setText("Do you want to delete?");
                        popup_Close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        custom_deletepopdialogobj.dismiss();
                                    }
                                }, 100);
                            }
                        });
                        exit_Yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        File file = new File(userphoto_path);
                                        // Deletes only when the file exists, and rescans the path
                                        // only after a successful delete, so the media store can
                                        // drop its entry.
                                        if (file.exists() && file.delete()) {
                                            MediaScannerConnection.scanFile(BaldImageSharer.this, new String[]{userphoto_path}, null, null);
                                        }
                                        custom_deletepopdialogobj.dismiss();
                                        // A null origin opens the main screen and "adpt"
                                        // (case-insensitive) opens the creations list; any other
                                        // value only closes the dialog.
                                        if (stringfromvalue == null) {
                                            startActivity(new Intent(BaldImageSharer.this, BaldMainActivity.class));
                                            finish();
                                        } else if (stringfromvalue.equalsIgnoreCase("adpt")) {
                                            Intent intent = new Intent(getApplicationContext(), BaldMyCreation.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                }, 100);
                            }
                        });
                        exit_No.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        custom_deletepopdialogobj.dismiss();
                                    }
                                }, 100);
                            }
                        });
                        custom_deletepopdialogobj.show();
                    }
                }, 100);
            }
        });
    }

    private void findById() {
        // Toolbar with a white-tinted back arrow whose tap goes through onBackPressed, so the
        // rating and ad logic also runs for it.
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.whitecolorvalue));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable wrap = DrawableCompat.wrap(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_left_arrow_angle, null));
        DrawableCompat.setTint(wrap, getResources().getColor(R.color.whitecolorvalue));
        toolbar.setNavigationIcon(wrap);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Shows a non-cancelable rate dialog. Each of its three buttons flashes the selected color;
     * 100 ms later it restores the color, closes the dialog and navigates by stringfromvalue just
     * as delete does. Never and Rate us also increment and save their own counter, and Rate us
     * then opens the app's store page.
     */
    void methodto_HandleRateus() {
        final Dialog apprateus_dialog = new Dialog(this);
        // A transparent window background removes the default dialog frame, so only the layout's
        // own content is drawn.
        apprateus_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        apprateus_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        apprateus_dialog.setContentView(R.layout.bald_apprateus_popup);
        apprateus_dialog.setCancelable(false);
        final TextView iv_Never = apprateus_dialog.findViewById(R.id.iv_Never);
        final TextView iv_Later = apprateus_dialog.findViewById(R.id.iv_Later);
        final TextView iv_Rateus = apprateus_dialog.findViewById(R.id.iv_Rateus);
        iv_Never.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_Never.setTextColor(getResources().getColor(R.color.selectedcolorvalue));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        iv_Never.setTextColor(getResources().getColor(R.color.colorPrimary));
                        neverapprateus++;
                        shared_preferences_editor.putInt("iv_Nevervalue", neverapprateus);
                        // commit() writes synchronously, so the count is stored before the
                        // activity finishes.
                        shared_preferences_editor.commit();
                        apprateus_dialog.dismiss();
                        if (stringfromvalue == null) {
                            startActivity(new Intent(BaldImageSharer.this, BaldMainActivity.class));
                            finish();
                        } else if (stringfromvalue.equalsIgnoreCase("adpt")) {
                            Intent intent = new Intent(getApplicationContext(), BaldMyCreation.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }, 100);
            }
        });
        iv_Later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_Later.setTextColor(getResources().getColor(R.color.selectedcolorvalue));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        iv_Later.setTextColor(getResources().getColor(R.color.colorPrimary));
                        apprateus_dialog.dismiss();
                        if (stringfromvalue == null) {
                            startActivity(new Intent(BaldImageSharer.this, BaldMainActivity.class));
                            finish();
                        } else if (stringfromvalue.equalsIgnoreCase("adpt")) {
                            Intent intent = new Intent(getApplicationContext(), BaldMyCreation.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }, 100);
            }
        });
        iv_Rateus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_Rateus.setTextColor(getResources().getColor(R.color.selectedcolorvalue));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        iv_Rateus.setTextColor(getResources().getColor(R.color.colorPrimary));
                        rateusapprateus++;
                        shared_preferences_editor.putInt("iv_Rateusvalue", rateusapprateus);
                        shared_preferences_editor.commit();
                        apprateus_dialog.dismiss();
                        if (stringfromvalue == null) {
                            startActivity(new Intent(BaldImageSharer.this, BaldMainActivity.class));
                            finish();
                        } else if (stringfromvalue.equalsIgnoreCase("adpt")) {
                            Intent intent = new Intent(getApplicationContext(), BaldMyCreation.class);
                            startActivity(intent);
                            finish();
                        }
                        // finish() only schedules the activity's end, so this still runs and opens
                        // the store page above whatever screen was just started.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }, 100);
            }
        });
        apprateus_dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Reads state saved by the rater; the defaults (1 for the counts, 0 for the times) apply
        // when nothing is stored yet.
        SharedPreferences appRaterPreferences = getSharedPreferences("app_rater", MODE_PRIVATE);
        int totalLaunchCount = appRaterPreferences.getInt("total_launch_count", 1);
        int neverCount = appRaterPreferences.getInt("never_count", 1);
        int rateCount = appRaterPreferences.getInt("rate_count", 1);
        long firstLaunchTime = appRaterPreferences.getLong("first_launch_date_time", 0);
        long lastLaunchTime = appRaterPreferences.getLong("launch_date_time", 0);
        // A zero first-launch time means none is stored yet; the rater is called and this back
        // press does nothing more.
        if (firstLaunchTime == 0) {
            BaldAppRater.app_launched(this, R.layout.bald_rate_us_layout, R.id.never, R.id.remindme, R.id.rate_now);
            return;
        }
        // Ask for a rating again once a day has passed since the last launch
        if (System.currentTimeMillis() >= lastLaunchTime + DateUtils.DAY_IN_MILLIS && totalLaunchCount <= 5 && neverCount <= 2 && rateCount <= 2) {
            // Example: last launch 25 hours ago, launch count 3, never count 1 and rate count 2
            // pass every check and show the rater; a launch count of 6 or a never count of 3 fails
            // the check and falls through.
            BaldAppRater.app_launched(this, R.layout.bald_rate_us_layout, R.id.never, R.id.remindme, R.id.rate_now);
        } else if (BaldUtils.fromMycreation) {
            startActivity(new Intent(getApplicationContext(), BaldMyCreation.class));
            finish();
        } else {
            // The flag is set before the ad is shown, so the next back press skips this branch and
            // opens the creations list.
            BaldUtils.fromMycreation = true;
            // A full-screen, non-cancelable blank dialog covers the screen until showAdsAfterTime
            // dismisses it half a second later, with or without ads.
            dialogTransparent = new Dialog(this, android.R.style.Theme_Black);
            View removeBorderView = LayoutInflater.from(this).inflate(R.layout.layout_remove_border, null);
            dialogTransparent.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogTransparent.getWindow().setBackgroundDrawableResource(R.color.transparent);
            dialogTransparent.setContentView(removeBorderView);
            dialogTransparent.setCancelable(false);
            dialogTransparent.show();
            // Whether an ad is ready is checked only after the delay, so an interstitial that
            // finishes loading within that half second can still be shown.
            showAdsAfterTime();
        }
    }
}
