/*
 * Base for the app's fragments, built on DialogFragment. It forwards title, badge, friend-list and
 * show requests to the host only when that host is the org.apache FragmentActivity, and does
 * nothing otherwise. Every resume asks the host to show this fragment. The options menu is rebuilt
 * with a single settings entry, and selecting that entry opens TtsSettingsDialog. A Handler
 * created in onCreate backs postToHandler.
 */
package unnamed;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import org.apache.android.FragmentActivity;

public class BaseFragment extends DialogFragment implements Updatable{

    /**
     * Null until onCreate, so postToHandler silently drops runnables posted before that.
     */
    private Handler handler;
    private boolean firstTime = true;
    protected Menu menu;

    private void refresh(){
        Activity host = getActivity();
        if (host instanceof FragmentActivity) {
            ((FragmentActivity)host).showFragment(this);
        }
    }

    @Override
    public void update(){
        // Refreshes the host's messages badge and then its friend list.
        updateMessagesBadge();
        loadFriends();
        loadFriends();
    }

    public void openPage(UserProfile profile) {
        Activity host = getActivity();
        if (host instanceof FragmentActivity) {
            ((FragmentActivity)host).setUserTitle(profile);
        }
    }

    public void openScreen(String s) {
        Activity host = getActivity();
        if (host instanceof FragmentActivity) {
            ((FragmentActivity)host).setTitleText(s);
        }
    }

    protected void postToHandler(Runnable runnable) {
        if (handler != null)
            handler.post(runnable);
    }

    /**
     * Returns true on the first call for this instance only, and false on every later call.
     */
    public boolean consumeFirstTime() {
        boolean first = firstTime;
        firstTime = false;
        return first;
    }

    public boolean shouldHandleBack(){
        return false;
    }

    public void onPageReady() {
    }



    /**
     * Uses the activity's fragment manager, not this fragment's getFragmentManager, which the
     * settings dialog uses.
     */
    public FragmentManager fragmentManager(){
        return getActivity().getFragmentManager();
    }

    /**
     * Needs the menu stored by onCreateOptionsMenu. It clears the menu and adds one item with no
     * id, titled by LocalizedStrings.settings.
     */
    protected void buildMenu() {
        menu.clear();
        menu.add(LocalizedStrings.settings);
    }

    public Context getContext(){
        return this.getActivity();
    }
    public void updateMessagesBadge() {
        Activity host = getActivity();
        if (host instanceof FragmentActivity) {
            ((FragmentActivity)host).updateMessagesBadge();
        }
    }
    public void loadFriends() {
        Activity host = getActivity();
        if (host instanceof FragmentActivity) {
            ((FragmentActivity)host).loadFriends();
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("Viktor", "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        buildMenu();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are matched by title text because buildMenu gives the settings item no id; super
        // is called for every item.
        if (item.getTitle().equals(LocalizedStrings.settings)) {
            TtsSettingsDialog settings = new TtsSettingsDialog();
            settings.show(getFragmentManager(), "SettingsDialog");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume asks the host to show this fragment, before the debug log line.
        refresh();
        Log.d("Viktor", "On resume " + getClass().getName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
