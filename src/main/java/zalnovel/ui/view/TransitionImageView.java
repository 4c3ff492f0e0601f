/*
 * Image view that paints its bitmap through a BitmapShader as a rounded rectangle shaped by
 * roundingProgress. At 0 it fills the padded area with square corners; at 1 it is a centered
 * square whose corner radius is half the view width. Every image setter turns the current drawable
 * into a bitmap and rebuilds the shader. Size, padding and progress changes rebuild it too, while
 * onDraw only paints the cached bounds. The scale type is fixed to CENTER_CROP,
 * adjustViewBounds(true) is refused, and a static Property named roundingProgress is also
 * provided.
 */
package zalnovel.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import app.AttrStyleables;

public class TransitionImageView extends ImageView {
    /**
     * Reported by getScaleType and the only type setScaleType accepts; updateMatrix draws a center
     * crop to match.
     */
    private static final ScaleType fixedScaleType = ScaleType.CENTER_CROP;
    /**
     * Pixel format for bitmaps rasterized from non-bitmap drawables in toBitmap.
     */
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    /**
     * The rectangle the shader is painted into, refreshed on each shader update.
     */
    private final RectF bounds = new RectF();
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint();
    private BitmapShader shader;
    private Bitmap bitmap;
    private ColorFilter colorFilter;
    private float cornerRadius;
    /**
     * Kept within [0, 1] by clamping in the constructor and in setRoundingProgress.
     */
    private float roundingProgress;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * The superclass constructor can call the overridden image setters before this class's fields
     * are initialized. ready stays false until init, and pendingUpdate records a skipped update so
     * init can replay it.
     */
    private boolean ready;
    private boolean pendingUpdate;

    public enum RoundingBound {
        MIN(0), MAX(1);

        private float value;

        RoundingBound(float value) {
            this.value = value;
        }

        public float getValue() {
            return value;
        }
    }

    public TransitionImageView(final Context context) {
        super(context);

        // With no attributes, the view starts fully rounded.
        roundingProgress = RoundingBound.MAX.getValue();

        init();
    }

    public TransitionImageView(final Context context, final AttributeSet set) {
        this(context, set, 0);
    }

    public TransitionImageView(final Context context, final AttributeSet set, final int defStyle) {
        super(context, set, defStyle);

        // The attribute is clamped, so XML values outside [0, 1] snap to the nearest bound; the
        // default is 1.
        final TypedArray a = context.obtainStyledAttributes(set, AttrStyleables.TransitionImageView, defStyle, 0);

        // index 0: the rounding progress attribute
        roundingProgress = clamp(a.getFloat(
                0,
                RoundingBound.MAX.getValue()),
                RoundingBound.MIN.getValue(),
                RoundingBound.MAX.getValue());

        // The TypedArray must be recycled once it has been read.
        a.recycle();

        init();
    }

    /**
     * NaN fails both comparisons and is returned unchanged.
     */
    private float clamp(final float value, final float min, final float max) {
        float r = value;

        if (r < min) {
            r = min;
        } else if (r > max) {
            r = max;
        }

        return r;
    }

    private void applyColorFilter() {
        // paint can still be null if this runs during the superclass constructor, before field
        // initializers have run.
        if (paint != null) {
            paint.setColorFilter(colorFilter);
        }
    }

    // Shrinks the padded area towards a centered square as rounding progresses.
    private RectF computeContentBounds() {
        final int mw = getWidth() - getPaddingLeft() - getPaddingRight();
        final int mh = getHeight() - getPaddingTop() - getPaddingBottom();

        // Each side moves from its padded size toward the smaller side. For example, 200x100
        // content at progress 0.5 gives w = 200 + 0.5*(100-200) = 150 and h = 100.
        final int w = (int) (mw + roundingProgress * (Math.min(mw, mh) - mw));
        final int h = (int) (mh + roundingProgress * (Math.min(mw, mh) - mh));

        // Half the removed width and height is added back as an offset, so the smaller rectangle
        // stays centered; in the example above, the left edge moves in by 25.
        final float l = getPaddingLeft() + (mw - w) / 2.0f;
        final float t = getPaddingTop() + (mh - h) / 2.0f;

        return new RectF(l, t, w + l, h + t);
    }

    private void init() {
        super.setScaleType(fixedScaleType);

        // init runs after field initializers, so an update skipped during the superclass
        // constructor is replayed here.
        ready = true;

        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    private void updateBitmapFromDrawable() {
        // Reads the drawable that the superclass setter just stored, so every setter must call
        // super first.
        bitmap = toBitmap(getDrawable());

        updateShader();
    }

    private void updateShader() {
        if (!ready) {
            pendingUpdate = true;
            return;
        }

        // Before layout there is no size to fit; onSizeChanged calls back here once the view is
        // measured.
        if (getWidth() == 0 && getHeight() == 0) {
            return;
        }

        // The image was cleared; invalidate so onDraw, which skips a null bitmap, leaves the view
        // blank.
        if (bitmap == null) {
            invalidate();
            return;
        }

        // The radius is based on the full view width, not the content bounds; width 100 at
        // progress 1 gives 50.
        cornerRadius = getWidth() / 2.0f * roundingProgress;

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        paint.setAntiAlias(true);
        paint.setShader(shader);

        // Cached for updateMatrix, which scales by these dimensions.
        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        // The bounds are copied into the reused field, so onDraw keeps painting the last computed
        // rectangle.
        bounds.set(computeContentBounds());

        applyColorFilter();
        updateMatrix();

        invalidate();
    }

    // Center-crops the bitmap into the content bounds.
    private void updateMatrix() {
        // Resets to identity so the scale and translation below do not pile up across updates.
        matrix.set(null);

        float scale;

        final float dy, dx;

        // Compares aspect ratios by cross-multiplying. For example, a 400x200 bitmap in 100x100
        // bounds: 400*100 > 100*200, so the scale is 0.5, the scaled width is 200 and dx = -50,
        // cropping 50 on each side.
        if (bitmapWidth * bounds.height() > bounds.width() * bitmapHeight) {
            scale = bounds.height() / (float) bitmapHeight;
            dy = 0;
            dx = (bounds.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = bounds.width() / (float) bitmapWidth;
            dy = (bounds.height() - bitmapHeight * scale) * 0.5f;
            dx = 0;
        }

        matrix.setScale(scale, scale);
        // Offsets are rounded to whole pixels, then shifted to the bounds' origin.
        matrix.postTranslate(
                (int) (dx + 0.5f) + bounds.left, (int) (dy + 0.5f) + bounds.top);

        // The shader uses view coordinates, so this matrix places the cropped bitmap exactly over
        // bounds.
        shader.setLocalMatrix(matrix);
    }

    @Override
    public ColorFilter getColorFilter() {
        // Returns the filter kept by this class, which setColorFilter applies to the shader paint.
        return colorFilter;
    }

    public float getRoundingProgress() {
        return roundingProgress;
    }

    @Override
    public ScaleType getScaleType() {
        return fixedScaleType;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // super.onDraw is never called, so the shader paint replaces ImageView's own drawable
        // rendering.
        if (bitmap == null) {
            return;
        }

        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    }

    @Override
    protected void onSizeChanged(final int width, final int height, int oldwidth, int oldheight) {
        super.onSizeChanged(width, height, oldwidth, oldheight);
        // The shader is rebuilt here after each size change, so it always matches the current view
        // size.
        updateShader();
    }

    @Override
    public void setAdjustViewBounds(final boolean adjustViewBounds) {
        // Only true is rejected; false is accepted and not passed on to ImageView.
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
        // The same filter object skips the paint update and redraw.
        if (cf == colorFilter) {
            return;
        }

        colorFilter = cf;
        // Only the paint's filter changes, so the shader is not rebuilt.
        applyColorFilter();
        invalidate();
    }

    @Override
    public void setImageBitmap(final Bitmap bm) {
        // ImageView stores the image first; the bitmap is then rebuilt from getDrawable(). The
        // other image setters follow the same order.
        super.setImageBitmap(bm);
        updateBitmapFromDrawable();
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBitmapFromDrawable();
    }

    @Override
    public void setImageResource(@DrawableRes final int resId) {
        super.setImageResource(resId);
        updateBitmapFromDrawable();
    }

    @Override
    public void setImageURI(final Uri uri) {
        super.setImageURI(uri);
        updateBitmapFromDrawable();
    }

    @Override
    public void setPadding(final int left, final int top, final int right, final int bottom) {
        super.setPadding(left, top, right, bottom);
        // Padding changes the content bounds, so the shader and matrix are recomputed.
        updateShader();
    }

    @Override
    public void setPaddingRelative(final int start, final int top, final int end, final int bottom) {
        super.setPaddingRelative(start, top, end, bottom);
        updateShader();
    }

    public void setRoundingProgress(final float roundingProgress) {
        final float r = clamp(
                roundingProgress,
                RoundingBound.MIN.getValue(),
                RoundingBound.MAX.getValue());

        // The clamped value is compared, so calls with 1.5 and then 2 both clamp to 1 and the
        // second one skips the rebuild.
        if (this.roundingProgress == r) {
            return;
        }

        this.roundingProgress = r;

        updateShader();
    }

    @Override
    public void setScaleType(final ScaleType scaleType) {
        // CENTER_CROP is accepted without calling super, since init already set it.
        if (scaleType != fixedScaleType) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    private Bitmap toBitmap(final Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        // A bitmap drawable's bitmap is used as it is.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            final Bitmap image;

            // A color drawable has no intrinsic size, so a 2x2 bitmap filled with its color is
            // drawn and then scaled up by the matrix.
            if (drawable instanceof ColorDrawable) {
                image = Bitmap.createBitmap(2, 2, bitmapConfig);
            } else {
                // A drawable with no intrinsic size cannot be rasterized here; null leaves the
                // view blank.
                if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                    return null;
                }
                image = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), bitmapConfig);
            }

            final Canvas canvas = new Canvas(image);

            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return image;
        } catch (final Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Float-valued Property of View named roundingProgress, built from RoundingProgressProperty.
     */
    public static final Property<View, Float> roundingProgressProperty =
            new RoundingProgressProperty(Float.class, "roundingProgress");
}
