/*
 * Shows the images saved in the app's folder on external storage as a three-column grid, newest
 * first. The user can open one image, or select several to share or delete. onCreate loads ads
 * when InstalledSourceCheck.showAds is set, collects the image files into FolderImageStringList
 * through getCreationFiles, and hands that list to FolderImageListAdapter. Selection state is
 * spread over three places: each entry's checked flag, the path list of selected file paths, and
 * hashMap, which maps each selected path to its grid position. A non-empty path puts the screen
 * into selection mode. menuVisibility shows the delete and share actions only while something is
 * selected, and back clears a selection before it leaves for BaldMainActivity.
 */
package comm.makemebald.baldphotomaker.AppScreens;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import comm.makemebald.baldphotomaker.BaldSelectedImagesModel;
import comm.makemebald.baldphotomaker.BaldUtils;
import comm.makemebald.baldphotomaker.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class BaldMyCreation extends AppCompatActivity {
    /**
     * Toolbar actions looked up in onCreateOptionsMenu; menuVisibility dereferences both, so it
     * relies on the menu having been created first.
     */
    MenuItem delete, share;
    RecyclerView FolderImageListView;
    LinearLayout linearEmptyView;
    /**
     * Every image found in the app folder, in display order; the adapter reads this list directly
     * and each entry's checked flag marks it selected.
     */
    ArrayList<BaldSelectedImagesModel> FolderImageStringList = new ArrayList<>();
    /**
     * Paths of the selected images; while this is non-empty a tap toggles selection instead of
     * opening the image, and back clears the selection instead of leaving.
     */
    ArrayList<String> path = new ArrayList<>();
    FolderImageListAdapter savedImagesAdapter;
    ImageLoader imgLoader;
    private InterstitialAd interstitialAd;

    /**
     * Maps each selected path to the adapter position it had when it was selected; the delete
     * action uses these positions to drop entries from FolderImageStringList.
     */
    private HashMap<String, Integer> hashMap = new HashMap<>();

    private AdView adView;

    /**
     * Creates a 50 dp banner for the placement id in resources and attaches it to banner_container
     * before requesting it; onDestroy releases it.
     */
    void loadFacebookbannerads() {
        adView = new AdView(this, getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }

    /**
     * Starts loading a full-screen ad; the listener callbacks are empty, so readiness is checked
     * later by showFacebookInterstitial instead of being acted on here.
     */
    void loadFacebookInterstitial() {
        interstitialAd = new InterstitialAd(this, getString(R.string.full_fb));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        // All cache flags are requested so the ad's media is fetched ahead of display.
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).withCacheFlags(CacheFlag.ALL).build());
    }

    /**
     * Shows the interstitial only if it has finished loading and has not been invalidated;
     * otherwise it returns at once, so callers never wait on an ad.
     */
    void showFacebookInterstitial() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            if (interstitialAd.isAdInvalidated()) {
                return;
            }
            // Show the ad
            interstitialAd.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Ads are only created under this same flag in onCreate, and each reference is
        // null-checked because loading may not have run.
        if (InstalledSourceCheck.showAds) {
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
            if (adView != null) {
                adView.destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bald_activity_mycreation);
        BaldUtils.fromMycreation = true;

        if (InstalledSourceCheck.showAds) {
            loadFacebookInterstitial();
            loadFacebookbannerads();
        }

        findById();

        linearEmptyView = findViewById(R.id.linear_empty_view);
        FolderImageListView = findViewById(R.id.FolderImageListView);

        imgLoader = ImageLoader.getInstance();
        // Images are cached in memory and on disk, and each view is cleared before loading so a
        // recycled grid cell does not briefly show its previous image.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                BaldMyCreation.this)
                .defaultDisplayImageOptions(defaultOptions).build();
        // Initialize ImageLoader with configuration.
        imgLoader.init(config);

        // The folder sits at the root of external storage, named by
        // BaldMainActivity.app_name_string, and is created if missing; if that fails, listFiles
        // returns null, which getCreationFiles treats as no images.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + "/" + BaldMainActivity.app_name_string);

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        getCreationFiles(mediaStorageDir.getAbsolutePath());

        // With no images the grid is hidden and the empty view shown, and no adapter is created,
        // so savedImagesAdapter stays null.
        if (FolderImageStringList.size() > 0) {
            SharedPreferences preferences = getSharedPreferences("MY_PREFENCES", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // The long-press hint is shown once, and only when at least two creations exist; with
            // zero or one image the FirstTime flag stays true, so the hint waits for a later visit
            // with two or more.
            if (preferences.getBoolean("FirstTime", true)) {
                if (FolderImageStringList.size() >= 2) {
                    editor.putBoolean("FirstTime", false);
                    editor.apply();
                    instruction();
                }
            }
            // Three columns match the width division done in onBindViewHolder.
            FolderImageListView.setLayoutManager(new GridLayoutManager(this, 3));
            savedImagesAdapter = new FolderImageListAdapter(FolderImageStringList);
            FolderImageListView.setAdapter(savedImagesAdapter);
        } else {
            FolderImageListView.setVisibility(View.GONE);
            linearEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends the images in dir_path to FolderImageStringList rather than replacing its contents,
     * so calling it twice would list each file twice. Files are matched by a case-sensitive
     * suffix, so a name ending in .JPG is skipped.
     */
    public void getCreationFiles(String dir_path) {
        Log.e("thum", "path : " + dir_path);
        File dir = new File(dir_path);
        File[] files = dir.listFiles(new FilenameFilter() {

            // To make files show
            // only Of type Image
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
            }
        });

        // Sorting the Arrays.asList view reorders the backing files array itself, which is why the
        // loop below sees the sorted order. The comparator puts the larger lastModified first:
        // files stamped 200 and 100 come out as 200, 100, so the newest image leads the grid. A
        // single file needs no sort.
        if (files != null && files.length > 1) {
            Collections.sort(Arrays.asList(files), new Comparator<File>() {
                @Override
                public int compare(File object1, File object2) {
                    long t1 = object1.lastModified();
                    long t2 = object2.lastModified();
                    if (t2 < t1) {
                        return -1;
                    } else if (t1 < t2) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        }

        // listFiles returns null when the folder is missing or cannot be read; that case leaves
        // the list untouched.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                BaldSelectedImagesModel imagesModel = new BaldSelectedImagesModel();
                imagesModel.setPath(files[i].getPath());

                FolderImageStringList.add(imagesModel);
            }
        }

        Log.e("thum", "allVideo size : " + FolderImageStringList.size());
    }

    /**
     * Sets up the toolbar with an empty title and a white-tinted back arrow. The arrow's click
     * goes through onBackPressed, so it follows the same selection-clearing and exit rules as the
     * system back key.
     */
    private void findById() {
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

    /**
     * Grid adapter that reads the enclosing activity's FolderImageStringList, path and hashMap
     * directly; any change to those lists must be followed by notifyDataSetChanged to reach the
     * screen.
     */
    class FolderImageListAdapter extends RecyclerView.Adapter<FolderImageListAdapter.MyViewHolder> {
        private int width;
        private int height;

        /**
         * Captures the display size once, at construction; onBindViewHolder derives each cell's
         * height from the width.
         */
        public FolderImageListAdapter(ArrayList<BaldSelectedImagesModel> imagesList) {
            WindowManager wm = (WindowManager) BaldMyCreation.this.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public FolderImageListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bald_customcreationitem, parent, false);

            return new FolderImageListAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(FolderImageListAdapter.MyViewHolder holder, final int position) {
            // Each cell's height is set to a third of the screen width minus 10 dp, so rows stay
            // roughly square. For example, on a 1080 px wide screen where 10 dp converts to 30 px,
            // 1080 / 3 - 30 gives 330 px.
            int columnWidth = width / 3 - (int) (BaldUtils.convertDpToPixel(10, BaldMyCreation.this));
            ViewGroup.LayoutParams params = holder.main.getLayoutParams();
            params.height = columnWidth;
            holder.main.setLayoutParams(params);

            File f = new File(FolderImageStringList.get(position).getPath());
            Uri fileUri = Uri.fromFile(f);

            // Uri.fromFile percent-encodes characters such as spaces, and decoding turns them back
            // so ImageLoader receives the path as written.
            String imageUri = fileUri.toString();
            imageUri = Uri.decode(imageUri);

            ImageLoader.getInstance().displayImage(imageUri, holder.folderimageview);

            // The check mark shows only while selection mode is active, so a checked flag left on
            // an entry stays hidden once path has been emptied.
            holder.selector.setVisibility(!path.isEmpty() && FolderImageStringList.get(position).isChecked() ? View.VISIBLE : View.GONE);

            holder.folderimageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("abc", "add click position :: " + position);
                    // Outside selection mode a tap opens the image in BaldImageSharer and finishes
                    // this screen; inside it, the tap toggles the image exactly like a long press.
                    if (path.size() == 0) {
                        Intent intent = new Intent(getApplicationContext(), BaldImageSharer.class);
                        intent.putExtra("imgPath", FolderImageStringList.get(position).getPath());
                        intent.putExtra("from", "adpt");
                        startActivity(intent);
                        finish();
                    } else {
                        holder.selector.setVisibility(View.VISIBLE);
                        // Toggling keeps three things in step: the entry's checked flag, its path
                        // in path, and its position in hashMap. menuVisibility then shows or hides
                        // the actions. path is edited by value, so deselecting works whatever
                        // order the images were picked in.
                        FolderImageStringList.get(position).setChecked(!FolderImageStringList.get(position).isChecked());
                        if (FolderImageStringList.get(position).isChecked()) {
                            holder.selector.setVisibility(View.VISIBLE);
                            path.add(FolderImageStringList.get(position).getPath());
                            hashMap.put(FolderImageStringList.get(position).getPath(), position);
                            menuVisibility();
                        } else {
                            holder.selector.setVisibility(View.GONE);
                            path.remove(FolderImageStringList.get(position).getPath());
                            hashMap.remove(FolderImageStringList.get(position).getPath());
                            menuVisibility();
                        }
                    }
                }
            });

            // A long press toggles selection even when nothing is selected, which is how selection
            // mode is entered; returning true consumes the event so no click follows it.
            holder.folderimageview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.e("abc", "add long click position :: " + position);
                    holder.selector.setVisibility(View.VISIBLE);
                    FolderImageStringList.get(position).setChecked(!FolderImageStringList.get(position).isChecked());
                    if (FolderImageStringList.get(position).isChecked()) {
                        holder.selector.setVisibility(View.VISIBLE);
                        path.add(FolderImageStringList.get(position).getPath());
                        hashMap.put(FolderImageStringList.get(position).getPath(), position);
                        menuVisibility();
                    } else {
                        holder.selector.setVisibility(View.GONE);
                        path.remove(FolderImageStringList.get(position).getPath());
                        hashMap.remove(FolderImageStringList.get(position).getPath());
                        menuVisibility();
                    }
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return FolderImageStringList.size();
        }

        /**
         * Holds the cell's image, the selection overlay, and the outer frame whose height is
         * resized on bind.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView folderimageview;
            public FrameLayout selector;
            public FrameLayout main;

            public MyViewHolder(View view) {
                super(view);

                folderimageview = view.findViewById(R.id.folderimageview);
                selector = view.findViewById(R.id.selector);
                main = view.findViewById(R.id.main);
            }
        }
    }

    /**
     * Both action icons are mutated before tinting so the white filter does not alter the shared
     * drawable state, and both start hidden until something is selected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mycreation_menu, menu);

        delete = menu.findItem(R.id.action_delete);
        share = menu.findItem(R.id.action_share);

        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_rubbish_bin_delete_button, null);
        drawable.mutate().setColorFilter(getResources().getColor(R.color.whitecolorvalue), PorterDuff.Mode.SRC_IN);
        delete.setIcon(drawable);

        Drawable drawable2 = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_share, null);
        drawable2.mutate().setColorFilter(getResources().getColor(R.color.whitecolorvalue), PorterDuff.Mode.SRC_IN);
        share.setIcon(drawable2);

        delete.setVisible(false);
        share.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows delete and share only while at least one image is selected, and hides them otherwise.
     */
    public void menuVisibility() {

        if (!path.isEmpty() && path.size() > 0) {
            delete.setVisible(true);
            share.setVisible(true);
        } else {
            delete.setVisible(false);
            share.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                // Deletion is confirmed first; choosing No just closes the dialog and keeps the
                // selection.
                AlertDialog.Builder builder = new AlertDialog.Builder(BaldMyCreation.this);
                builder.setMessage("Do you  want to delete selected item(s)?");
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // path is rebuilt from hashMap's keys in the order BaldUtils.sortByValue
                        // returns them, and each listed file that still exists is then deleted.
                        Map<String, Integer> sortedMap = BaldUtils.sortByValue(hashMap);
                        path.clear();
                        for (String key : sortedMap.keySet()) {
                            path.add(key);
                        }
                        for (int i = 0; i < path.size(); i++) {
                            if (sortedMap.containsKey(path.get(i))) {
                                File file = new File(path.get(i));
                                if (file.exists()) {
                                    // An entry leaves the grid only if its file was actually
                                    // deleted; a file that cannot be deleted stays listed, and a
                                    // path whose file is already gone is neither deleted nor
                                    // removed from the grid.
                                    if (file.delete()) {
                                        Log.e("delete", "file deleted....");
                                        int positionToDelete = hashMap.get(path.get(i));
                                        FolderImageStringList.remove(positionToDelete);
                                    } else {
                                        Log.e("delete", "file not deleted....");
                                    }
                                }
                            }
                        }

                        // Afterwards the selection is cleared whatever happened to each file. The
                        // grid is redrawn, the empty view replaces it if nothing is left, and the
                        // actions are hidden.
                        hashMap.clear();
                        path.clear();
                        savedImagesAdapter.notifyDataSetChanged();

                        if (FolderImageStringList.size() == 0) {
                            FolderImageListView.setVisibility(View.GONE);
                            linearEmptyView.setVisibility(View.VISIBLE);
                        }
                        menuVisibility();
                    }
                });

                AlertDialog alert = builder.create();
                alert.setTitle("Confirmation");
                alert.show();
                break;
            case R.id.action_share:
                // Shares every selected image in one ACTION_SEND_MULTIPLE intent. Each path
                // becomes a content URI through the app's FileProvider authority, and the
                // read-permission flag lets the receiving app open those URIs.
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND_MULTIPLE);
                share.setType("image/jpg");

                ArrayList<Uri> files = new ArrayList<Uri>();

                for (String image : path) {
                    Uri uri = FileProvider.getUriForFile(this, "comm.makemebald.baldphotomaker.provider", new File(image));
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    files.add(uri);
                }
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                startActivity(Intent.createChooser(share, "Share image using"));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Explains the long-press gesture; onCreate shows it at most once.
     */
    private void instruction() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BaldMyCreation.this);
        builder.setMessage("Long press to image for share or delete multiple item(s).");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.setTitle("Info");
        alert.show();
    }

    /**
     * Back has two roles. With nothing selected, it shows a transparent overlay that cannot be
     * cancelled for 500 ms, then opens BaldMainActivity, shows the interstitial if ads are on, and
     * finishes. With a selection, it only clears path, hashMap and every checked flag and redraws
     * the grid, staying on this screen.
     */
    @Override
    public void onBackPressed() {
        if (path.isEmpty()) {
            final Dialog overlayDialog = new Dialog(BaldMyCreation.this, android.R.style.Theme_Black);
            LayoutInflater inflater = LayoutInflater.from(BaldMyCreation.this);
            View removeBorderView = inflater.inflate(R.layout.layout_remove_border, null);
            overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            overlayDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            overlayDialog.setContentView(removeBorderView);
            overlayDialog.setCancelable(false);
            overlayDialog.show();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    overlayDialog.dismiss();

                    if (InstalledSourceCheck.showAds) {
                        // The interstitial appears only if one is already loaded; otherwise the
                        // user goes straight to the main screen.
                        startActivity(new Intent(BaldMyCreation.this, BaldMainActivity.class));
                        showFacebookInterstitial();
                        finish();
                    } else {
                        startActivity(new Intent(BaldMyCreation.this, BaldMainActivity.class));
                        finish();
                    }
                }
            }, 500);

        } else {
            path.clear();
            hashMap.clear();
            menuVisibility();
            for (int i = 0; i < FolderImageStringList.size(); i++) {
                FolderImageStringList.get(i).setChecked(false);
            }
            savedImagesAdapter.notifyDataSetChanged();
        }
    }


}
