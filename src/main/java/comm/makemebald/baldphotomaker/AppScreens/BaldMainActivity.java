package comm.makemebald.baldphotomaker.AppScreens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import comm.makemebald.baldphotomaker.R;

import java.io.InputStream;

/**
 * Main screen: pick a photo to crop, open My Creation or the privacy policy.
 */
public class BaldMainActivity extends AppCompatActivity {

    /**
     * The photo the user picked; BaldImageCropper reads it when it opens.
     */
    public static Bitmap userImageBitmap;
    /**
     * The folder under external storage where creations are saved.
     */
    public static String app_name_string = "BaldPhotoMaker";

    static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bald_activity_main);

        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_IMAGE);
            }
        });
        findViewById(R.id.btn_mycreation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BaldMainActivity.this, BaldMyCreation.class));
            }
        });
        findViewById(R.id.btn_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BaldMainActivity.this, BaldPrivacyPolicy.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or an image that cannot be read, leaves the user here.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                Bitmap picked = BitmapFactory.decodeStream(in);
                if (picked != null) {
                    userImageBitmap = picked;
                    startActivity(new Intent(this, BaldImageCropper.class));
                }
            } catch (Exception e) {
                Log.d("pickimage", "" + e.getMessage());
            }
        }
    }
}
