/*
 * Shows a loaded bitmap in an ImageView, then sets the view's height from its current width and
 * the bitmap's aspect ratio. The height never falls below the height a 16:9 frame of that width
 * would have.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class AspectHeightDisplayer implements BitmapDisplayer {

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }
        // Width over height, so a 400x200 bitmap gives 2.0.
        final float aspectRatio = (float)bitmap.getWidth() / (float)bitmap.getHeight();
        final ImageView imageView = (ImageView)imageAware.getWrappedView();
        // The width is read inside a posted task so it reflects the laid-out view, while the
        // bitmap itself is set straight away below.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                int width = imageView.getWidth();
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                int minheight = Math.round(width*9f/16f);
                int heightF = Math.round(width/aspectRatio);
                // Example: width 320 with ratio 2.0 gives 160, which is below the 16:9 minimum of
                // 180, so the height becomes 180.
                lp.height = (heightF >= minheight) ? heightF : minheight;
                imageView.setLayoutParams(lp);
            }
        });

        imageAware.setImageBitmap(bitmap);
    }
}
