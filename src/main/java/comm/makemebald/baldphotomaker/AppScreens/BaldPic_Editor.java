package comm.makemebald.baldphotomaker.AppScreens;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import comm.makemebald.baldphotomaker.BaldUtils;
import comm.makemebald.baldphotomaker.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Puts a bald head on BaldImageCropper.customCropviewbitmap: a tapped sticker goes over the photo,
 * a finger drags it and the SeekBar sizes it. Done saves the photo with the sticker where it stands
 * into the app's folder and opens the sharer on the file.
 */
public class BaldPic_Editor extends AppCompatActivity {

    ImageView photoView, stickerView;
    float touchX, touchY;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bald_activity_editor);
        findById();

        photoView = findViewById(R.id.editor_photo);
        stickerView = findViewById(R.id.editor_sticker);
        photoView.setImageBitmap(BaldImageCropper.customCropviewbitmap);

        // Tapping a head puts it over the photo; tapping another replaces it.
        View.OnClickListener pickSticker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerView.setImageDrawable(((ImageView) v).getDrawable().getConstantState().newDrawable());
                stickerView.setVisibility(View.VISIBLE);
            }
        };
        findViewById(R.id.sticker_1).setOnClickListener(pickSticker);
        findViewById(R.id.sticker_2).setOnClickListener(pickSticker);
        findViewById(R.id.sticker_3).setOnClickListener(pickSticker);

        stickerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.setX(v.getX() + event.getRawX() - touchX);
                    v.setY(v.getY() + event.getRawY() - touchY);
                }
                touchX = event.getRawX();
                touchY = event.getRawY();
                return true;
            }
        });

        // The SeekBar gives the sticker's side in dp.
        ((SeekBar) findViewById(R.id.sticker_size)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ViewGroup.LayoutParams params = stickerView.getLayoutParams();
                params.width = params.height = Math.round(BaldUtils.convertDpToPixel(20 + progress, BaldPic_Editor.this));
                stickerView.setLayoutParams(params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void findById() {
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable upArrow = DrawableCompat.wrap(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_left_arrow_angle, null));
        DrawableCompat.setTint(upArrow, getResources().getColor(R.color.whitecolorvalue));
        toolbar.setNavigationIcon(upArrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crop_menu, menu);
        Drawable res = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_done, null);
        res.mutate().setColorFilter(getResources().getColor(R.color.whitecolorvalue), PorterDuff.Mode.SRC_IN);
        menu.findItem(R.id.action_done).setIcon(res);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            saveCreation();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Draws the sticker onto a copy of the photo at the photo's own resolution: the photo view's
     * image matrix maps the photo onto the screen, so its inverse maps the sticker back.
     */
    void saveCreation() {
        Bitmap result = BaldImageCropper.customCropviewbitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (stickerView.getVisibility() == View.VISIBLE) {
            Canvas canvas = new Canvas(result);
            Matrix screenToPhoto = new Matrix();
            photoView.getImageMatrix().invert(screenToPhoto);
            canvas.concat(screenToPhoto);
            canvas.translate(stickerView.getX() - photoView.getX(), stickerView.getY() - photoView.getY());
            stickerView.draw(canvas);
        }
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + BaldMainActivity.app_name_string);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            result.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            Log.d("savecreation", "" + e.getMessage());
            return;
        }
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
        Intent intent = new Intent(this, BaldImageSharer.class);
        intent.putExtra("imgPath", file.getAbsolutePath());
        startActivity(intent);
        finish();
    }
}
