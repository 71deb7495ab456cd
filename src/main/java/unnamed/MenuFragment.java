/*
 * Shows a navigation menu as a staggered grid of text entries and opens the screen for a tapped
 * entry. onCreateView reads the column mode resource, sizes the grid through computeSpanCount and
 * registers the fragment as the list's item touch listener. Each onResume rebuilds the entries
 * from createBaseItems plus chat and, for users whose market flag is "1", market. Taps reach
 * openMenuItem through onInterceptTouchEvent, which matches the entry text to choose the fragment
 * swapped into the main frame. An orientation change recomputes the column count.
 */
package unnamed;

import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends BaseFragment implements RecyclerView.OnItemTouchListener {
    public static boolean sVisible = false;

    /**
     * Column rule read from R.integer.smenu and switched on in computeSpanCount: 0 gives one or
     * two columns by width, 1 fits as many 104 dp columns as the width allows, and any other value
     * gives one column.
     */
    private int spanMode;
    /**
     * Orientation the grid was last sized for; onConfigurationChanged skips the recount when the
     * new orientation equals it.
     */
    private int lastOrientation;
    /**
     * The adapter receives this same list instance, so refreshItems clears and refills it in place
     * rather than assigning a new list.
     */
    private List<String> items = new ArrayList<>();
    private RecyclerView menuList;
    private ScrollPauseListener scrollListener = new ScrollPauseListener(ImageLoader.getInstance(), false, true);

    /**
     * Converts the display width from pixels to dp by dividing by density. Example: 1440 px at
     * density 3.5 is about 411 dp, giving 1 column in mode 0 and floor(411 / 104) = 3 in mode 1;
     * 1280 px at density 2 is exactly 640 dp, giving 2 columns in mode 0.
     */
    private int computeSpanCount() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int result;
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        switch (spanMode) {
            case 0:
                if (width / metrics.density >= 640)
                    result = 2;
                else
                    result = 1;
                break;
            case 1: {
                result = (int) Math.floor(width / metrics.density / 104.0F);
                // Widths under 104 dp would floor to 0, so the count is raised to 1 and the grid
                // always has at least one column.
                if (result < 1)
                    result = 1;
                break;
            }
            default:
                result = 1;
        }
        return result;
    }

    /**
     * Order of entries is fixed: subclass base entries first, then chat, then market. The final
     * notifyDataSetChanged uses menuList's adapter, so this must run after onCreateView has set
     * it.
     */
    private void refreshItems() {
        if (items == null)
            items = new ArrayList<>();

        if (!items.isEmpty())
            items.clear();

        items.addAll(this.createBaseItems());
        items.add(LocalizedStrings.chat);

        // Market appears only when the session user's market field equals "1"; any other value
        // leaves it out.
        if (UserSession.getInstance().getUser().market.equals("1"))
            items.add(LocalizedStrings.market);

        menuList.getAdapter().notifyDataSetChanged();
    }

    /**
     * Shows the update dialog only when newVersionAvailable is exactly "1"; null or any other
     * value shows nothing. It is called from every onResume, so the dialog can appear again each
     * time the screen returns.
     */
    private void checkUpdate() {
        String newVersionAvailable = UserSession.getInstance().getUser().newVersionAvailable;

        if (newVersionAvailable != null && newVersionAvailable.equals("1")) {
            DialogFragment dialog = new UpdateDialogFragment();

            dialog.show(getFragmentManager(), "update");
        }
    }

    /**
     * Only onSingleTapUp returns true, so onTouchEvent reports true for a completed single tap and
     * false for down, scroll and fling events; this keeps scrolling from being treated as a tap.
     */
    GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    });

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Intercepts only when the touch lies over a row and the detector has just recognised a
        // single tap. It returns true even when openMenuItem finds no match, so the tap is
        // consumed in either case.
        View childView = rv.findChildViewUnder(e.getX(), e.getY());
        if (childView != null && gestureDetector.onTouchEvent(e)) {
            int pos = rv.getChildAdapterPosition(childView);
            openMenuItem(childView, pos);
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    /**
     * Returns false for positions past the end of the list. The entry text is compared with the
     * chat and market strings; a match replaces main_frame with a new fragment and adds the
     * transaction to the back stack, so Back returns to this menu. Base entries match neither
     * string and return false. The view argument is not read.
     */
    public boolean openMenuItem(View view, int position) {
        if (position >= this.items.size())
            return false;

        String name = this.items.get(position);

        if (name.equals(LocalizedStrings.chat)) {
            UserListFragment imListFragment = new UserListFragment();

            getActivity().getFragmentManager().beginTransaction()
                    .replace(R.id.main_frame, imListFragment)
                    .addToBackStack(null)
                    .commit();

            return true;
        }

        if (name.equals(LocalizedStrings.market)) {
            CategoryFragment categoryFragment = new CategoryFragment();

            getActivity().getFragmentManager().beginTransaction()
                    .replace(R.id.main_frame, categoryFragment)
                    .addToBackStack(null)
                    .commit();

            return true;
        }

        return false;
    }

    /**
     * Passes the live items list, so changes made later by refreshItems appear once
     * notifyDataSetChanged runs.
     */
    protected RecyclerView.Adapter createAdapter() {
        return new MenuAdapter(MenuFragment.this.getItems());
    }

    /**
     * Adds the profile and blocked-list options after the parent's entries; onOptionsItemSelected
     * recognises them by these same titles.
     */
    @Override
    protected void buildMenu() {
        super.buildMenu();

        menu.add(LocalizedStrings.profile);
        menu.add(LocalizedStrings.blocked_list);
    }

    /**
     * Subclasses override this; whatever it returns is placed ahead of chat and market. Here it
     * contributes nothing.
     */
    protected List<String> createBaseItems() {
        return new ArrayList<>();
    }

    protected final List<String> getItems() {
        return items;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a change of orientation recomputes columns; configuration changes that keep the
        // orientation leave the grid as it is.
        if (newConfig.orientation == lastOrientation)
            return;

        lastOrientation = newConfig.orientation;

        final int spanCount = computeSpanCount();
        ((StaggeredGridLayoutManager) menuList.getLayoutManager()).setSpanCount(spanCount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read before computeSpanCount, which depends on it.
        spanMode = getResources().getInteger(R.integer.smenu);
        View view = inflater.inflate(R.layout.menu_fragment, null);

        menuList = (RecyclerView) view.findViewById(R.id.menuList);
        // Records the starting orientation so a later configuration change with the same
        // orientation is skipped.
        lastOrientation = getActivity().getResources().getConfiguration().orientation;
        int n = computeSpanCount();
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(n, StaggeredGridLayoutManager.VERTICAL);
        if (spanMode != 1) {
            // Add a divider unless the width-based column mode is used
            ItemDivider divider = new ItemDivider(getActivity());
            menuList.addItemDecoration(divider);
        }
        menuList.setAdapter(createAdapter());
        menuList.setLayoutManager(layoutManager);
        menuList.addOnItemTouchListener(this);
        menuList.addOnScrollListener(scrollListener);
        // Required for the options added in buildMenu to be shown and delivered to
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Matches the item by its title text, then always calls the parent so the parent's own options
     * are handled too.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getTitle().equals(LocalizedStrings.profile)) {
            DialogFragment dialog = new ProfileDialogFragment();

            dialog.show(getFragmentManager(), "");
        } else if (item.getTitle().equals(LocalizedStrings.blocked_list)) {
            new BlockedListFragment().show(getFragmentManager(), "blockedList");
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * checkUpdate runs first and may show a dialog; refreshItems then rebuilds the entries from
     * the current session user, so the market entry tracks that user's flag on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        openScreen("");
        checkUpdate();
        refreshItems();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
