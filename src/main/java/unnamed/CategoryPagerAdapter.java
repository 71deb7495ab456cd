/*
 * Supplies one page per category to the ViewPager, and each page is a grid RecyclerView of that
 * category's apps. instantiateItem inflates the page, sizes the grid with computeColumnCount and
 * requests the apps, then fills the grid with an AppListAdapter when the reply comes. Each page's
 * grid and spinner are stored by position in two arrays sized to the category count.
 * refreshColumns walks these arrays to apply a new column count after a rotation.
 * computeColumnCount also sets photoSize, so it must run before the request that sends photoSize.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.support.design.widget.Snackbar;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CategoryPagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private List<MarketCategory> categories;
    /**
     * Indexed by page position. An entry stays null until its page is first instantiated.
     */
    private View[] progressBars;
    private Context context;
    private RecyclerView[] recyclerViews;
    // photo size class sent to the server, set by computeColumnCount()
    private int photoSize = 0;
    /**
     * A single scroll listener shared by every grid.
     */
    private ScrollPauseListener scrollListener = new ScrollPauseListener(ImageLoader.getInstance(), false, true);

    public CategoryPagerAdapter(LayoutInflater inflater, List<MarketCategory> categories, Context context) {
        this.categories = categories;
        this.inflater = inflater;
        this.context = context;
        recyclerViews = new RecyclerView[categories.size()];
        progressBars = new View[categories.size()];
    }

    /**
     * The column count is the screen width divided by 160 dp, capped at 7. For example, a width of
     * 1080 px at density 3 gives floor(1080 / 480) = 2 columns. The longer side is then divided by
     * the column count: with a height of 1920 this gives 960, which is above 192, so photoSize
     * becomes 3.
     */
    private int computeColumnCount() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        float density = context.getResources().getDisplayMetrics().density;

        int columnCount = (int) Math.floor(width / (160 * density));
        if (columnCount > 7) columnCount = 7;

        int smallQuadSide = (int) Math.floor(Math.max(height, width) / columnCount);

        if (smallQuadSide <= 128) {
            photoSize = 1;
        } else if (smallQuadSide > 128 && smallQuadSide <= 192) {
            photoSize = 2;
        } else if (smallQuadSide > 192) {
            photoSize = 3;
        }
        return columnCount;
    }

    // page count
    @Override
    public int getCount() {
        return categories.size();
    }

    // tab title
    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).header;
    }

    // creates the page for a category
    @Override
    public Object instantiateItem(ViewGroup collection, final int position) {
        final View layout = inflater.inflate(R.layout.fragment_category_view, null);


        // Called before the request below because it sets photoSize, which the request sends.
        int columnCount = computeColumnCount();
        final GridLayoutManager layoutManager = new GridLayoutManager(context, columnCount);
        final RecyclerView cardList = (RecyclerView) layout.findViewById(R.id.cardList);

        // Stored so the callbacks and refreshColumns can reach this page's views by position.
        progressBars[position] = layout.findViewById(R.id.progressBar);
        recyclerViews[position] = cardList;


        // Tells RecyclerView that changes in the adapter do not change the size of the view
        // itself.
        cardList.setHasFixedSize(true);
        // vertical orientation
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);

        cardList.setLayoutManager(layoutManager);

        ApiClient.newRequest("GetMarketAppsByCategory")
                .addParam("category_id", categories.get(position).categoryId)
                .addParam("photosize", photoSize + "")
                .sendTyped(new ApiClient.TypedResultListener<MarketAppsResponse>() {
                    @Override
                    public void onSuccess(MarketAppsResponse result) {
                        // Both outcomes of the request hide this page's spinner.
                        progressBars[position].setVisibility(View.GONE);
                        // The adapter is created only when data arrives, which is why
                        // refreshColumns checks for a null adapter.
                        cardList.setAdapter(new AppListAdapter(context, result.apps));
                        cardList.addOnScrollListener(scrollListener);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        progressBars[position].setVisibility(View.GONE);
                        Snackbar.make(cardList, "Network error, try again", Snackbar.LENGTH_LONG).show();
                    }
                });

        collection.addView(layout, 0);
        return layout;
    }

    // removes a page
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page view is its own key object, so removing it only detaches it. The arrays keep
        // their references to it.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // This matches because instantiateItem returns the inflated layout as the key.
        return view == o;
    }

    /**
     * Recomputes the column count, applies it to every grid created so far and redraws its items.
     * photoSize also changes here, but it only affects pages requested later.
     */
    public void refreshColumns() {
        int columnCount = computeColumnCount();

        for (RecyclerView recyclerView : this.recyclerViews) {
            if (recyclerView != null) {
                ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(columnCount);
                if (recyclerView.getAdapter() != null)
                    recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }


}
