/*
 * Binds a list of MarketApp items to card views in a RecyclerView grid. Each card shows the title,
 * the logo, the download count and a label saying whether the app is installed on the device. A
 * tap on a card opens AppDetailFragment for that app by replacing the main frame and adding the
 * step to the back stack. The context must be an Activity, since the click handler casts it to
 * one.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter {
    /**
     * The list is held by reference, and getItemCount reads its size on every call.
     */
    private List<MarketApp> apps;
    Context context;

    public AppListAdapter(Context context, List<MarketApp> apps) {

        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * The view is inflated with the parent for its layout params but not attached, because
     * RecyclerView attaches it itself.
     */
    public AppViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.app_card, viewGroup, false);

        return new AppViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AppViewHolder) holder, position);
    }

    public void bindViewHolder(final AppViewHolder holder, int position) {
        final MarketApp app = apps.get(position);
        // The package manager is asked on every bind, so the label is current whenever a recycled
        // card is bound again.
        boolean installed = (new PackageChecker(context)).isPackageInstalled(app.getPackageName());

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDetailFragment fragment = new AppDetailFragment();
                Bundle bundle = new Bundle();
                // AppDetailFragment reads these two keys from its arguments.
                bundle.putString("app_id", app.getAppId());
                bundle.putString("app_package", app.getPackageName());
                fragment.setArguments(bundle);
                ((Activity) context).getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.main_frame, fragment).commit();
            }
        });

        holder.nameView.setText(app.getTitle());
        // Cancels any image load still running for this recycled view, so an older app's logo
        // cannot land on the new card.
        ImageLoader.getInstance().cancelDisplayTask(holder.pictureView);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.no_picture)
                .showImageOnLoading(R.drawable.no_picture)
                .showImageForEmptyUri(R.drawable.no_picture)
                .displayer(new RoundedBitmapDisplayer(0, 8))
                .resetViewBeforeLoading(true)
                .considerExifParams(true)
                .build();

        ((View) holder.pictureView.getParent()).post(new Runnable() {
            @Override
            public void run() {
                // The runnable is posted so it runs after layout, when the parent has a measured
                // width. The logo is then made square at that width, so a 300 px wide card gives a
                // 300 by 300 image.
                int width = ((View) holder.pictureView.getParent()).getWidth();
                ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                holder.pictureView.setLayoutParams(params);
            }
        });

        ImageLoader.getInstance().displayImage(apps.get(position).getLogoUrl(), holder.pictureView, options);
        // downloaded is an int, formatted with %s and followed by the localized suffix.
        holder.downloadCountView.setText(String.format("%s %s", app.downloaded, LocalizedStrings.online));
        if (installed) {
            holder.installedTextView.setText(LocalizedStrings.installed);
            holder.installedTextView.setTextColor(context.getResources().getColor(R.color.primary_color_green_dark));
        } else {
            holder.installedTextView.setText(LocalizedStrings.not_installed);
            holder.installedTextView.setTextColor(context.getResources().getColor(R.color.primary_color_orange_dark));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

}
