/*
 * Crops an image file and returns the result. onCreate reads a path from the intent, decodes a
 * downscaled copy whose scale is chosen against a 1280-pixel standard, and shows it with its EXIF
 * data in a fixed-ratio crop view. Choosing save compresses the cropped bitmap as JPEG into a new
 * app-private file. It then returns that file's absolute path under the same ARG_PATH key as
 * RESULT_OK. Up navigation either pops a fragment or finishes the activity.
 */
package sh.diqi.fadaojia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.edmodo.cropper.CropImageView;

import java.io.FileOutputStream;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.app.DLActivity;

public class ImageCropActivity extends DLActivity {

    public static final String ARG_PATH = "image_path";

    String mPath;

    @InjectView(R.id.image_view)
    CropImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_crop);
        ButterKnife.inject(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (getIntent() != null) {
            mPath = getIntent().getStringExtra(ARG_PATH);

        }

        // The first pass reads only the dimensions and no pixels, so the scale can be chosen
        // before the real decode.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mPath, options);
        // This call also clears inJustDecodeBounds, so the second decodeFile returns an actual
        // bitmap.
        calculateInSampleSize(1280, options.outWidth, options.outHeight, options);

        Bitmap bitmap = BitmapFactory.decodeFile(mPath, options);

        ExifInterface exif = null;

        // If the EXIF data cannot be read, the exception is printed and exif stays null for the
        // call below.
        try {
            exif = new ExifInterface(mPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mImageView.setImageBitmap(bitmap, exif);
        mImageView.setFixedAspectRatio(true);
        mImageView.setGuidelines(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.image_crop, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            FileOutputStream fos = null;
            // A millisecond timestamp gives each save its own file name.
            String name = "crop_" + System.currentTimeMillis() + ".tmp";
            try {
                fos = openFileOutput(name, MODE_PRIVATE);
                mImageView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 70, fos);
                fos.flush();

                // The result is set and the activity finished only after a write with no
                // exceptions; any failure prints the trace and falls through to the super call.
                Intent intent = new Intent();
                intent.putExtra(ARG_PATH, getFileStreamPath(name).getAbsolutePath());
                setResult(RESULT_OK, intent);
                finish();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally, so it is released whether the save returned or
                // failed.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // With more than one fragment stacked, Up pops one; otherwise the super call reaches
        // getSupportParentActivityIntent below, which closes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
            return true;
        }
        return super.onSupportNavigateUp();
    }

    @Override
    public Intent getSupportParentActivityIntent() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            return super.getSupportParentActivityIntent();
        }
        finish();
        return null;
    }

    /**
     * Sets the decode scale from the longer side, once either side exceeds standard. For example,
     * width 3000 with standard 1280 gives 3000/1280 = 2.34, plus 0.5 is 2.84, which rounds to 3.
     */
    private static void calculateInSampleSize(int standard, int width, int height,
                                              BitmapFactory.Options options) {
        int inSampleSize = 1;

        // An image within standard on both sides keeps a sample size of 1, so it decodes at full
        // resolution.
        if (height > standard || width > standard) {
            // For a tall image both sides are scaled and the larger factor wins: height 4000 and
            // width 3000 give 4 and 3, so the result is 4.
            if (height > width) {
                inSampleSize = Math.max(Math.round((float) height / (float) standard + 0.5f),
                        Math.round((float) width / (float) standard + 0.5f));
            } else {
                // When width is at least height, the width factor is also the larger one, so it
                // alone decides.
                inSampleSize = Math.round((float) width / (float) standard + 0.5f);
            }
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
    }
}
