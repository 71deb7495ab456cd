package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AppViewHolder extends RecyclerView.ViewHolder {

  protected View rootView;

  protected TextView nameView;

  protected TextView downloadCountView;

  protected ImageView pictureView;

  protected TextView installedTextView;

  public AppViewHolder(View v) {
    super(v);
    rootView = v;
    nameView = (TextView) v.findViewById(AppResources.Ids.name);
    pictureView = (ImageView) v.findViewById(AppResources.Ids.picture);
    downloadCountView = (TextView) v.findViewById(AppResources.Ids.download_count);
    installedTextView = (TextView) v.findViewById(AppResources.Ids.isInstalledText);
  }
}
