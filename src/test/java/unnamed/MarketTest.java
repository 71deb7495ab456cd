package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.NetworkErrorException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.android.AppDriver;
import org.apache.android.registration.CurrentApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Issue 11: the market, app downloads, the update dialog and market deep links. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    private static final String NETWORK_ERROR = "Network error, try again";
    private AppDriver d;

    @Test
    public void marketShowsOneTabPerCategoryWithItsAppsAndOpensAnApp() throws Exception {
        openMarket();
        assertFalse("a spinner stays\n" + d.screen(), d.screen().contains("ProgressBar"));
        assertEquals(List.of("Space Race", "Word Grid", "Chess Clock", "Solitaire", "Sudoku"), names(page()));
        tap("Tools");
        show(1500);
        assertEquals(List.of("Torch"), names(page()));
        assertEquals(LocalizedStrings.not_installed, ((TextView) page().findViewById(R.id.isInstalledText)).getText());
        tap("Games");
        show(1500);
        RecyclerView cards = page().findViewById(R.id.cardList);
        assertEquals("two columns", cards.getChildAt(0).getTop(), cards.getChildAt(1).getTop());
        assertTrue("the last card starts below the screen", cards.getChildAt(4).getTop() >= cards.getHeight());
        d.drag(cards, 0, -1000);
        tap("Sudoku");
        assertTrue(d.screen(), d.runUntil(() -> d.shows("Nine by nine numbers"), 10_000));
    }

    @Test
    public void appDetailDownloadsTheApkAndOpensTheStore() throws Exception {
        openMarket();
        int direct = d.backend.count("download:501:1");
        int store = d.backend.count("download:501:2");
        openDetail("Space Race");
        assertTrue(d.shows("A small arcade racer with twelve tracks."));
        assertEquals(String.valueOf(120 + d.backend.count("download:501")),
                ((TextView) d.find(R.id.download_count)).getText().toString());
        assertTrue(d.runUntil(() -> ((ImageView) d.find(R.id.logo_img)).getDrawable() != null, 10_000));

        tap(LocalizedStrings.download);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("not on shared storage", d.app.getFilesDir(), apk.getParentFile());
        assertTrue(new String(Files.readAllBytes(apk.toPath())).startsWith("stand-in file /files/app-501.apk"));
        awaitCount("download:501:1", direct + 1);

        d.controller.pause().resume();   // back from the installer: the page is read anew
        assertTrue(d.runUntil(() -> d.shows(String.valueOf(120 + d.backend.count("download:501"))), 10_000));
        tap(LocalizedStrings.install_direct);
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("market://details?id=org.example.spacerace"), page.getData());
        awaitCount("download:501:2", store + 1);
    }

    /** No store app: the store button counts a direct download and hands the APK to the device's installer. */
    @Test
    public void withoutAStoreTheAppIsDownloadedAndCountsAsDirect() throws Exception {
        openMarket();
        openDetail("Space Race");
        int direct = d.backend.count("download:501:1");
        ComponentName installer = new ComponentName("com.android.packageinstaller",
                "com.android.packageinstaller.InstallStart");   // not Google's package name
        IntentFilter apk = new IntentFilter(Intent.ACTION_VIEW);
        apk.addCategory(Intent.CATEGORY_DEFAULT);
        apk.addDataScheme("file");
        apk.addDataType("application/vnd.android.package-archive");
        shadowOf(d.app.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(d.app.getPackageManager()).addIntentFilterForActivity(installer, apk);
        shadowOf(d.app).checkActivities(true);   // nothing handles the store link
        d.find(R.id.start_app).performClick();
        assertEquals(installer, nextStarted().resolveActivity(d.app.getPackageManager()));
        awaitCount("download:501:1", direct + 1);
    }

    /** Failed answers: the spinners end with an error and the screen still turns. */
    @Test
    public void failedMarketAnswersEndTheSpinners() throws Exception {
        d = new AppDriver();
        d.signIn("1990", "Tester");
        d.backend.unavailable.add("GetMarketCategory");
        tap(LocalizedStrings.market);
        assertTrue(d.runUntil(() -> d.shows(NETWORK_ERROR), 10_000));
        assertFalse("a spinner stays\n" + d.screen(), d.screen().contains("ProgressBar"));
        rotate("+land");
        d.activity().onBackPressed();
        d.backend.unavailable.remove("GetMarketCategory");
        d.backend.unavailable.add("GetMarketAppsByCategory");
        tap(LocalizedStrings.market);
        assertTrue("a spinner stays\n" + d.screen(), d.runUntil(() -> d.shows("Tools") && d.shows(NETWORK_ERROR)
                && !d.screen().contains("ProgressBar"), 10_000));
    }

    /** PackageChecker: an installed app reads "installed" in the grid and offers to open it instead of installing. */
    @Test
    public void anInstalledAppIsOpenedInsteadOfInstalled() throws Exception {
        ComponentName main = new ComponentName("org.example.spacerace", "org.example.spacerace.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
        openMarket();
        assertTrue(new PackageChecker(d.app).isPackageInstalled("org.example.spacerace"));
        assertFalse(new PackageChecker(d.app).isPackageInstalled(""));
        TextView first = (TextView) page().findViewById(R.id.isInstalledText);
        assertEquals(LocalizedStrings.installed, first.getText());
        assertEquals(d.app.getColor(R.color.primary_color_green_dark), first.getCurrentTextColor());
        openDetail("Space Race");
        assertEquals(LocalizedStrings.installed, ((TextView) d.find(R.id.start_app)).getText());
        assertNull(d.find(R.id.download_app));
        tap(LocalizedStrings.installed);
        assertEquals(main, nextStarted().getComponent());
    }

    /** Columns: a 160dp column per card, at most 7, counted anew for every page when the screen turns. */
    @Test
    public void theGridHasAColumnPer160dpOfWidthUpToSeven() throws Exception {
        RuntimeEnvironment.setQualifiers("w600dp-h1000dp");
        openMarket();
        assertEquals(3, columns());
        rotate("w1000dp-h600dp");
        assertEquals(6, columns());
        RuntimeEnvironment.setQualifiers("w1300dp-h1400dp");
        ((CategoryPagerAdapter) ((ViewPager) d.find(R.id.pager)).getAdapter()).refreshColumns();
        assertEquals(7, columns());
    }

    @Test
    public void fileDownloaderSavesTheServedBytesOrFailsOnAnErrorStatus() throws Exception {
        d = new AppDriver();
        File out = new File(d.app.getCacheDir(), "app.apk");
        List<Integer> progress = new ArrayList<>();
        FileDownloader.download(d.backend.baseUrl() + "/files/app-502.apk", out.getPath(), progress::add);
        assertEquals(8192, out.length());
        assertEquals(100, (int) progress.get(progress.size() - 1));
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.toString(), progress.get(i) > progress.get(i - 1));
        }
        File missing = new File(d.app.getCacheDir(), "missing.apk");
        try {
            FileDownloader.download(d.backend.baseUrl() + "/nothing-here", missing.getPath(), null);
            throw new AssertionError("a 404 was taken for a file");
        } catch (NetworkErrorException expected) {
            assertFalse(missing.exists());
        }
    }

    @Test
    public void theUpdateDialogOpensTheUpdatePageOrInstallsTheNewApk() throws Exception {
        showUpdateDialog();
        d.tap(d.find(R.id.btn_update));
        assertEquals(Uri.parse(d.backend.baseUrl() + "/files/update.html"), nextStarted().getData());

        Signature signature = new Signature("0a0b0c");
        String own = d.app.getPackageName();
        shadowOf(d.app.getPackageManager()).getInternalMutablePackageInfo(own).signatures = new Signature[] {signature};
        d.find(R.id.btn_download).performClick();   // no looper step: the result must wait for the archive info
        File apk = awaitApk();
        PackageInfo archive = new PackageInfo();
        archive.packageName = own;
        archive.signatures = new Signature[] {signature};
        shadowOf(d.app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(d.activity().isFinishing());
    }

    /** No browser: the update page falls back to the direct APK, which is dropped unless signed like this app. */
    @Test
    public void anUpdateNotSignedLikeThisAppIsDeletedAndExitLeaves() throws Exception {
        showUpdateDialog();
        shadowOf(d.app).checkActivities(true);
        d.find(R.id.btn_update).performClick();   // no looper step: the download is still running
        assertEquals(View.VISIBLE, d.find(R.id.install_direct_progress).getVisibility());
        assertNull(d.find(R.id.btn_download));
        File apk = awaitApk();
        assertTrue(d.runUntil(() -> d.find(R.id.install_direct_progress) == null, 10_000));
        assertFalse(apk.exists());
        assertNull(shadowOf(d.app).getNextStartedActivity());
        assertFalse(d.activity().isFinishing());
        tap(LocalizedStrings.exit);
        assertTrue(d.activity().isFinishing());
    }

    @Test
    public void aMarketLinkOpensTheAppOrTheCategories() throws Exception {
        d = new AppDriver();
        d.signIn("1990", "Tester");
        String host = d.app.getString(R.string.host);
        d.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + host + "/502")));
        assertTrue(d.runUntil(() -> d.shows("Find the hidden words"), 10_000));
        assertTrue(d.shows(LocalizedStrings.download));
        assertFalse(d.shows(LocalizedStrings.install_direct));   // no store link
        d.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://elsewhere.example/501")));
        d.runFor(1000);
        assertTrue(d.shows("Find the hidden words"));
        d.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + host + "/")));
        assertTrue(d.runUntil(() -> d.shows("Word Grid") && d.shows("Tools"), 10_000));
    }

    private void openMarket() throws Exception {
        d = new AppDriver();
        d.signIn("1990", "Tester");
        tap(LocalizedStrings.market);
        assertTrue(d.screen(), d.runUntil(() -> d.shows("Space Race"), 10_000));
        show(500);
    }

    private void openDetail(String title) {
        tap(title);
        assertTrue(d.screen(), d.runUntil(() -> d.find(R.id.detail_text) != null && d.find(R.id.load_progress) == null,
                10_000));
        assertEquals(d.find(R.id.collapsing_toolbar), d.findText(title).getParent());
    }

    private void showUpdateDialog() throws Exception {
        d = new AppDriver();
        d.signIn("1990", "Tester");
        assertFalse(d.shows(LocalizedStrings.new_version_available));   // the backend sent "0"
        UserSession.getInstance().getUser().newVersionAvailable = "1";   // as LoginUser would bring it
        d.controller.pause().resume();
        assertTrue(d.screen(), d.runUntil(() -> d.shows(LocalizedStrings.new_version_available), 5_000));
        d.runFor(200);   // laid out
    }

    /** A user taps what has come to rest on screen: scrolls end only while the display draws (see show). */
    private void tap(String text) {
        show(200);
        d.tap(text);
    }

    /** Draws the window while the looper runs, as the display does: ViewPager and ScrollView scroll while drawn. */
    private void show(long millis) {
        View window = d.activity().getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            d.step();
            window.draw(canvas);
        }
    }

    /** The pager page now on screen. */
    private View page() {
        ViewPager pager = (ViewPager) d.find(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page on screen");
    }

    private static List<String> names(View page) {
        RecyclerView list = page.findViewById(R.id.cardList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private int columns() {
        ViewPager pager = (ViewPager) d.find(R.id.pager);
        int columns = ((GridLayoutManager) ((RecyclerView) page().findViewById(R.id.cardList)).getLayoutManager())
                .getSpanCount();
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.cardList);
            assertEquals(columns, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        }
        return columns;
    }

    private void rotate(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        d.controller.configurationChange(d.app.getResources().getConfiguration());
        d.step();
    }

    private void awaitCount(String counter, int expected) {
        d.runUntil(() -> d.backend.count(counter) == expected, 5_000);
        assertEquals(counter, expected, d.backend.count(counter));
    }

    private Intent nextStarted() {
        Intent[] started = new Intent[1];
        d.runUntil(() -> (started[0] = shadowOf(d.app).getNextStartedActivity()) != null, 10_000);
        assertNotNull("nothing was started\n" + d.screen(), started[0]);
        return started[0];
    }

    /** Waits, without running the looper, until a downloaded APK lies in the storage folder. */
    private File awaitApk() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            File[] apks = storage().listFiles((dir, name) -> name.endsWith(".apk"));
            if (apks != null && apks.length > 0) {
                return apks[0];
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no APK was downloaded");
    }

    private static File storage() {
        return new File(Environment.getExternalStorageDirectory(), CurrentApplication.storageFolder);
    }
}
