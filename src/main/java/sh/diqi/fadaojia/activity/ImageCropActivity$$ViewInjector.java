/*
 * Binds ImageCropActivity's crop view by id into mImageView on inject, failing if the view is
 * absent, and clears that field on reset.
 */
package sh.diqi.fadaojia.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.edmodo.cropper.CropImageView;

import sh.diqi.fadaojia.R;

public class ImageCropActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ImageCropActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_view, "field 'mImageView'");
    target.mImageView = (CropImageView) view;
  }

  public static void reset(ImageCropActivity target) {
    target.mImageView = null;
  }
}
