/*
 * Shows a bitmap inside an ImageView as a center-cropped square drawn with rounded corners. The
 * displayer only checks the target type and wraps the bitmap in RoundedBitmapDrawable. That
 * drawable crops the bitmap to a square, paints it through a clamped shader, and on each bounds
 * change maps the bitmap area onto the view area, both inset by the border width. The corner
 * radius is the shorter drawn side divided by cornerDivisor, so the default of 2 gives a circle on
 * square views and fully rounded ends otherwise.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class RoundedBitmapDisplayer implements BitmapDisplayer {
    protected final int borderWidth;
    protected final int cornerDivisor;

    public RoundedBitmapDisplayer() {
        // Defaults to no border and a corner divisor of 2.
        this(0);
    }

    public RoundedBitmapDisplayer(int borderWidth) {
        this(borderWidth, 2);
    }

    public RoundedBitmapDisplayer(int borderWidth, int cornerDivisor) {
        this.borderWidth = borderWidth;
        this.cornerDivisor = cornerDivisor;
    }

    @Override public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }

        imageAware.setImageDrawable(new RoundedBitmapDrawable(bitmap, borderWidth, cornerDivisor));
    }

    public static class RoundedBitmapDrawable extends Drawable {
        protected final int borderWidth;
        protected final RectF bitmapRect;
        protected final int cornerDivisor;
        protected final BitmapShader shader;
        protected final RectF viewRect = new RectF();
        protected final Paint paint;

        public RoundedBitmapDrawable(Bitmap bitmap, int borderWidth, int cornerDivisor) {
            // Side of the largest centered square; a 400x300 bitmap gives 300, cut from an x
            // offset of 50.
            float side = (float) Math.min(bitmap.getWidth(), bitmap.getHeight());

            this.borderWidth = borderWidth;
            this.cornerDivisor = cornerDivisor;
            // crop the bitmap to a centered square
            Bitmap bit = Bitmap.createBitmap(bitmap, Math.round((bitmap.getWidth() - side) / 2), Math.round((bitmap.getHeight() - side) / 2), Math.round(side), Math.round(side));
            shader = new BitmapShader(bit, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // Source area is the square inset by the border on every side, so side 300 with border
            // 5 spans 5 to 295.
            bitmapRect = new RectF((float) borderWidth, (float) borderWidth, (float) (bit.getWidth() - borderWidth),
                    (float) (bit.getHeight() - borderWidth));
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
        }

        public void draw(Canvas canvas) {
            // corner radius is the smaller side divided by cornerDivisor
            float radius = ((float) Math.min(viewRect.width(), viewRect.height())) / ((float) cornerDivisor);
            // Example: a 200x100 area with divisor 2 gives radius 50, so both short ends are fully
            // round.
            canvas.drawRoundRect(this.viewRect, radius, radius, this.paint);
        }

        public int getOpacity() {
            // Translucent because the area outside the rounded corners stays undrawn.
            return PixelFormat.TRANSLUCENT;
        }

        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // The drawn area is the bounds inset by the border. FILL stretches the square source
            // onto it, so a non-square view gets a stretched image, not a further crop.
            viewRect.set((float) this.borderWidth, (float) this.borderWidth, (float) (bounds.width() - this.borderWidth),
                    (float) (bounds.height() - this.borderWidth));
            Matrix matrix = new Matrix();
            matrix.setRectToRect(this.bitmapRect, this.viewRect, Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(matrix);
        }

        /**
         * Alpha and color filter are applied through the paint, so they affect the shaded bitmap
         * directly.
         */
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

    }

}
