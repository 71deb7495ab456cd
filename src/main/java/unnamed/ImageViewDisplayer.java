/*
 * Shows a loaded bitmap in an ImageView and, once the view is laid out, sets its width from its
 * height and the bitmap's aspect ratio. That width is clamped between 3:4 and 16:9 of the height.
 * When a companion view is given, it is shrunk to the 16:9 width if it is wider, and the image
 * view is made at least as wide as it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class ImageViewDisplayer implements BitmapDisplayer {

    /**
     * Optional view whose width the image width is matched against; when null, only the clamped
     * width is used.
     */
    private View view;

    public ImageViewDisplayer(View view){
        this.view = view;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }
        final float aspectRatio = (float)bitmap.getWidth() / (float)bitmap.getHeight();
        final ImageView imageView = (ImageView)imageAware.getWrappedView();
        imageView.post(new Runnable() {
            @Override
            public void run() {
                int height = imageView.getHeight();
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                int maxWidth = Math.round(height*16f/9f); //16:9
                int minWidth = Math.round(height*3f/4f);

                int widthF = Math.round(height*aspectRatio); //real aspect
                if (widthF < minWidth) widthF = minWidth;
                // Example: height 180 gives bounds of 135 to 320, so a 2:1 bitmap wanting 360 is
                // cut to 320 and a 1:2 bitmap wanting 90 is raised to 135.
                if (widthF > maxWidth) widthF = maxWidth;

                if (view != null) {
                    int width = view.getWidth();
                    if (width > maxWidth) {
                        ViewGroup.LayoutParams lpMax = view.getLayoutParams();
                        width = maxWidth;
                        lpMax.width = width;
                        view.setLayoutParams(lpMax);
                    }
                    // The companion width is already capped at maxWidth, so the result still never
                    // exceeds the 16:9 width.
                    lp.width = (widthF >= width) ? widthF : width;
                } else {
                    lp.width = widthF;
                }
                imageView.setLayoutParams(lp);
            }
        });

        imageAware.setImageBitmap(bitmap);
    }
}
