/*
 * Shows a bottom-anchored action menu for either a tour or a sight, using one of three layouts
 * picked by the resource id passed in at construction. The constructor decides whether the tour or
 * the sight field is set, and postInit styles the window. When the dialog is created, onCreate
 * inflates the layout, binds the views that layout holds and syncs the icons with the entity's
 * state. onClick closes the menu and then acts according to the layout and the view id. The
 * actions persist state on the entity, set static refresh flags on other screens, start activities
 * or open further dialogs, including a like confirmation that may authenticate before posting to
 * the web service.
 */
package com.calvaza.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.tabs.attractions.AttractionsActivity;
import com.calvaza.android.tabs.city.CityOsmMapActivity;
import com.calvaza.android.tabs.main.MainActivity;
import com.calvaza.android.tabs.main.custom_walk.CWActivity;
import com.calvaza.android.tabs.main.custom_walk.CWNameActivity;
import com.calvaza.android.tabs.main.custom_walk.CsLocEditActivity;
import com.calvaza.android.tabs.main.custom_walk.CsLocManageActivity;
import com.calvaza.android.tabs.main.helpers.QuadeLorViewBaseActivity;
import com.calvaza.android.tabs.main.self_guided.SfgAllaTixViewActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.Constants;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.WebManager;

import app.database.BackupManager;
import app.database.DatabaseHelper;
import app.allatix.listeners.LanguageChoiceListener;

import java.util.Calendar;

/************************************************************************
 * This class handles all menu click layout, it uses same dialog,
 * loaded with different layouts according to the calling activity
 * button click
 *
 *
 *
 ************************************************************************/
public class CustomActionsMenuDialog extends Dialog implements View.OnClickListener
{

    /**
     * Host context from the constructor; the delete flows cast it to Activity so they can finish
     * it.
     */
    private Context context;
    /**
     * Set only by the tour constructor and null in a sight menu, so processWalked, showLikedIcon
     * and showWalkedIcon belong to tour_actions_menu.
     */
    private Tour tour;
    /**
     * Set only by the sight constructor; stamping, bookmarking, and editing or deleting a custom
     * location all read it.
     */
    private Sight sight;
    /**
     * Layout resource from the caller; onCreate inflates it, and onClick uses it to tell apart
     * views whose ids repeat across layouts, such as stampThisSightButt.
     */
    private int resourceid;

    /**
     * onCreate assigns each of these only when the inflated layout holds it; the others stay null.
     */
    public TableRow btnStamp, btnAddPhoto, btnEdit, btnDelete, btBookmark, btnIncreaseSize, btnGetDirections, btnTranslate;
    /**
     * Tour menu views; showWalkedIcon and showLikedIcon write to btnWalked and btnLike, so they
     * work only after onCreate has bound tour_actions_menu.
     */
    public ImageView btnWalked, btnFeedback, btnLike;
    /**
     * Sight and custom-location icons; showStampIcon and showBookmarkIcon need them bound by
     * onCreate.
     */
    public ImageView imgStamp, imgBookmark;

    /**
     * The layout is not inflated here but in onCreate, when the dialog is first created.
     */
    public CustomActionsMenuDialog(Context context, Tour tour, int resourceID)
    {
        super(context);
        this.tour = tour;
        postInit(context, resourceID);
    }

    public CustomActionsMenuDialog(Context context, Sight sight, int resourceID) {
        super(context);
        this.sight = sight;
        postInit(context, resourceID);
    }

    /**
     * The left text goes on the positive button, which only closes the dialog. The right text goes
     * on the negative button, which performs the action. The like flow runs only when aCase is
     * Constants.REQUEST_FOR_TOUR_LIKE, the value the like button passes.
     */
    private void ShowLikeDialog(String aTitle, String aMessage, String aLeftButtText, String  aRightButtText, String aMiddleButtText, final int aCase)
    {
        // setCancelable(false) below means the back key cannot close this confirmation, only one
        // of its two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setTitle(aTitle)
                .setMessage(aMessage)
                .setCancelable(false)
                .setPositiveButton(aLeftButtText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setNegativeButton(aRightButtText, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                        if(aCase == Constants.REQUEST_FOR_TOUR_LIKE)
                        {
                            // The like is persisted and the icon redrawn before any network call,
                            // and nothing here reverts them if the request fails.
                            tour.persistLiked(true);
                            showLikedIcon();
                            // onPreExecute and onPostExecute both run on the main thread and
                            // doInBackground does nothing, so the task only orders the session
                            // check before the like request.
                            class LikeTask extends AsyncTask<Void, Void, Void>
                            {
                                @Override
                                public void onPreExecute()
                                {
                                    SharedPreferences settings = context.getSharedPreferences("CalvaZaApp", 0);
                                    settings.edit();
                                    String storedSessionTime = settings.getString("SID_TIME", "");

                                    String sessionId = "";
                                    long currentTime = Calendar.getInstance().getTimeInMillis();
                                    // One hour in milliseconds, 60*60*1000 = 3,600,000; with a
                                    // stored time of 1,000,000 and a current time of 3,000,000 the
                                    // age is 2,000,000, so SID_ID is read, while at 5,000,000 the
                                    // age of 4,000,000 leaves sessionId empty.
                                    long maxSessionAge = 60*60*1000;
                                    // a stored session is reused only if it is less than an hour old
                                    if(!storedSessionTime.equals("") && currentTime - Long.parseLong(storedSessionTime) < maxSessionAge)
                                    {
                                        sessionId = settings.getString("SID_ID", "");
                                    }
                                    // An empty id, whether from no stored time, a stale time or an
                                    // empty SID_ID, starts a fresh authenticate request; the like
                                    // is still sent afterwards either way.
                                    if(sessionId.equals(""))
                                    {
                                        WebManager.getInstance().authenticate(context, Constants.REQUEST_FOR_AUTHENTICATION);
                                    }
                                    super.onPreExecute();
                                }
                                @Override
                                public Void doInBackground(Void... params)
                                {
                                    return null;
                                }
                                @Override
                                public void onPostExecute(Void result)
                                {
                                    // Sends the tour id with "5" for a discovery walk and "1"
                                    // otherwise, tagged with the same REQUEST_FOR_TOUR_LIKE code.
                                    WebManager.getInstance().likeTour(context, tour.getTourId(), Constants.REQUEST_FOR_TOUR_LIKE, tour.isDiscoveryWalk() ? "5" : "1");
                                    super.onPostExecute(result);
                                }
                            }
                            (new LikeTask()).execute();
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void gotoFeedback()
    {
        // With a network connection this only shows a debug toast; without one it shows the
        // no-internet dialog.
        if(Utils.isNetworkAvailable(context))
        {
            Utils.showToastDebug("gotoFeedback()");
        }
        else
        {
            Utils.showNoInternetDialog(context);
        }
    }

    /**
     * post initialization
     * @param context
     * @param resourceID
     */
    private void postInit(Context context, int resourceID)
    {
        // Both constructors call this; it stores what onCreate needs and styles the window before
        // the dialog is shown.
        this.context = context;
        this.resourceid = resourceID;

        // Anchors the menu to the bottom edge at full width and clears FLAG_DIM_BEHIND so the
        // screen behind is not darkened.
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.color.dialog_background);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = ViewGroup.LayoutParams.FILL_PARENT;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        window.getAttributes().windowAnimations = R.style.CustomActionsMenuDialogAnimation;
    }

    /**
     * Toggle the tour's walked state
     */
    public void processWalked()
    {
        // Flips and persists the walked flag, redraws the icon from the new state, and flags the
        // main screen for refresh.
        tour.persistWalked(!tour.isWalked());
        showWalkedIcon();
        MainActivity.needsRefresh = true;
    }

    /**
     * show stamp dialog
     * @return true if the sight was stamped
     */
    public boolean showStampDialog()
    {
        Location currentLocation = Utils.getCurrentLocation();
        // With no location fix the method returns false and shows no message.
        if(currentLocation == null)
            return false;

        if(sight.isStamped())
        {
            Utils.showBasicOkDialog(null, "Already stamped.", context);
            return false;
        }
        else
        {
            Location sightLocation = new Location("Z");
            sightLocation.setLatitude(sight.getLocationLat());
            sightLocation.setLongitude(sight.getLocationLon());
            // distanceTo returns meters; a sight 300 m away is refused with a distance message,
            // while one at 250 m or less is stamped.
            float distInMeters = currentLocation.distanceTo(sightLocation);

            if(distInMeters > 250)
            {
                SharedPreferences settings = context.getSharedPreferences("CalvaZaApp", 0);
                settings.edit();
                // The unit preference defaults to metric when unset and only picks which message
                // string is shown; the limit stays 250 m.
                boolean distanceMetric = settings.getBoolean("distanceMetric", true);
                int messageStrID = distanceMetric ? R.string.stamp_sight_message_km : R.string.stamp_sight_message_mi;

                Utils.showBasicOkDialog(null, context.getString(messageStrID), context);
                return false;
            }
            else
            {
                sight.persistStamped(true);
                showStampIcon();

                Utils.showBasicOkDialog(null, "Stamp successful.", context);

                // A custom sight flags the custom-locations list for refresh and any other sight
                // flags the attractions list; the QuadeLor view is flagged in both cases.
                if( sight.isCustomSight() )
                {
                    CsLocManageActivity.refreshRequested = true;
                }
                else
                {
                    AttractionsActivity.forceRefresh = true;
                }
                QuadeLorViewBaseActivity.forceRefresh = true;

                return true;
            }
        }
    }

    /**
     * shows increase decrease text icon
     * @param aIncrease
     */
    public void showDescriptionTextIcon(boolean aIncrease)
    {
        // aIncrease true means the text is already enlarged, so the item offers to decrease it;
        // the views are looked up on the dialog, so this works only after onCreate has set a
        // layout holding increaseTextTxt and increaseTextImg.
        String strText;
        int iconId;
        if(aIncrease)
        {
            strText = "Decrease text size";
            iconId = R.drawable.icon_text_decrease;
        }
        else
        {
            strText = "Increase text size";
            iconId = R.drawable.icon_text_increase;

        }
        ((TextView)findViewById(R.id.increaseTextTxt)).setText(strText);
        ((ImageView)findViewById(R.id.increaseTextImg)).setImageResource(iconId);
    }

    /**
     * toggle the sight's bookmark state
     */
    public void processBookmark()
    {
        // Flips and persists the bookmark flag, then redraws the icon from the new state.
        sight.persistBookMarked(!sight.isBookMarked());
        showBookmarkIcon();
    }

    /**
     * helper function - show rating icon based on current state
     */
    public void showLikedIcon()
    {
        // Reads tour.getVoted, the same flag onClick checks to refuse a second like.
        if(tour.getVoted())
        {
            btnLike.setImageResource(R.drawable.icon_like_on);
        }
        else
        {
            btnLike.setImageResource(R.drawable.icon_like_off);
        }
    }

    /**
     * helper function - show walked icon based on current state
     */
    public void showWalkedIcon()
    {
        if(tour.isWalked())
        {
            btnWalked.setImageResource(R.drawable.icon_walked_on);
        }
        else
        {
            btnWalked.setImageResource(R.drawable.icon_walked_off);
        }
    }

    /**
     * helper function - show stamp icon based on current state
     */
    public void showStampIcon()
    {
        if(sight.isStamped())
        {
            // The stamp state reuses the walked on and off drawables.
            imgStamp.setImageResource(R.drawable.icon_walked_on);
        }
        else
        {
            imgStamp.setImageResource(R.drawable.icon_walked_off);
        }
    }

    /**
     * helper function - show bookmark icon based on current state
     */
    public void showBookmarkIcon()
    {
        if(sight.isBookMarked())
        {
            imgBookmark.setImageResource(R.drawable.icon_bookmark_on);
        }
        else
        {
            imgBookmark.setImageResource(R.drawable.icon_bookmark_off);
        }

    }

    public void onClick(View v)
    {
        // Closing first means every branch runs with the menu gone, including those that open
        // another dialog or activity.
        this.dismiss();

        // tour_actions_menu.xml
        if (resourceid == R.layout.tour_actions_menu)
        {
            // Each tour action can be tapped on its icon or on its container row; onCreate
            // registers both.
            if(v.getId() == R.id.markAsWalkedButt || v.getId() == R.id.markedAsWalkedContainer )
            {
                processWalked();
                MainActivity.needsRefresh = true;
            }
            else if(v.getId() == R.id.leaveeCommentButt || v.getId() == R.id.leaveCommentContainer )
            {
                btnFeedback.setImageResource(R.drawable.icon_feedback_on);
                gotoFeedback();
            }
            else if(v.getId() == R.id.likeButt || v.getId() == R.id.likeButtContainer )
            {
                // An existing vote only shows a message; otherwise the confirmation opens only
                // when a network is available.
                if(tour.getVoted())
                {
                    Utils.showBasicOkDialog(null, "Already liked.", context);
                }
                else
                {
                    boolean connAvail = Utils.isNetworkAvailable(context);
                    if(connAvail)
                    {
                        ShowLikeDialog(null, "Click 'Yes' to recommend this tour", "Cancel", "Yes", null, Constants.REQUEST_FOR_TOUR_LIKE);
                    }
                    else
                    {
                        Utils.showNoInternetDialog(context);
                    }
                }
            }
            else if(v.getId() == R.id.editButtContainer)
            {
                // Passes the tour to the custom-walk editor through static fields, which have to
                // be set before CWNameActivity starts.
                CWActivity.editMode = true;
                CWActivity.editedTour = tour;
                Intent intent = new Intent(context, CWNameActivity.class);
                context.startActivity(intent);
            }
            else if(v.getId() == R.id.deleteButtContainer)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Do you want to delete the tour \"" + tour.getTourName() + "\" ?");
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                        BackupManager backupManager = BackupManager.getInstance(context);
                        boolean deleteSucess = false;
                        DatabaseHelper databaseHelper = null;
                        SQLiteDatabase database = null;
                        try
                        {
                            // The helper reads the static BackupManager.context after
                            // getInstance(context) has been called above.
                            databaseHelper = new DatabaseHelper(BackupManager.context, "iWTData.sqlite");
                            database = databaseHelper.openDataBase();
                            // The writable handle replaces the one returned by openDataBase, and
                            // all three deletes use it.
                            database = databaseHelper.getWritableDatabase();
                            // Rows are removed in order: the tour by getId, then its routes and
                            // its tour_sights rows by getTourId.
                            database.delete("tours", "id = ?", new String[]{"" + tour.getId()});
                            backupManager.deleteRoutesForTour(tour.getTourId(), database);
                            database.delete("tour_sights", "tourId = ?", new String[]{String.valueOf(tour.getTourId())});
                            // Set only if all three deletes ran without throwing; an exception
                            // leaves any earlier deletes in place and the flag false, so the
                            // screen stays open.
                            deleteSucess = true;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        finally
                        {
                            if(databaseHelper != null)
                            {
                                databaseHelper.close();
                            }
                            if(database != null)
                            {
                                database.close();
                            }
                        }
                        // On success the main list is flagged for refresh and the host screen,
                        // which must be an Activity, is finished.
                        if(deleteSucess)
                        {
                            MainActivity.needsRefresh = true;
                            ((Activity)context).finish();
                        }

                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
                builder.create();
                builder.show();
            }
        }
        // sight_actions_menu.xml
        else if (resourceid == R.layout.sight_actions_menu)
        {
            if(v.getId() == R.id.stampThisSightButt)
            {
                // The boolean result is ignored because showStampDialog shows its own messages.
                showStampDialog();

            }
            else if(v.getId() == R.id.bookmarkSightButt)
            {
                processBookmark();
            }
            else if(v.getId() == R.id.addPhotoButt)
            {
                // no action for adding a photo
            }
            else if(v.getId() == R.id.translateButt)
            {
                // The translate item requires the menu to have been opened from
                // SfgAllaTixViewActivity. Any other context makes this cast throw
                // ClassCastException.
                SfgAllaTixViewActivity activity = (SfgAllaTixViewActivity) context;
                Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
                dialog.setContentView(R.layout.dialog_choose_language);
                dialog.show();
                LanguageChoiceListener languageListener = new LanguageChoiceListener(activity, dialog);
                dialog.findViewById(R.id.cancel_dialog).setOnClickListener(languageListener);
                dialog.findViewById(R.id.english_language).setOnClickListener(languageListener);
                // only the languages the sight is available in are shown
                for(String language : activity.languages)
                {
                    // Matching is exact and case-sensitive; any other name adds nothing, and
                    // English is wired above in every case.
                    if(language.equals("German"))
                    {
                        dialog.findViewById(R.id.german_language).setVisibility(View.VISIBLE);
                        dialog.findViewById(R.id.german_language_seprator).setVisibility(View.VISIBLE);
                        dialog.findViewById(R.id.german_language).setOnClickListener(languageListener);
                    }
                    else if(language.equals("French"))
                    {
                        dialog.findViewById(R.id.french_language).setVisibility(View.VISIBLE);
                        dialog.findViewById(R.id.french_language_separator).setVisibility(View.VISIBLE);
                        dialog.findViewById(R.id.french_language).setOnClickListener(languageListener);
                    }
                    else if(language.equals("Spanish"))
                    {
                        dialog.findViewById(R.id.spanish_language).setVisibility(View.VISIBLE);
                        dialog.findViewById(R.id.spanish_language_separator).setVisibility(View.VISIBLE);
                        dialog.findViewById(R.id.spanish_language).setOnClickListener(languageListener);
                    }
                    else if(language.equals("Russian"))
                    {
                        dialog.findViewById(R.id.russian_language).setVisibility(View.VISIBLE);
                        dialog.findViewById(R.id.russian_language_separator).setVisibility(View.VISIBLE);
                        dialog.findViewById(R.id.russian_language).setOnClickListener(languageListener);
                    }
                }
            }
        }
        // Its of custom_loc_actions_menu.xml
        else if (resourceid == R.layout.custom_loc_actions_menu)
        {
            if(v.getId() == R.id.stampThisSightButt)
            {
                showStampDialog();
            }
            else if(v.getId() == R.id.bookmarkSightButt)
            {
                processBookmark();
            }
            else if(v.getId() == R.id.editButt)
            {
                Intent intent = new Intent(context, CsLocEditActivity.class);
                // The edit screen receives the sight by its id under the extra key "sightId".
                intent.putExtra("sightId", sight.getSightId());
                context.startActivity(intent);
            }
            else if(v.getId() == R.id.deleteButt)
            {
                // Only when deleteCsSight reports success are the list and map flagged, the id
                // added to the map's deleted-id set and the host activity finished; otherwise a
                // cannot-be-removed message is shown.
                if(BackupManager.getInstance(context).deleteCsSight(sight.getSightId()))
                {
                    CsLocManageActivity.refreshRequested = true;
                    CityOsmMapActivity.needsRefresh = true;
                    CityOsmMapActivity.PoiState.deletedIds.add(sight.getSightId());
                    ((Activity)context).finish();
                }
                else
                {
                    String str = context.getString(R.string.cs_location_cant_be_removed);
                    Utils.showBasicOkDialog(null,str, context);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to precede setContentView, which is the last call in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated without a parent; setContentView at the end attaches it at screen width.
        View v = getLayoutInflater().inflate(this.resourceid, null);

        if (this.resourceid == R.layout.tour_actions_menu)
        {
            LinearLayout llGetDirections = v.findViewById(R.id.getDirections);

            btnWalked  = v.findViewById(R.id.markAsWalkedButt);
            btnFeedback = v.findViewById(R.id.leaveeCommentButt);
            btnLike = v.findViewById(R.id.likeButt);

            v.findViewById(R.id.markedAsWalkedContainer).setOnClickListener(this);
            v.findViewById(R.id.leaveCommentContainer).setOnClickListener(this);
            v.findViewById(R.id.likeButtContainer).setOnClickListener(this);
            v.findViewById(R.id.editButtContainer).setOnClickListener(this);
            v.findViewById(R.id.deleteButtContainer).setOnClickListener(this);

            // The comment row is hidden in every tour menu.
            v.findViewById(R.id.leaveCommentContainer).setVisibility(View.GONE);
            // Custom tours offer edit and delete; other tours offer like and text size instead.
            if(tour.isCustomTour())
            {
                v.findViewById(R.id.likeButtContainer).setVisibility(View.GONE);
                v.findViewById(R.id.editButtContainer).setVisibility(View.VISIBLE);
                v.findViewById(R.id.deleteButtContainer).setVisibility(View.VISIBLE);
                v.findViewById(R.id.increaseTextContainer).setVisibility(View.GONE);
            }
            else
            {
                v.findViewById(R.id.likeButtContainer).setVisibility(View.VISIBLE);
                v.findViewById(R.id.editButtContainer).setVisibility(View.GONE);
                v.findViewById(R.id.deleteButtContainer).setVisibility(View.GONE);
                v.findViewById(R.id.increaseTextContainer).setVisibility(View.VISIBLE);
            }

            // The icons get listeners as well, to match the icon-or-container checks in onClick.
            llGetDirections.setOnClickListener(this);
            btnWalked.setOnClickListener(this);
            btnFeedback.setOnClickListener(this);
            btnLike.setOnClickListener(this);

            // The icons start from the tour's current walked and voted state.
            showWalkedIcon();
            showLikedIcon();
        }
        else if(this.resourceid == R.layout.sight_actions_menu)
        {
            btnStamp = v.findViewById(R.id.stampThisSightButt);
            btnAddPhoto  = v.findViewById(R.id.addPhotoButt);
            btnTranslate = v.findViewById(R.id.translateButt);
            btBookmark  = v.findViewById(R.id.bookmarkSightButt);

            btnStamp.setOnClickListener(this);
            btnAddPhoto.setOnClickListener(this);
            btnTranslate.setOnClickListener(this);
            btBookmark.setOnClickListener(this);

            // In the sight menu the icons are bound after the listeners but before the syncing
            // calls that need them.
            imgStamp = v.findViewById(R.id.imgStamp);
            imgBookmark = v.findViewById(R.id.imgBookmark);

            showBookmarkIcon();
            showStampIcon();
        }
        else if(this.resourceid == R.layout.custom_loc_actions_menu)
        {
            btnStamp = v.findViewById(R.id.stampThisSightButt);
            btnEdit  = v.findViewById(R.id.editButt);
            btnDelete  = v.findViewById(R.id.deleteButt);
            btBookmark  = v.findViewById(R.id.bookmarkSightButt);

            imgStamp = v.findViewById(R.id.imgStamp);
            imgBookmark = v.findViewById(R.id.imgBookmark);

            btnStamp.setOnClickListener(this);
            btnEdit.setOnClickListener(this);
            btnDelete.setOnClickListener(this);
            btBookmark.setOnClickListener(this);

            showBookmarkIcon();
            showStampIcon();
        }
        else
        {
            // An unknown layout returns without setting any content.
            return;
        }

        // Width comes from Utils.ScreenWidth, and the height wraps the menu rows.
        setContentView(v, new ViewGroup.LayoutParams( Utils.ScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
