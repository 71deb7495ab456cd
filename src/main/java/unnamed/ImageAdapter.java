/*
 * Feeds a RecyclerView with gallery photos, each shown in a plain ImageView built in code.
 * addItems only appends to the list and sends no change notification, so the caller must notify
 * the adapter. Each holder loads the photo's small URL through the shared ImageLoader. A
 * placeholder is shown while loading and for empty or failed images, and an ImageViewDisplayer
 * sizes the view's width to the image.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter{

    private List<UserGalleryResponse.GalleryPhoto> items;
    private Context context;
    private float padding;

    public ImageAdapter(Context context, float padding) {
        this.context = context;
        this.items = new ArrayList<>();
        this.padding = padding;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageHolder(parent, viewType);
    }

    public ImageHolder createImageHolder(ViewGroup parent, int viewType) {
        ImageView img = new ImageView(context);
        img.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Each side gets twice the padding value, rounded, so 1.5 gives 3 pixels.
        img.setPadding(Math.round(padding * 2), Math.round(padding * 2), Math.round(padding * 2), Math.round(padding * 2));
        return new ImageHolder(img);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates nothing but ImageHolder instances.
        bindHolder((ImageHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void bindHolder(ImageHolder holder, int position){
        holder.bind(items.get(position));
    }

    public static class ImageHolder extends RecyclerView.ViewHolder{

        private ImageView imageView;

        public ImageHolder(View view) {
            super(view);
            this.imageView = (ImageView) view;
        }

        public void bind(UserGalleryResponse.GalleryPhoto photo){
            // Cancels any load still tied to this recycled view, so a previous photo cannot appear
            // on it after rebinding.
            ImageLoader.getInstance().cancelDisplayTask(imageView);

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .showImageOnLoading(R.drawable.no_picture)
                    .showImageForEmptyUri(R.drawable.no_picture)
                    .showImageOnFail(R.drawable.no_picture)
                    .displayer(new ImageViewDisplayer(null))
                    .considerExifParams(true)
                    .build();

            ImageLoader.getInstance().displayImage(photo.smallUrl, imageView, options);
        }

    }

    /**
     * Adds to the end of the list, keeping earlier items, so positions already shown stay valid.
     */
    public void addItems(List<UserGalleryResponse.GalleryPhoto> items){
        this.items.addAll(items);
    }

}
