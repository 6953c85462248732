/*
 * Shows the privacy policy from an HTML file bundled in the app's assets, inside a WebView with
 * JavaScript enabled. A toolbar sits above it whose white back arrow behaves like the back key. A
 * banner ad is loaded into banner_container only when InstalledSourceCheck.showAds is set, and
 * onDestroy releases it under the same flag.
 */
package comm.makemebald.baldphotomaker.AppScreens;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import comm.makemebald.baldphotomaker.R;

public class BaldPrivacyPolicy extends AppCompatActivity {

    WebView PrivacyWebView;

    private AdView adView;

    /**
     * Builds a 50 dp banner for the placement id in resources, attaches it to the layout and
     * requests it.
     */
    void loadFacebookbannerads()
    {
        adView = new AdView(this, getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(adView);

        // Request an ad
        adView.loadAd();
    }

    @Override
    protected void onDestroy() {
        // The banner is only created under this flag, and the null check covers the case where
        // creation did not run.
        if (InstalledSourceCheck.showAds) {
            if (adView != null) {
                adView.destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bald_activity_privacypolicy);

        if (InstalledSourceCheck.showAds) {
            loadFacebookbannerads();
        }

        findById();

        PrivacyWebView = findViewById(R.id.PrivacyWebView);
        PrivacyWebView.getSettings().setJavaScriptEnabled(true);
        // The page is read from the app's bundled assets, so showing it needs no network access.
        PrivacyWebView.loadUrl("file:///android_asset/privacypolicy.html");
    }

    /**
     * Sets up the toolbar with an empty title and a white-tinted back arrow whose click calls
     * onBackPressed.
     */
    private void findById(){
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.whitecolorvalue));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable unwrappedDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_left_arrow_angle, null);
        Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
        DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.whitecolorvalue));
        toolbar.setNavigationIcon(wrappedDrawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


}
