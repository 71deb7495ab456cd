/*
 * Caches the views of one app row in a RecyclerView list, looking each up by id once at
 * construction so that later binding code can reuse them.
 */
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

  /**
   * Each lookup is cast to the widget type expected for that id in the row layout.
   */
  public AppViewHolder(View v) {
    super(v);
    rootView = v;
    nameView = (TextView) v.findViewById(R.id.name);
    pictureView = (ImageView) v.findViewById(R.id.picture);
    downloadCountView = (TextView) v.findViewById(R.id.download_count);
    installedTextView = (TextView) v.findViewById(R.id.isInstalledText);
  }
}
