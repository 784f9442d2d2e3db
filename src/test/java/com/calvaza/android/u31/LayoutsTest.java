/*
 * Checks that layout resources hold the views looked up in them, each with an acceptable type. The
 * static block fills LOOKUPS with one entry per layout through put, which joins one or more groups
 * of alternating id and class entries into one flat array. ROUTE_POPUP and SIGHT_INFO are groups
 * reused by several layouts. The single test inflates every layout in map order with a themed
 * inflater, finds each id in the inflated tree, and asserts that the view is present and an
 * instance of its class. Because LOOKUPS is a LinkedHashMap, layouts are checked, and the first
 * failure is reported, in the order the static block adds them.
 */
package com.calvaza.android.u31;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.skobbler.ngx.map.SKMapViewHolder;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every layout the code uses inflates, and holds each id the code looks up in it, of the type the
 * code casts it to (View where it doesn't cast).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {

    /** layout -> {id, class, id, class, ...} */
    private static final Map<Integer, Object[]> LOOKUPS = new LinkedHashMap<>();

    /**
     * Sixteen id/class pairs (32 entries) shared by the three map layouts city_osm_map_panel,
     * discovery_walk_map_layout and tour_walk_map_layout, where put appends them after each
     * layout's own pairs. Static initializers run in textual order, so this field and SIGHT_INFO
     * must stay above the static block. If they were declared below it, they would still be null
     * when put reads g.length, and class initialization would fail with a NullPointerException.
     */
    private static final Object[] ROUTE_POPUP = {
            R.id.routePopup, View.class, R.id.popupLayout, RelativeLayout.class, R.id.mode, LinearLayout.class,
            R.id.walksRadioButton, RadioButton.class, R.id.carRadioButton, RadioButton.class,
            R.id.bicycleRadioButton, RadioButton.class, R.id.sightNameTextView, TextView.class,
            R.id.sightDistanceTextView, TextView.class, R.id.sightImageView, ImageView.class,
            R.id.routeInfoContainer, View.class, R.id.getRouteButtonContainer, View.class,
            R.id.getRouteImageView, View.class, R.id.walksRadioButtonContainer, View.class,
            R.id.carRadioButtonContainer, View.class, R.id.bicycleRadioButtonContainer, View.class,
            R.id.crossButton, View.class};

    /**
     * Used alone as the whole lookup list of both custom_loc_info and sight_info, so both layouts
     * must hold all eleven ids with these types. A change needed by only one of the two layouts
     * means giving the other its own array.
     */
    private static final Object[] SIGHT_INFO = {
            R.id.tvSightName, TextView.class, R.id.tvSightDescription, TextView.class,
            R.id.tvSightCategory, TextView.class, R.id.sight_distance, TextView.class, R.id.tvindex, TextView.class,
            R.id.iv_options, ImageView.class, R.id.map_hint, View.class, R.id.mapUpperLayout, View.class,
            R.id.ivback, View.class, R.id.map_surface_holder, SKMapViewHolder.class, R.id.view_pager, ViewPager.class};

    /**
     * Joins the groups in argument order: the first loop sums their lengths, and the second copies
     * each group at the running offset i. For tour_walk_map_layout, its 8 own pairs (16 entries)
     * plus ROUTE_POPUP's 32 entries give one 48-entry array, with the popup pairs starting at
     * index 16. A fresh array is made every time, so SIGHT_INFO, stored for two layouts, becomes
     * two separate arrays. With no groups, or only empty ones, the entry is an empty array. A
     * later put for the same layout replaces its array but keeps the layout's first place in
     * iteration order.
     */
    private static void put(int layout, Object[]... groups) {
        int n = 0;
        for (Object[] g : groups) n += g.length;
        Object[] all = new Object[n];
        int i = 0;
        for (Object[] g : groups) {
            System.arraycopy(g, 0, all, i, g.length);
            i += g.length;
        }
        LOOKUPS.put(layout, all);
    }

    /**
     * Returns the varargs array itself, so the arguments must alternate an Integer id and a Class.
     * The test reads them in pairs: an odd count would index past the array end, and a swapped
     * pair would fail its cast. Calling of() with no arguments gives an empty array.
     */
    private static Object[] of(Object... pairs) {
        return pairs;
    }

    static {
        // Each entry names one layout and every id the test must find in it. Ids such as
        // R.id.cancel or R.id.needle may recur across layouts, because each layout is inflated and
        // searched on its own.
        put(R.layout.header, of(R.id.topTabsContainer, View.class, R.id.headerText, TextView.class));
        put(R.layout.tab_bar, of(R.id.tab_main_container, View.class, R.id.adsView, AdView.class,
                R.id.mainMenuContainer, LinearLayout.class, R.id.cityMapContainer, LinearLayout.class,
                R.id.upgradeContainer, LinearLayout.class, R.id.sightContainer, LinearLayout.class,
                R.id.moreContainer, LinearLayout.class, R.id.mainmenuTextView, TextView.class,
                R.id.cityMapTextView, TextView.class, R.id.upgradeTextView, TextView.class,
                R.id.sightTextView, TextView.class, R.id.moreTextView, TextView.class,
                R.id.mainMenuImageButton, ImageButton.class, R.id.cityMapImageButton, ImageButton.class,
                R.id.upgradeImageButton, ImageButton.class, R.id.sightImageButton, ImageButton.class,
                R.id.moreImageButton, ImageButton.class));
        put(R.layout.account_sync_fragment, of(R.id.submitButton, Button.class, R.id.submitButtonContainer, View.class,
                R.id.no_data_view, View.class, R.id.header_view, View.class, R.id.share_header_title, TextView.class,
                R.id.backToAccount, TextView.class, R.id.recycler_view, RecyclerView.class));
        put(R.layout.city_list_row, of(R.id.mainContainer, RelativeLayout.class, R.id.checkedView, ImageView.class,
                R.id.locationName, TextView.class, R.id.size, TextView.class));
        put(R.layout.activity_signin, of(R.id.etUsername, EditText.class, R.id.etPassword, EditText.class,
                R.id.etforgotpassword, TextView.class, R.id.alReadyRegister, TextView.class,
                R.id.tvRegisterNow, TextView.class, R.id.login_root_container, LinearLayout.class,
                R.id.btnsignin, Button.class, R.id.lldoregister, LinearLayout.class, R.id.ivBack, ImageView.class));
        put(R.layout.activity_register, of(R.id.etUsername, EditText.class, R.id.etEmail, EditText.class,
                R.id.etPassword, EditText.class, R.id.etRePassword, EditText.class, R.id.lldosignin, LinearLayout.class,
                R.id.ivBack, ImageView.class, R.id.tvterms, TextView.class, R.id.alReadyRegister, TextView.class,
                R.id.tvSignin, TextView.class, R.id.btnregister, Button.class));
        put(R.layout.app_screen_introduction, of(R.id.cityImage, ImageView.class, R.id.cityName, TextView.class,
                R.id.cityLocation, TextView.class));
        put(R.layout.app_screen_splash, of(R.id.loadingProgress, ProgressBar.class));
        // ViewGroup only demands some container, so any layout class in the file passes here,
        // while a plain View would fail.
        put(R.layout.attractions_search, of(R.id.attractionsRootContainer, LinearLayout.class,
                R.id.footerContainer, LinearLayout.class, R.id.attractions_fragment_container, ViewGroup.class));
        put(R.layout.attractions_search_page, of(R.id.attractionListView, ListView.class, R.id.tvsearch, EditText.class,
                R.id.tvsort, ImageView.class));
        put(R.layout.attractions_search_sight_row, of(R.id.attractionName, TextView.class,
                R.id.sightCategory, TextView.class, R.id.count, TextView.class, R.id.standardtourimage, ImageView.class,
                R.id.must_seee_image, ImageView.class, R.id.distancefromCurrentLocation, TextView.class,
                R.id.sightVisitedImageView, ImageView.class));
        put(R.layout.search_list_item, of(R.id.text1, TextView.class, R.id.top_scroll_icon, ImageView.class));
        // The map panel's own pairs are followed by the ROUTE_POPUP group, so the popup's ids must
        // also be found in the tree inflated from this layout.
        put(R.layout.city_osm_map_panel, of(R.id.cityMapContainer, LinearLayout.class,
                R.id.footerContainer, LinearLayout.class, R.id.needle, View.class,
                R.id.map_surface_holder, SKMapViewHolder.class, R.id.tb_tour_round, View.class,
                R.id.addPoiButt, View.class, R.id.showPoiButt, View.class, R.id.managePoiButt, View.class,
                R.id.searchPoiButt, View.class, R.id.busStationPoiButt, View.class, R.id.clearPoiButt, View.class,
                R.id.restaurantPoiButt, View.class, R.id.conveniencePoiButt, View.class, R.id.hotelPoiButt, View.class,
                R.id.recreationPoiButt, View.class, R.id.historicalPoiButt, View.class,
                R.id.hospitalPoiButt, View.class, R.id.publicPoiButt, View.class, R.id.taxiPoiButt, View.class,
                R.id.universityPoiButt, View.class, R.id.ivOPtions, View.class, R.id.poisContainerUpgrade, View.class,
                R.id.helpButt, View.class, R.id.myLocationButt, View.class, R.id.cameraButt, View.class,
                R.id.searchPoiListView, ListView.class, R.id.searchEditText, SearchView.class,
                R.id.cancelSearchButt, Button.class, R.id.poisContainer, View.class,
                R.id.searchBoxContainer, View.class, R.id.navigationVoiceButt, Button.class), ROUTE_POPUP);
        put(R.layout.dialog_find_me, of(R.id.find_me_button, Button.class, R.id.track_me_button, Button.class,
                R.id.cancel_dialog_button, Button.class));
        put(R.layout.dialog_save_location, of(R.id.cancel, View.class, R.id.locateme, View.class));
        put(R.layout.dialog_city_sights_categories, of(R.id.show_all_sights, View.class,
                R.id.show_saved_sights, View.class, R.id.show_bookmarked_sights, View.class,
                R.id.show_photo_sights, View.class, R.id.show_stamped_sights, View.class,
                R.id.show_msee_sights, View.class, R.id.cancel, View.class));
        put(R.layout.dialog_track_name, of(R.id.saveDailogButton, View.class, R.id.trackNameEditText, EditText.class));
        put(R.layout.dialog_save_track, of(R.id.yes_dialog_button, Button.class, R.id.no_dialog_button, Button.class));
        put(R.layout.dialog_delete_track, of(R.id.yes_dialog_button, Button.class, R.id.no_dialog_button, Button.class));
        put(R.layout.dialog_sort_sights, of(R.id.showMustSeesButton, TextView.class,
                R.id.sortByAttractionNameButton, View.class, R.id.sortByCategoryName, View.class,
                R.id.cancel_dialog, View.class, R.id.sortByDistance, View.class));
        put(R.layout.dialog_top_slider_msg, of(R.id.tvtitle, TextView.class, R.id.btnok, Button.class));
        put(R.layout.dialog_user_forgot_password, of(R.id.etmessage, EditText.class, R.id.tvtitle, TextView.class,
                R.id.btnok, Button.class));
        put(R.layout.dialog_choose_language, of(R.id.cancel_dialog, View.class, R.id.english_language, View.class,
                R.id.german_language, View.class, R.id.german_language_seprator, View.class,
                R.id.french_language, View.class, R.id.french_language_separator, View.class,
                R.id.spanish_language, View.class, R.id.spanish_language_separator, View.class,
                R.id.russian_language, View.class, R.id.russian_language_separator, View.class));
        put(R.layout.tour_actions_menu, of(R.id.getDirections, LinearLayout.class, R.id.markAsWalkedButt, ImageView.class,
                R.id.leaveeCommentButt, ImageView.class, R.id.likeButt, ImageView.class,
                R.id.markedAsWalkedContainer, View.class, R.id.leaveCommentContainer, View.class,
                R.id.likeButtContainer, View.class, R.id.editButtContainer, View.class,
                R.id.deleteButtContainer, View.class, R.id.increaseTextContainer, View.class,
                R.id.increaseTextTxt, TextView.class, R.id.increaseTextImg, ImageView.class));
        put(R.layout.sight_actions_menu, of(R.id.stampThisSightButt, TableRow.class, R.id.addPhotoButt, TableRow.class,
                R.id.translateButt, TableRow.class, R.id.bookmarkSightButt, TableRow.class,
                R.id.imgStamp, ImageView.class, R.id.imgBookmark, ImageView.class,
                R.id.increaseTextContainer, View.class, R.id.increaseTextTxt, TextView.class,
                R.id.increaseTextImg, ImageView.class, R.id.getDirections, View.class));
        // Here increaseTextContainer must be a TableRow, while sight_actions_menu only needs a
        // View under the same id: the expected type is kept per layout, not per id.
        put(R.layout.custom_loc_actions_menu, of(R.id.stampThisSightButt, TableRow.class, R.id.editButt, TableRow.class,
                R.id.deleteButt, TableRow.class, R.id.bookmarkSightButt, TableRow.class,
                R.id.imgStamp, ImageView.class, R.id.imgBookmark, ImageView.class,
                R.id.increaseTextContainer, TableRow.class, R.id.increaseTextTxt, TextView.class,
                R.id.increaseTextImg, ImageView.class, R.id.getDirections, View.class, R.id.addPhotoButt, View.class));
        put(R.layout.custom_tour_view_walk_route, of(R.id.mapViewHolder, SKMapViewHolder.class,
                R.id.routeDetailsTextView, TextView.class, R.id.needle, View.class));
        put(R.layout.custom_tour_bubble, of(R.id.distance, TextView.class, R.id.name, TextView.class,
                R.id.category, TextView.class, R.id.checkbox, CheckBox.class));
        put(R.layout.custom_loc_manage_screen, of(R.id.editPoiRootContainer, LinearLayout.class,
                R.id.footerContainer, LinearLayout.class, R.id.saveLocBackButtonContainer, View.class,
                R.id.saveLocBackButton, View.class, R.id.editButt, Button.class, R.id.doneButt, Button.class,
                R.id.editableTourListView, ListView.class));
        put(R.layout.custom_loc_manage_list_item, of(R.id.ivimage, ImageView.class, R.id.tvdist, TextView.class,
                R.id.customLocationName, TextView.class, R.id.locationAdaptertextPosition, TextView.class,
                R.id.locationDeleteButton, Button.class, R.id.deleteContainer, View.class,
                R.id.VisitedSightView, ImageView.class));
        put(R.layout.custom_loc_edit_screen, of(R.id.cancelButton, View.class, R.id.saveButton, View.class,
                R.id.cameraButton, View.class, R.id.locationNameEditTextBox, TextView.class,
                R.id.locationDescriptionEditTextBox, TextView.class, R.id.headerText, TextView.class,
                R.id.photoImageView, ImageView.class));
        put(R.layout.custom_tour_help, of(R.id.textView15, TextView.class, R.id.textView11, TextView.class,
                R.id.textView5, TextView.class, R.id.closeButton, View.class));
        put(R.layout.tour_info, of(R.id.iv_options, ImageView.class, R.id.ivback, View.class,
                R.id.mapUpperLayout, View.class, R.id.tvtour_name, TextView.class, R.id.tvtour_duration, TextView.class,
                R.id.map_surface_holder, SKMapViewHolder.class, R.id.articleDescListView, ListView.class));
        put(R.layout.tour_info_container, of(R.id.tourDescription, TextView.class));
        put(R.layout.tour_sight_list_row, of(R.id.ivbullet1, View.class, R.id.ivbullet2, View.class,
                R.id.ivbullet3, View.class, R.id.tvSightName, TextView.class, R.id.sightIndex, TextView.class,
                R.id.standardtourimage, ImageView.class, R.id.must_seee_image, ImageView.class,
                R.id.sightVisitedImageView, ImageView.class, R.id.tvDistance, TextView.class));
        put(R.layout.discovery_walk_info, of(R.id.iv_options, ImageView.class, R.id.ivback, View.class,
                R.id.mapUpperLayout, View.class, R.id.dsc_info, TextView.class, R.id.dsc_name, TextView.class,
                R.id.map_hint, TextView.class, R.id.tvindex, TextView.class,
                R.id.map_surface_holder, SKMapViewHolder.class, R.id.view_pager, ViewPager.class));
        put(R.layout.sight_images_frame_view, of(R.id.deleteSightImg, ImageView.class, R.id.sight_image, ImageView.class));
        put(R.layout.track_map_layout, of(R.id.saved_track_map_surface_holder, SKMapViewHolder.class,
                R.id.savedTrackMapBackButtContainer, RelativeLayout.class, R.id.backFromMapView, ImageButton.class,
                R.id.myLocationButt, ImageButton.class, R.id.deleteTrackButtContainer, RelativeLayout.class,
                R.id.deleteTrackButt, ImageButton.class, R.id.needle, View.class));
        put(R.layout.custom_loc_info, SIGHT_INFO);
        put(R.layout.sight_info, SIGHT_INFO);
        put(R.layout.custom_tour_select_attractions, of(R.id.mapViewHolder, SKMapViewHolder.class,
                R.id.sortButton, ImageButton.class, R.id.toggleButton, ImageButton.class,
                R.id.viewSwitcher, ViewSwitcher.class, R.id.searchView, SearchView.class,
                R.id.listView, PinnedSectionListView.class, R.id.findMeButton, ImageButton.class, R.id.needle, View.class));
        put(R.layout.custom_tour_select_attractions_sort_map_view, of(R.id.displayAllSights, RadioButton.class,
                R.id.displayMustSee, RadioButton.class, R.id.displayBookmarked, RadioButton.class,
                R.id.displayPersonal, RadioButton.class, R.id.cancel, RadioButton.class));
        put(R.layout.custom_tour_select_attractions_sort_list_view, of(R.id.showAllSights, RadioButton.class,
                R.id.showMustSeeSights, RadioButton.class, R.id.sortByName, RadioButton.class,
                R.id.sortByDistance, RadioButton.class, R.id.sortByCategory, RadioButton.class,
                R.id.cancel, RadioButton.class));
        put(R.layout.custom_tour_select_sight_list_header, of(R.id.locationheader, TextView.class,
                R.id.add_personal_places, TextView.class));
        put(R.layout.custom_tour_select_sight_row, of(R.id.viewRowDescContainer, RelativeLayout.class,
                R.id.imageAttraction, ImageView.class, R.id.attractionName, TextView.class,
                R.id.distancefromCurrentLocation, TextView.class, R.id.attractionType, TextView.class,
                R.id.mustSeesMark, ImageView.class, R.id.VisitedSightView, ImageView.class,
                R.id.checkBox1, CheckBox.class));
        put(R.layout.discovery_walk_map_layout, of(R.id.map_surface_holder, SKMapViewHolder.class,
                R.id.ivback, View.class, R.id.myLocationButt, View.class, R.id.needle, View.class,
                R.id.navigationVoiceButt, Button.class), ROUTE_POPUP);
        put(R.layout.tour_walk_map_layout, of(R.id.map_surface_holder, SKMapViewHolder.class,
                R.id.ivback, View.class, R.id.myLocationButt, View.class, R.id.needle, View.class,
                R.id.navigationVoiceButt, Button.class, R.id.tour_name, TextView.class,
                R.id.tour_duration, TextView.class, R.id.blockInfo, View.class), ROUTE_POPUP);
        put(R.layout.expandable_list_header, of(R.id.expHeaderContainer, LinearLayout.class,
                R.id.expendableHeaderColorBar, LinearLayout.class, R.id.tourCategoryName, TextView.class,
                R.id.tourCategoryDesc, TextView.class, R.id.expArrowImageView, ImageView.class));
        put(R.layout.tour_list_row, of(R.id.tourIsWalked, TextView.class, R.id.tourname, TextView.class,
                R.id.tourParams, TextView.class, R.id.standardtourimage, ImageView.class,
                R.id.maincontainer, RelativeLayout.class, R.id.imagecontainer, View.class));
        // An empty list still makes the test inflate these layouts and assert a non-null root,
        // with no id lookups.
        put(R.layout.tour_list_exp, of());
        put(R.layout.track_list_info, of());
    }

    /**
     * The first missing or mistyped view throws from its assert, so later pairs and layouts go
     * unchecked in that run.
     */
    @Test
    public void everyLayoutHoldsTheViewsTheCodeLooksUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The inflater works on the application wrapped in AppTheme, so theme attributes used by
        // the layouts resolve against the app's theme rather than against the plain application
        // context.
        Context context = new ContextThemeWrapper(app, R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);

        for (Map.Entry<Integer, Object[]> entry : LOOKUPS.entrySet()) {
            // The resource entry name, such as tab_bar, labels every failure message for this
            // layout.
            String layoutName = app.getResources().getResourceEntryName(entry.getKey());
            // Inflated with no parent, so the returned view is the layout's own root, and
            // findViewById below searches it and all its descendants.
            View root = inflater.inflate(entry.getKey(), null);
            assertNotNull(layoutName, root);

            Object[] pairs = entry.getValue();
            // Steps two at a time: pairs[i] is the id and pairs[i + 1] is its expected class.
            for (int i = 0; i < pairs.length; i += 2) {
                int id = (Integer) pairs[i];
                Class<?> type = (Class<?>) pairs[i + 1];
                // Builds messages such as "tab_bar / adsView is missing".
                String where = layoutName + " / " + app.getResources().getResourceEntryName(id);
                // When an id occurs more than once in the tree, only the view that findViewById
                // returns first is checked.
                View view = root.findViewById(id);
                assertNotNull(where + " is missing", view);
                // isInstance accepts subclasses, so View.class passes any view and a Button passes
                // a TextView check. Only a view outside the given class's hierarchy fails.
                assertTrue(where + " is a " + view.getClass().getName() + ", not a " + type.getName(),
                        type.isInstance(view));
            }
        }
    }
}
