/*
 * Add-or-edit form for a custom location (a sight). The static pendingAnnotation chooses the mode:
 * when it is set, a new sight is created at that annotation's coordinates; otherwise the sight
 * named by the "sightId" extra is loaded through BackupManager. Saving trims and requires a name,
 * and it rejects a name another row in the sights table already uses. It then inserts or updates
 * the row, attaches a camera photo if one was taken, and sets static refresh flags and PoiState
 * for other screens before finishing. The photo comes from CameraActivity under request code 18.
 */
package com.calvaza.android.tabs.main.custom_walk;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.database.BackupManager;
import app.database.DatabaseHelper;
import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.tabs.city.CityOsmMapActivity;
import com.calvaza.android.tabs.main.helpers.CameraActivity;
import com.calvaza.android.tabs.main.helpers.QuadeLorViewBaseActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.Utils;

import java.io.File;

public class CsLocEditActivity extends AppCompatActivityBase implements View.OnClickListener,
    View.OnTouchListener {

  /**
   * Static, set by another screen before this one starts; non-null means add mode, and it is
   * cleared after a save with a nonzero id or on back press.
   */
  public static CustomAnnotation pendingAnnotation; // custom annotation point

  public TextView nameEditTextBox;
  public TextView descriptionEditTextBox;
  public ImageView photoImageView;
  /**
   * Null in add mode; in edit mode it holds the loaded row.
   */
  public Sight sight;
  /**
   * Set once the camera returns a processed image; null means there is no photo to attach on save.
   */
  public String photoPath; // new photo path
  /**
   * Stays 0 in add mode because it is only read from the intent in edit mode, where -1 is the
   * fallback for a missing extra.
   */
  public int sightId; // Sight's Id

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.custom_loc_edit_screen);

    if (pendingAnnotation != null) {
      sight = null;
    } else {
      sightId = getIntent().getIntExtra("sightId", -1);
      // Get location
      BackupManager backupMan = BackupManager.getInstance(this);
      sight = backupMan.getSight(sightId);
      // Finishes early so the form never fills from a null sight.
      if (sight == null) {
        Utils.showToast(this, R.string.not_found);
        finish();
        return;
      }
    }

    // Buttons
    findViewById(R.id.cancelButton).setOnClickListener(this);
    findViewById(R.id.saveButton).setOnClickListener(this);
    findViewById(R.id.cameraButton).setOnClickListener(this);

    // Edit boxes
    nameEditTextBox = (TextView) findViewById(R.id.locationNameEditTextBox);
    descriptionEditTextBox = (TextView) findViewById(R.id.locationDescriptionEditTextBox);

    TextView headerText = (TextView) findViewById(R.id.headerText);
    if (pendingAnnotation != null) {
      headerText.setText("Add Location");
      // In add mode only the name is prefilled, with empty text if the annotation has none; the
      // description starts blank.
      nameEditTextBox.setText(pendingAnnotation.mName != null ? pendingAnnotation.mName : "");
    } else {
      headerText.setText("Edit Location");
      nameEditTextBox.setText(sight.getName());
      descriptionEditTextBox.setText(sight.getSightDesc());
    }

    photoImageView = (ImageView) findViewById(R.id.photoImageView);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // 18 matches the camera request below, and imageUriProcess must report success before
    // resImageName is used.
    if (requestCode == 18 && CameraActivity.imageUriProcess(this)) {
      photoPath = File.separator + CameraActivity.resImageName;
      Bitmap photo = Utils.getBitmapFromFileScaled(photoPath, this);
      // The preview appears only if decoding works; photoPath is already set, so the photo is
      // still attached on save.
      if (photo != null) {
        photoImageView.setImageBitmap(photo);
      }
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Returns false so touches are never consumed here.
    return false;
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.cancelButton) {
      onBackPressed();
    } else if (v.getId() == R.id.saveButton) {

      String name = nameEditTextBox.getText().toString().trim();
      if (name.isEmpty()) {
        Utils.showToast(this, "Please define location name");
        return;
      }

      // Runs before BackupManager.context is read in the lines below.
      BackupManager.getInstance(this);
      // Look for another sight with the same name, excluding the edited one
      int excludedSightId = sightId < 1 ? 0 : sightId;
      boolean isDuplicate = false;
      DatabaseHelper dbHelper = null;
      SQLiteDatabase db = null;
      Cursor cursor = null;
      try {
        dbHelper = new DatabaseHelper(BackupManager.context, "iWTData.sqlite");
        db = dbHelper.openDataBase();
        // The name is bound as a parameter, while the id is appended as an int.
        cursor = db.rawQuery("SELECT * FROM sights WHERE sightName = ? AND sightId != " + excludedSightId,
            new String[]{name.trim()});
        // Any matching row counts as a duplicate; if the query throws, the stack trace is printed
        // and saving continues as if the name were unique.
        if (cursor != null && cursor.getCount() > 0) {
          isDuplicate = true;
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (cursor != null) {
          cursor.close();
        }
        if (dbHelper != null) {
          dbHelper.close();
        }
        if (db != null) {
          db.close();
        }
      }
      if (isDuplicate) {
        Utils.showBasicOkDialog(null, getString(R.string.cs_location_duplicate_name), this);
        return;
      }

      Sight location = new Sight();
      location.setCustomSight(true);
      location.setName(name);
      location.setSightDesc(descriptionEditTextBox.getText().toString().trim());

      // Save/update Sight
      if (sight == null) { // create new
        // Add mode takes the position from pendingAnnotation, narrowed to float.
        location.setLocationLat((float) CsLocEditActivity.pendingAnnotation.getLocation().getLatitude());
        location.setLocationLon((float) CsLocEditActivity.pendingAnnotation.getLocation().getLongitude());

        BackupManager backupMan = BackupManager.getInstance(this);
        DatabaseHelper saveHelper = null;
        SQLiteDatabase saveDb = null;
        try {
          saveHelper = new DatabaseHelper(BackupManager.context, "iWTData.sqlite");
          saveDb = saveHelper.openDataBase();
          // One timestamp serves as both the row's sightId and its dateTime, and the in-memory id
          // below is its intValue.
          Long unixTime = BackupManager.getUnixTime();
          ContentValues values = new ContentValues();
          values.put("sightId", unixTime);
          values.put("sightName", location.getName());
          values.put("sightDescription", location.getSightDesc());
          values.put("locationLat", location.getLocationLat());
          values.put("locationLon", location.getLocationLon());
          values.put("soundFilePath", "-1");
          values.put("dateTime", unixTime);
          values.put("isBackedUp", 1);
          saveDb.insert("sights", "", values);
          // Reached only if the insert call did not throw; the nonzero-id check further down
          // decides between success and the error toast.
          location.setSightId(unixTime.intValue());
          backupMan.markCityBackedUpStatus(1);
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          if (saveHelper != null) {
            saveHelper.close();
          }
          if (saveDb != null) {
            saveDb.close();
          }
        }
      } else { // update existing
        // Edit mode keeps the existing id and coordinates and rewrites only name, description,
        // dateTime and isBackedUp.
        location.setSightId(sight.getSightId());

        BackupManager backupMan = BackupManager.getInstance(this);
        DatabaseHelper saveHelper = null;
        SQLiteDatabase saveDb = null;
        try {
          saveHelper = new DatabaseHelper(BackupManager.context, "iWTData.sqlite");
          saveDb = saveHelper.openDataBase();
          ContentValues values = new ContentValues();
          values.put("sightName", location.getName());
          values.put("sightDescription", location.getSightDesc());
          values.put("dateTime", BackupManager.getUnixTime());
          values.put("isBackedUp", 1);
          saveDb.update("sights", values, "sightId = ?",
              new String[]{String.valueOf(location.getSightId())});
          backupMan.markCityBackedUpStatus(1);
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          if (saveHelper != null) {
            saveHelper.close();
          }
          if (saveDb != null) {
            saveDb.close();
          }
        }
      }
      Utils.printMsg("location.getSightId()@" + location.getSightId());

      if (location.getSightId() != 0) {
        // Save Image
        if (photoPath != null) {
          // Size is read from CameraActivity.resImagePath; photoPath is then cleared so the same
          // photo is not attached twice.
          BackupManager.getInstance(this).addPhoto(location, "", photoPath,
              new File(CameraActivity.resImagePath).length());

          photoPath = null;
        }

        CsLocEditActivity.pendingAnnotation = null;
        // PoiState reports the saved id, with action 1 for a new location and 2 for an edit, since
        // sight is null only in add mode.
        CityOsmMapActivity.PoiState.initSightId = location.getSightId();
        CityOsmMapActivity.PoiState.initAction = sight == null ? 1 : 2;
        // Static flags read by the other screens so they reload the changed location.
        CsLocViewActivity.refreshRequested = true; // refresh CsLocViewActivity
        CsLocManageActivity.refreshRequested = true; // refresh CsLocManageActivity
        QuadeLorViewBaseActivity.forceRefresh = true;
      } else {
        Utils.showToast(this, "Error saving location");
      }
      // Finishes on success and on error alike.
      finish();
    } else if (v.getId() == R.id.cameraButton){
      Intent i = new Intent(CsLocEditActivity.this, CameraActivity.class);
      // Request code 18 is the one onActivityResult checks.
      startActivityForResult(i, 18);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Backing out discards the add, so a later open of this screen starts in edit mode unless
    // another screen sets it again.
    pendingAnnotation = null;
  }
}
