/*
 * Shows a crop screen for the bitmap held in BaldMainActivity.userImageBitmap. onCreate sets up
 * the toolbar and buttons, then clicks the crop button in code, so the BaldPhotoCropUtils view is
 * initialized with that bitmap and with any aspect or output extras from the launching intent. The
 * rotate button turns the crop view when the touch is released. The done menu item stores the
 * cropped result in the static customCropviewbitmap. The optional "from" extra is captured during
 * that initialization and decides where done and back lead: back to the caller with a result, or
 * on to the editor or main screen.
 */
package comm.makemebald.baldphotomaker.AppScreens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import comm.makemebald.baldphotomaker.AppUtils.BaldPhotoCropUtils;
import comm.makemebald.baldphotomaker.R;

public class BaldImageCropper extends AppCompatActivity {

    /**
     * Crop view from the layout; findById assigns it, and it keeps the crop state until croped()
     * is called on done.
     */
    private BaldPhotoCropUtils customCropviewobj;
    ImageView imgRotate, imgCustomCrop;
    /**
     * Static so that the caller receiving RESULT_OK, or the editor started after done, can read
     * the cropped image; each done overwrites it.
     */
    public static Bitmap customCropviewbitmap;
    /**
     * Null until the crop click handler finds extras on the intent; because onCreate fires that
     * click, it already reflects the launching intent when the user can press done or back.
     */
    String from_String = null;
    private AdView adView;


    /**
     * Called only when InstalledSourceCheck.showAds is set; otherwise adView stays null, which is
     * why onDestroy checks both.
     */
    void loadFacebookbannerads() {
        adView = new AdView(this, getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }

    @Override
    protected void onDestroy() {
        if (InstalledSourceCheck.showAds) {
            if (adView != null) {
                adView.destroy();
            }
        }
        super.onDestroy();
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bald_activity_imagecropper);
        if (InstalledSourceCheck.showAds) {
            loadFacebookbannerads();
        }
        findById();
        // Simulated tap that initializes the crop view and tints the crop icon as selected;
        // findById must run first so imgCustomCrop and its listener exist.
        imgCustomCrop.performClick();

    }

    private void findById() {
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.whitecolorvalue));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_left_arrow_angle, null);
        upArrow = DrawableCompat.wrap(upArrow);
        DrawableCompat.setTint(upArrow, getResources().getColor(R.color.whitecolorvalue));
        toolbar.setNavigationIcon(upArrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar arrow reuses the back-key logic, so both follow the same from_String
                // rules.
                BaldImageCropper.this.onBackPressed();

            }
        });

        customCropviewobj = this.findViewById(R.id.cropimage);
        imgRotate = findViewById(R.id.img_rotate);
        imgCustomCrop = findViewById(R.id.img_custom_crop);

        // A touch listener rather than a click listener, so press and release can act separately:
        // press swaps the highlight from crop to rotate, and release rotates.
        imgRotate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // SRC_IN recolors every opaque pixel of the icon with the filter color
                        // while keeping its shape.
                        imgCustomCrop.setColorFilter(getResources().getColor(R.color.whitecolorvalue), PorterDuff.Mode.SRC_IN);
                        imgRotate.setColorFilter(getResources().getColor(R.color.selectedcolorvalue), PorterDuff.Mode.SRC_IN);
                        break;
                    case MotionEvent.ACTION_UP:
                        customCropviewobj.rotate();
                        // Forces a redraw so the rotated image appears at once.
                        customCropviewobj.invalidate();
                        imgRotate.setColorFilter(getResources().getColor(R.color.whitecolorvalue), PorterDuff.Mode.SRC_IN);
                        break;
                }
                // Returning true consumes ACTION_DOWN, which is needed for this view to receive
                // the later ACTION_UP of the same gesture.
                return true;
            }
        });

        imgCustomCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mPickImageIntent = getIntent();
                if (mPickImageIntent != null) {
                    Bundle myExtras = mPickImageIntent.getExtras();
                    if (myExtras != null) {
                        // Read only when the intent carries extras; without them from_String keeps
                        // its previous value, which is null on first run.
                        from_String = mPickImageIntent.getStringExtra("from");
                    }
                }
                // The crop constraints come from the same intent; any pair of keys it lacks leaves
                // those parameters at zero.
                customCropviewobj.initialize(BaldMainActivity.userImageBitmap, getCropImageviewParams(mPickImageIntent));
                imgCustomCrop.setColorFilter(getResources().getColor(R.color.selectedcolorvalue), PorterDuff.Mode.SRC_IN);

            }
        });

    }

    /**
     * Crop constraints handed to the crop view; each field stays 0 unless the intent supplies both
     * keys of its pair.
     */
    public static class CropParam {
        public int mAspectX = 0;
        public int mAspectY = 0;
        public int mMaxOutputX = 0;
        public int mMaxOutputY = 0;
        public int mOutputX = 0;
        public int mOutputY = 0;
    }

    /**
     * Each pair is filled only when both of its keys are present. Example: extras aspectX=1,
     * aspectY=1, outputX=300 give mAspectX=1 and mAspectY=1, while mOutputX and mOutputY stay 0
     * because outputY is missing.
     */
    public static CropParam getCropImageviewParams(Intent cropImageIntent) {
        CropParam cropParam = new CropParam();
        Bundle myExtras = cropImageIntent.getExtras();
        if (myExtras != null) {
            if (myExtras.containsKey("aspectX") && myExtras.containsKey("aspectY")) {
                cropParam.mAspectX = myExtras.getInt("aspectX");
                cropParam.mAspectY = myExtras.getInt("aspectY");
            }

            if (myExtras.containsKey("outputX") && myExtras.containsKey("outputY")) {
                cropParam.mOutputX = myExtras.getInt("outputX");
                cropParam.mOutputY = myExtras.getInt("outputY");
            }
            if (myExtras.containsKey("maxOutputX") && myExtras.containsKey("maxOutputY")) {
                cropParam.mMaxOutputX = myExtras.getInt("maxOutputX");
                cropParam.mMaxOutputY = myExtras.getInt("maxOutputY");
            }
        }

        return cropParam;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.crop_menu, menu);
        MenuItem item = menu.findItem(R.id.action_done);
        Drawable res = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_done, null);
        // mutate() gives this drawable its own state, so the white filter does not tint other uses
        // of the same resource.
        res.mutate().setColorFilter(getResources().getColor(R.color.whitecolorvalue), PorterDuff.Mode.SRC_IN);
        item.setIcon(res);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            // The crop runs before any navigation, so the static bitmap is ready when the next
            // screen starts.
            customCropviewbitmap = customCropviewobj.croped(this);
            // Any non-null origin except "editor" (case-insensitive) returns RESULT_OK to the
            // caller. A null origin or "editor" starts a new BaldPic_Editor, so from=null and
            // from="Editor" both lead to the editor.
            if (from_String != null && !from_String.equalsIgnoreCase("editor")) {
                setResult(RESULT_OK);
                finish();
            } else {
                Intent backtoeditor_intent = new Intent(BaldImageCropper.this, BaldPic_Editor.class);
                startActivity(backtoeditor_intent);
                finish();
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With no origin, back opens the main screen. With an origin, the caller gets
        // RESULT_CANCELED and customCropviewbitmap keeps its previous value.
        if (from_String == null) {
            startActivity(new Intent(BaldImageCropper.this, BaldMainActivity.class));
            finish();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
