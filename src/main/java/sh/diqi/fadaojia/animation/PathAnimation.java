/*
 * Moves a view along a Path: each frame translates it to the point reached after the given
 * fraction of the path's total length.
 */
package sh.diqi.fadaojia.animation;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PathAnimation extends Animation {
    /**用来保存当前的X和Y*/
    private float[] position = new float[2];
    /**用来测量Path*/
    private PathMeasure pathMeasure;
        
 public PathAnimation(Path path) {
        pathMeasure = new PathMeasure(path, false);
 }
        
 @Override
         protected void applyTransformation(float interpolatedTime,
        Transformation transformation) {
        // For a 200-unit path at interpolatedTime 0.25, the point 50 units along is written into
        // position; no tangent is requested.
        pathMeasure.getPosTan(pathMeasure.getLength() * interpolatedTime,
                position, null);
        transformation.getMatrix().setTranslate(position[0], position[1]);
 }

}
