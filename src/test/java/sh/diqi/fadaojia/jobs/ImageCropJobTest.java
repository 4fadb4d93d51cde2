/*
 * Checks the crop screen end to end on real bitmaps. A solid 300 × 200 PNG is written to the cache
 * dir, and ImageCropActivity opens it from ARG_PATH. The save menu item must finish the screen
 * with RESULT_OK and a new path in the same extra. The saved file is checked by its first two
 * bytes and by decoding it.
 */
package sh.diqi.fadaojia.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import sh.diqi.fadaojia.AppTestSupport;
import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.ImageCropActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real bitmaps, as the start shows the screens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropJobTest extends AppTestSupport {

    /** The crop screen opens an image from its path; "保存" returns the crop as a JPEG file. */
    @Test
    public void cropAnImageAndSaveIt() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // A plain red bitmap is enough, since only the saved file's format and whether it decodes
        // are checked.
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity crop = launch(ImageCropActivity.class, new Intent().putExtra(ImageCropActivity.ARG_PATH, image.getPath()));

        // Save is triggered through the menu item id rather than a view tap.
        shadowOf(crop).clickMenuItem(R.id.action_save);
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String saved = shadowOf(crop).getResultIntent().getStringExtra(ImageCropActivity.ARG_PATH);
        try (FileInputStream in = new FileInputStream(saved)) {
            // A JPEG starts with the bytes FF D8; reading two bytes and joining them high then low
            // gives 0xFFD8.
            assertEquals("a JPEG", 0xFFD8, (in.read() << 8) | in.read());
        }
        // decodeFile returns null for data it can't decode, so a non-null bitmap shows the file is
        // a readable image.
        assertNotNull(BitmapFactory.decodeFile(saved));
    }
}
