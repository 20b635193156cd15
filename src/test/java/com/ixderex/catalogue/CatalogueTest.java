/*
 * Robolectric tests that walk the catalogue screens from the category grid through brands, models
 * and film types. They check adapter contents, started intents, toasts, dialogs and the static
 * ParmUtil fields that the screens fill in. Each test signs in a named account through TestHost
 * and reaches its screen through the private helpers, which chain home, then brands, then models:
 * each helper taps a cell, takes the screen TestHost.next returns and waits for its adapter. The
 * helpers that tap, search or submit a password idle the main looper afterwards, so the posted
 * work has run before the test asserts.
 */
package com.ixderex.catalogue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderex.TestHost;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.BrandSortModel;
import com.ixderex.util.ConstantData;
import com.ixderex.util.ParmUtil;
import com.ixderex.view.CustomEditTextPassDialog;
import com.ixderex.view.PinyinComparator;
import com.ixderex.view.SideBar;
import com.ixderex.vivancut3pro.BackFilmCuttingActivity;
import com.ixderex.vivancut3pro.BrandImageActivity;
import com.ixderex.vivancut3pro.ClassifyActivity;
import com.ixderex.vivancut3pro.ClassifyModelShowActivity;
import com.ixderex.vivancut3pro.CustomTypeActivity;
import com.ixderex.vivancut3pro.HomeFragment;
import com.ixderex.vivancut3pro.ModelListViewActivity;
import com.ixderex.vivancut3pro.OtherFilmCuttingActivity;
import com.ixderex.vivancut3pro.R;
import com.ixderex.vivancut3pro.TearingFoilCuttingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import androidx.fragment.app.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: categories, brands, models and film types against the vendor stand-in (English, as under Robolectric). */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        // as SplashActivity leaves it; otherwise the Home tab bounces to Splash
        AppStatusManager.getInstance().setAppStatus(1);
        // ParmUtil keeps the category lists and brand data in static fields, which outlive each
        // test's activities. Clearing them makes every test load its catalogue afresh rather than
        // reuse the previous test's data.
        ParmUtil.catNameList.clear();
        ParmUtil.catEnNameList.clear();
        ParmUtil.brandDataInfo = null;
        ParmUtil.phoneBrandDataInfo = null;
    }

    @Test
    public void homeListsFixedAndServerCategoriesAndOpensBrandsOrCustom() throws Exception {
        ClassifyActivity home = home("catalogue_home");
        List<String> shown = new ArrayList<>();
        // Each grid item is a HashMap, and its "ItemImage" entry's toString is the label the test
        // expects to see. The labels are collected in adapter order.
        ListAdapter cells = grid(home, R.id.cat_gridview).getAdapter();
        for (int i = 0; i < cells.getCount(); i++) {
            shown.add(((HashMap<?, ?>) cells.getItem(i)).get("ItemImage").toString());
        }
        // The order matters to the taps below: position 3 is Custom and position 12 is Parts.
        assertEquals(Arrays.asList("Mobile", "Tablet", "Watch", "Custom", "E-cigarette", "Game console", "POS machine", "Audio",
                "Headphone", "Car", "Camera", "Other", "Parts"), shown);
        // The Custom cell opens CustomTypeActivity directly instead of the brand screen.
        tap(grid(home, R.id.cat_gridview), 3);
        assertTrue(TestHost.next(home) instanceof CustomTypeActivity);
        // A fresh home screen is built so the second tap starts from a newly loaded grid.
        home = home("catalogue_home");
        tap(grid(home, R.id.cat_gridview), 12);
        // peekNextStartedActivity leaves the intent queued, so TestHost.next below still finds it.
        Intent started = shadowOf(home).peekNextStartedActivity();
        // The default of true makes this pass only when the extra is present and false. A missing
        // extra would return true and fail.
        assertFalse(started.getBooleanExtra("IS_BACK_MAIN_POSITION", true));
        assertTrue(TestHost.next(home) instanceof BrandImageActivity);
        // The stored category name is the Chinese one, not the English label shown in the grid.
        assertEquals("配件", ParmUtil.catName);
    }

    @Test
    public void homeIgnoresAFailureThatArrivesAfterItsScreenIsGone() throws Exception {
        TestHost.signIn("catalogue_gone", 5);
        ActivityController<ClassifyActivity> screen = Robolectric.buildActivity(ClassifyActivity.class).setup();
        Handler replies = null;
        // The HomeFragment's mHandler is read by reflection before the screen is destroyed, so a
        // reply can still be posted to it afterwards.
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                replies = ReflectionHelpers.getField(f, "mHandler");
            }
        }
        screen.pause().stop().destroy();
        // the category request fails after the user has left
        replies.obtainMessage(1022).sendToTarget();
        // Idling runs the posted message. The assertion then proves the handler shows no network
        // error toast for a screen that is gone.
        idle();
        assertFalse(ShadowToast.showedToast(screen.get().getString(R.string.error_networt)));
    }

    @Test
    public void brandsShowHotHeaderAndLetterIndexOpenModelsAndGoBackHome() throws Exception {
        BrandImageActivity brands = brands("catalogue_brands", 0);
        // Two hot brands appear in the header grid, apart from the lettered list.
        assertEquals(2, grid(brands, R.id.gv_hot_brand).getAdapter().getCount());
        assertEquals(Arrays.asList("Alpha", "Beta"), brandNames(brands));
        SideBar bar = brands.findViewById(R.id.sidrbar);
        // SideBar's row height for its two letters
        float row = Math.min(bar.getHeight() / 2f, 28 * brands.getResources().getDisplayMetrics().scaledDensity);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, row * 1.5f, 0));
        // The SideBar shows the touched letter in the dialog TextView.
        assertEquals("B", ((TextView) brands.findViewById(R.id.dialog)).getText().toString());
        tap(grid(brands, R.id.gv_hot_brand), 0);
        ModelListViewActivity models = TestHost.next(brands);
        // ParmUtil keeps the Chinese brand name, while the model screen's title shows the English
        // one.
        assertEquals("阿尔法", ParmUtil.brandName);
        assertEquals("Alpha", ((TextView) models.findViewById(R.id.tv_show_type)).getText().toString());
        brands = brands("catalogue_brands", 0);
        tapBrand(brands, "Beta");
        assertTrue(TestHost.next(brands) instanceof ModelListViewActivity);
        assertEquals("贝塔", ParmUtil.brandName);
        assertEquals("Beta", ParmUtil.brandEnName);
        brands = brands("catalogue_brands", 0);
        brands.findViewById(R.id.LinearLayout_back).performClick();
        // Back from the brand screen starts the home screen with id 0.
        assertEquals(0, shadowOf(brands).peekNextStartedActivity().getIntExtra("id", -1));
        assertTrue(TestHost.next(brands) instanceof ClassifyActivity);
    }

    @Test
    public void brandOrderKeepsTheServersOrderWithinAnIndexLetter() {
        // sorted as the brand screen sorts its cells; names not starting with a letter index as "#"
        List<BrandSortModel> cells = new ArrayList<>();
        // Each pair is a brand name and the index letter it is given, as the brand screen would
        // assign it.
        for (String[] b : new String[][]{{"Zeta", "Z"}, {"360", "#"}, {"1More", "#"}, {"Alpha", "A"}}) {
            BrandSortModel cell = new BrandSortModel();
            cell.setName(b[0]);
            cell.setSortLetters(b[1]);
            cells.add(cell);
        }
        Collections.sort(cells, new PinyinComparator());
        List<String> names = new ArrayList<>();
        for (BrandSortModel cell : cells) {
            names.add(cell.getName());
        }
        // The letters put A before Z, and both come before "#". Collections.sort is stable, so 360
        // stays ahead of 1More only because PinyinComparator ranks equal letters as equal.
        // Comparing by name would put 1More first, since '1' < '3'.
        assertEquals(Arrays.asList("Alpha", "Zeta", "360", "1More"), names);
    }

    @Test
    public void brandSearchRefusesEmptyOpensBrandByNameOrSearchesModelsOfHotBrands() throws Exception {
        BrandImageActivity brands = brands("catalogue_search", 0);
        // Text made only of spaces counts as empty: the search shows a toast and starts nothing.
        search(brands, "  ");
        assertTrue(ShadowToast.showedToast(brands.getString(R.string.tip_input_empty)));
        assertNull(shadowOf(brands).getNextStartedActivity());
        // Setting a different English brand first shows that the search below replaces it with
        // Beta.
        ParmUtil.brandEnName = "Alpha";
        // A lower-case name still finds the brand Beta and opens its models at once.
        search(brands, "beta");
        assertTrue(TestHost.next(brands) instanceof ModelListViewActivity);
        assertEquals("贝塔", ParmUtil.brandName);
        assertEquals("Beta", ParmUtil.brandEnName);
        BrandImageActivity again = brands("catalogue_search", 0);
        search(again, "zz9");
        // The model search runs asynchronously, so the test waits for the no-result toast instead
        // of checking it right away.
        assertTrue(TestHost.await(() -> ShadowToast.showedToast(again.getString(R.string.search_empty)), 5000));
        assertNull(shadowOf(again).getNextStartedActivity());
        // "a1" is not a brand name, so it is searched as a model among the hot brands. The single
        // row is written as model<brand>.
        search(again, "a1");
        assertTrue(TestHost.await(() -> shadowOf(again).peekNextStartedActivity() != null, 5000));
        ModelListViewActivity models = TestHost.next(again);
        assertEquals(Collections.singletonList("A1<Alpha>"), rows(models));
    }

    @Test
    public void brandSearchWithNothingToSearchEndsWithNoResult() throws Exception {
        // the category request is refused, so no model data is loaded
        ClassifyActivity home = home("catalogue_nodata");
        // The token is replaced after the home grid has loaded, so only requests made from here on
        // carry it.
        new ParmUtil().setToken("stale");
        tap(grid(home, R.id.cat_gridview), 0);
        BrandImageActivity brands = TestHost.next(home);
        // The search starts only after the loading dialog has closed.
        assertTrue(TestHost.await(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
        search(brands, "a1");
        assertTrue(TestHost.await(() -> ShadowToast.showedToast(brands.getString(R.string.search_empty)), 5000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // a category from the server has no hot brands
        BrandImageActivity parts = brands("catalogue_nodata", 12);
        // This clears the earlier search_empty toast, so the next wait cannot pass on the old one.
        ShadowToast.reset();
        search(parts, "a1");
        assertTrue(TestHost.await(() -> ShadowToast.showedToast(parts.getString(R.string.search_empty)), 5000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void brandSearchOfAHotBrandWithAHyphenOpensItsModels() throws Exception {
        // Category 11 is "Other" in the home grid order.
        BrandImageActivity brands = brands("catalogue_hyphen", 11);
        // ConstantData's hot-brand arrays are static. They are saved here and restored in finally
        // so later tests see the original values.
        String[] names = ConstantData.otherHotImageName;
        String[] shown = ConstantData.otherHotShowName;
        try {
            ConstantData.otherHotImageName = new String[]{"DIY", "DIY-1"};
            ConstantData.otherHotShowName = new String[]{"DIY", "DIY-1"};
            search(brands, "d2");
            assertTrue(TestHost.await(() -> shadowOf(brands).peekNextStartedActivity() != null, 5000));
            ModelListViewActivity models = TestHost.next(brands);
            // The row shows that the model was found under the brand whose name holds a hyphen.
            assertEquals(Collections.singletonList("D2<DIY-1>"), rows(models));
            tap(models.findViewById(R.id.listView1), 0);
            ClassifyModelShowActivity films = TestHost.next(models);
            // The film-type screen lists the model found by the search.
            assertEquals(Collections.singletonList("D2"), items(grid(films, R.id.gridview)));
        } finally {
            ConstantData.otherHotImageName = names;
            ConstantData.otherHotShowName = shown;
        }
    }

    @Test
    public void gatedBrandsOpenOnlyWithTheirPassword() throws Exception {
        BrandImageActivity brands = brands("catalogue_pass", 11);
        assertEquals(Arrays.asList("DIY", "DIY-1", "tri-Super"), brandNames(brands));
        tapBrand(brands, "DIY-1");
        // enterPassword submits through negativeButton. A wrong password shows a toast and starts
        // nothing.
        enterPassword("000002");
        assertTrue(ShadowToast.showedToast(brands.getString(R.string.error_incorrect_pass)));
        assertNull(shadowOf(brands).getNextStartedActivity());
        tapBrand(brands, "DIY-1");
        enterPassword("000001");
        assertTrue(TestHost.next(brands) instanceof ModelListViewActivity);
        BrandImageActivity tri = brands("catalogue_pass", 11);
        tapBrand(tri, "tri-Super");
        // This brand's password dialog appears only after a wait, so it is awaited instead of read
        // at once.
        assertTrue(TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof CustomEditTextPassDialog, 5000));
        enterPassword("305040");
        ModelListViewActivity models = TestHost.next(tri);
        // The model list fills asynchronously after the password is accepted.
        assertTrue(TestHost.await(() -> rows(models).equals(Collections.singletonList("TS1")), 5000));
    }

    @Test
    public void serverRefusalsShowTheirErrorAndCloseTheLoadingDialog() throws Exception {
        TestHost.signIn("catalogue_refused", 5);
        // The token is made stale before the home screen is built, so its category request is
        // refused: an error toast shows and the grid gets no adapter.
        new ParmUtil().setToken("stale");
        ClassifyActivity home = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
        assertTrue(TestHost.await(() -> ShadowToast.showedToast(home.getString(R.string.error_long_distance_login)), 10000));
        assertNull(grid(home, R.id.cat_gridview).getAdapter());
        BrandImageActivity brands = brands("catalogue_refused", 12);
        assertTrue(TestHost.await(() -> ShadowToast.showedToast(brands.getString(R.string.error_data_unexit)), 10000));
        // The refusal also closes the loading dialog rather than leaving it up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // a category reply that does not decrypt, while the loading dialog is up
        ClassifyActivity again = home("catalogue_refused");
        tap(grid(again, R.id.cat_gridview), 0);
        BrandImageActivity garbled = TestHost.next(again);
        ((Handler) ReflectionHelpers.getField(garbled, "mHandler")).obtainMessage(1008, "not the vendor's data").sendToTarget();
        assertTrue(TestHost.await(() -> ShadowToast.showedToast(garbled.getString(R.string.error_call_fails)), 10000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void modelsListTheBrandsModelsSearchAndOpenFilmTypes() throws Exception {
        ModelListViewActivity models = models("catalogue_models");
        // Both models of the first hot brand are listed.
        assertEquals(Arrays.asList("A1", "A2"), rows(models));
        search(models, "a2");
        assertTrue(TestHost.await(() -> rows(models).equals(Collections.singletonList("A2")), 5000));
        search(models, "zz");
        // A search with no match empties the list and shows a toast.
        assertTrue(TestHost.await(() -> rows(models).isEmpty(), 5000));
        assertTrue(ShadowToast.showedToast(models.getString(R.string.search_empty)));
        // Searching again after an empty result finds A1, so each search filters the full model
        // list and not the last result.
        search(models, "a1");
        assertTrue(TestHost.await(() -> rows(models).equals(Collections.singletonList("A1")), 5000));
        tap(models.findViewById(R.id.listView1), 0);
        ClassifyModelShowActivity films = TestHost.next(models);
        assertEquals("A1", ((TextView) films.findViewById(R.id.tv_model)).getText().toString());
    }

    @Test
    public void filmTypesShowTabsWithPicturesAndOpenTheirCuttingScreen() throws Exception {
        ModelListViewActivity models = models("catalogue_films");
        tap(models.findViewById(R.id.listView1), 0);
        // The intent is kept so the film-type screen can be rebuilt for each tab below.
        Intent open = shadowOf(models).peekNextStartedActivity();
        ClassifyModelShowActivity films = TestHost.next(models);
        GridView cells = grid(films, R.id.gridview);
        // Tab A is shown first and holds only A1-A.
        assertEquals(Collections.singletonList("A1-A"), items(cells));
        // The picture loads asynchronously; the wait ends once the first cell's image is a
        // BitmapDrawable.
        assertTrue(TestHost.await(() -> cells.getChildCount() > 0
                && ((ImageView) cells.getChildAt(0).findViewById(R.id.ItemImage)).getDrawable() instanceof BitmapDrawable, 10000));
        films.findViewById(R.id.bt_d).performClick();
        idle();
        assertTrue(items(cells).isEmpty());
        // Each row holds a tab button, the film expected under it and the cutting screen that film
        // opens.
        Object[][] tabs = {{R.id.bt_b, "A1-B", BackFilmCuttingActivity.class}, {R.id.bt_c, "A1-C", TearingFoilCuttingActivity.class},
                {R.id.bt_a, "A1-A", OtherFilmCuttingActivity.class}};
        for (Object[] t : tabs) {
            // Tapping a film starts another screen, so each tab gets a fresh film-type screen
            // built from the same intent.
            films = Robolectric.buildActivity(ClassifyModelShowActivity.class, open).setup().get();
            films.findViewById((Integer) t[0]).performClick();
            idle();
            assertEquals(Collections.singletonList(t[1]), items(grid(films, R.id.gridview)));
            tap(grid(films, R.id.gridview), 0);
            assertEquals(t[1], ParmUtil.modelName);
            // The model URL carries the Chinese category, the brand and the model name as query
            // parameters.
            assertTrue(ParmUtil.modelUrl.contains("cut=手机&brand=阿尔法&model=" + t[1] + "&"));
            assertTrue(((Class<?>) t[2]).isInstance(TestHost.next(films)));
        }
        // a model listed twice in the data, with different sort values
        BrandImageActivity tablets = brands("catalogue_films", 1);
        tap(grid(tablets, R.id.gv_hot_brand), 0);
        ModelListViewActivity twice = TestHost.next(tablets);
        // The duplicate appears as a single row.
        assertTrue(TestHost.await(() -> rows(twice).equals(Collections.singletonList("T1")), 5000));
        tap(twice.findViewById(R.id.listView1), 0);
        assertEquals(Collections.singletonList("T1-A"), items(grid(TestHost.next(twice), R.id.gridview)));
    }

    private static ClassifyActivity home(String user) throws Exception {
        TestHost.signIn(user, 5);
        ClassifyActivity home = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
        // The test waits up to 10 s for the category reply to give the grid an adapter.
        assertTrue(TestHost.await(() -> grid(home, R.id.cat_gridview).getAdapter() != null, 10000));
        return home;
    }

    private static BrandImageActivity brands(String user, int category) throws Exception {
        ClassifyActivity home = home(user);
        tap(grid(home, R.id.cat_gridview), category);
        BrandImageActivity brands = TestHost.next(home);
        // The result of this wait is not asserted, so tests whose brand request fails can still
        // use the screen once its loading dialog closes.
        TestHost.await(() -> grid(brands, R.id.grid_brand).getAdapter() != null || !ShadowDialog.getLatestDialog().isShowing(), 10000);
        return brands;
    }

    private static ModelListViewActivity models(String user) throws Exception {
        BrandImageActivity brands = brands(user, 0);
        tap(grid(brands, R.id.gv_hot_brand), 0);
        ModelListViewActivity models = TestHost.next(brands);
        // The helper returns only after the first hot brand's models have filled the list.
        assertTrue(TestHost.await(() -> !rows(models).isEmpty(), 5000));
        return models;
    }

    private static void idle() {
        // This runs every task queued on the main looper, including handler messages posted by
        // taps.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GridView grid(Activity a, int id) {
        return a.findViewById(id);
    }

    private static void tap(AdapterView<?> view, int position) {
        // The click goes through with no view and with the position as the id. Idling afterwards
        // lets the started intent and any toast appear.
        view.performItemClick(null, position, position);
        idle();
    }

    private static void search(Activity a, String text) {
        ((EditText) a.findViewById(R.id.search_text)).setText(text);
        a.findViewById(R.id.bt_search).performClick();
        idle();
    }

    private static List<String> brandNames(BrandImageActivity brands) {
        List<String> names = new ArrayList<>();
        for (Object o : items(grid(brands, R.id.grid_brand))) {
            // Items that are not BrandSortModel, such as the hot-brand header cells, are skipped.
            if (o instanceof BrandSortModel) {
                names.add(((BrandSortModel) o).getName());
            }
        }
        return names;
    }

    // taps the brand's cell where the grid shows it, below the full-width hot-brand header
    private static void tapBrand(BrandImageActivity brands, String name) {
        // The index i is the adapter position and counts the header items, so tapping i hits the
        // brand's own cell.
        List<Object> cells = items(grid(brands, R.id.grid_brand));
        for (int i = 0; i < cells.size(); i++) {
            if (cells.get(i) instanceof BrandSortModel && ((BrandSortModel) cells.get(i)).getName().equals(name)) {
                tap(grid(brands, R.id.grid_brand), i);
                return;
            }
        }
        throw new AssertionError("no brand " + name);
    }

    private static List<Object> items(AdapterView<?> view) {
        List<Object> r = new ArrayList<>();
        ListAdapter a = (ListAdapter) view.getAdapter();
        // A null adapter yields an empty list, so a list that has not loaded reads as having no
        // rows.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            r.add(a.getItem(i));
        }
        return r;
    }

    private static List<Object> rows(ModelListViewActivity models) {
        return items(models.findViewById(R.id.listView1));
    }

    private static void enterPassword(String pass) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edittext)).setText(pass);
        // In this dialog the negativeButton is the one that submits the entered password.
        d.findViewById(R.id.negativeButton).performClick();
        idle();
    }
}
