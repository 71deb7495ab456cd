/*
 * Shows the market categories as swipeable tabs. onCreateView requests the category list. On
 * success, populateCategories builds a CategoryPagerAdapter over the list and links the TabLayout
 * to the ViewPager; on failure, only the spinner is hidden and an error is shown. After an
 * orientation change, the pager's grids get a new column count instead of being rebuilt.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CategoryFragment extends BaseFragment {
    CategoryPagerAdapter pagerAdapter;
    ViewPager viewPager;
    View rootView;
    private int orientation;

    /**
     * Called from the request callback, so rootView must already have been set by onCreateView.
     */
    void populateCategories(MarketCategoriesResponse categoriesResponse) {

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        pagerAdapter = new CategoryPagerAdapter(getActivity().getLayoutInflater(), categoriesResponse.getCategories(), getActivity());

        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab for each adapter page, titled by getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // shows the page of the chosen tab
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The spinner is hidden only once the pages are in place.
        rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    @Override
    public boolean shouldHandleBack() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            // The categories may not have arrived yet, and then there is nothing to resize.
            if (viewPager == null) {
                return;
            }

            CategoryPagerAdapter pagerAdapter = (CategoryPagerAdapter) viewPager.getAdapter();
            // Only the span count changes. The pages and their loaded data are kept.
            pagerAdapter.refreshColumns();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_market, null);

        orientation = getActivity().getResources().getConfiguration().orientation;
        // The request runs every time the view is created, so a recreated view fetches the list
        // again.
        ApiClient.newRequest("GetMarketCategory")
                .sendTyped(new ApiClient.TypedResultListener<MarketCategoriesResponse>() {
                    @Override
                    public void onSuccess(MarketCategoriesResponse result) {
                        populateCategories(result);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                        Snackbar.make(rootView, "Network error, try again", Snackbar.LENGTH_LONG).show();
                    }
                });

        return rootView;
    }
}
