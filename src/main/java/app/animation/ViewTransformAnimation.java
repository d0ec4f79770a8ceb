/*
 * Applies alpha and a rotation, scale and translation transform to a View by installing itself as
 * the view's zero-length, fill-after animation, so the framework calls applyTransformation when
 * the view draws. getInstance keeps one instance per view in a weak map and reattaches or replaces
 * it as the view's animation changes. setAlpha stores a new value and invalidates the view to
 * force a redraw. computeMatrix rebuilds the matrix from the stored values on each pass.
 */
package app.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class ViewTransformAnimation extends Animation {
    public static boolean enabled = false;

    /**
     * Keys are views held weakly, and each value refers to its view only through a WeakReference.
     */
    private static final WeakHashMap instances = new WeakHashMap();

    private final Camera camera = new Camera();

    private float alpha = 1;
    private float translationX;
    private float translationY;
    private float scaleX = 1;
    private float scaleY = 1;
    private boolean pivotSet;
    private float pivotX;
    private float pivotY;
    private float rotationX;
    private float rotationY;
    private float rotationZ;
    private final RectF bounds = new RectF();
    private final RectF tempBounds = new RectF();
    private final Matrix matrix = new Matrix();

    private final WeakReference viewRef;

    private ViewTransformAnimation(View view) {
        setDuration(0);
        // Zero duration with fill-after keeps the final transformation applied after the animation
        // ends.
        setFillAfter(true);
        view.setAnimation(this);
        viewRef = new WeakReference(view);
    }

    private void computeMatrix(Matrix matrix, View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // Compute pivot point.
        float px = pivotSet ? pivotX : width / 2f;
        float py = pivotSet ? pivotY : height / 2f;
        float rx = rotationX;
        float ry = rotationY;
        float rz = rotationZ;
        // Perspective and rotation.
        if (rx != 0 || ry != 0 || rz != 0) {
            Camera camera = this.camera;
            camera.save();
            camera.rotateX(rx);
            camera.rotateY(ry);
            camera.rotateZ(-rz);
            camera.getMatrix(matrix);
            camera.restore();
            // Camera rotates about the origin, so moving the pivot to the origin first and back
            // afterwards makes the rotation turn about the pivot.
            matrix.preTranslate(-px, -py);
            matrix.postTranslate(px, py);
        }
        // Scale about the pivot point.
        float sx = scaleX;
        float sy = scaleY;
        if (sx != 1 || sy != 1) {
            matrix.postScale(sx, sy);
            // Scaling about the origin is corrected by a shift equal to the pivot's share of the
            // size change; e.g. width 100, sx 2 and px 50 give sw 100 and a shift of -50, so the
            // point at 50 stays in place.
            float sw = width * sx - width;
            float sh = height * sy - height;
            matrix.postTranslate(-(px / width) * sw, -(py / height) * sh);
        }
        // Translate.
        matrix.postTranslate(translationX, translationY);
    }

    public static ViewTransformAnimation getInstance(View view) {
        ViewTransformAnimation wrapper = (ViewTransformAnimation) instances.get(view);
        Animation existing = view.getAnimation();
        // A new wrapper is made when none is cached or the view carries a different animation; a
        // cached wrapper on a view with no animation is just reattached.
        if (wrapper == null || ((wrapper != existing) && (existing != null))) {
            wrapper = new ViewTransformAnimation(view);
            instances.put(view, wrapper);
        } else if (existing == null) {
            view.setAnimation(wrapper);
        }
        return wrapper;
    }

    public void setAlpha(float alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            View view = (View) viewRef.get();
            if (view != null)
                view.invalidate();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        View view = (View) viewRef.get();
        if (view != null) {
            t.setAlpha(alpha);
            Matrix matrix = t.getMatrix();
            computeMatrix(matrix, view);
        }
    }
}
