/*
 * Gathers the user's custom tours, custom locations, stamped sights, taken tours, bookmarks,
 * personal photos and tracks from the BackupManager singleton into one JSON object. It writes that
 * object to json.txt, zips it (together with the images folder when Constants.IS_BACKUP is set)
 * and uploads the zip through BackupManager.uploadZippedData. The AsyncTask order matters:
 * onPreExecute shows the progress dialog, doInBackground builds, zips and uploads, and
 * onPostExecute dismisses the dialog and shows the returned message. On a status of 1,
 * doInBackground also updates each selected city's backup time and replaces the activity's
 * backUpItems and cities, which onPostExecute then displays.
 */
package app.backup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.calvaza.android.account.backup.BackupActivity;
import com.calvaza.android.common.CalvaZaApplication;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.CsSight;
import com.calvaza.android.entity.Photo;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.entity.TrackSight;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.Constants;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.response.BackUpResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.simple.JSONObject;

import app.database.BackupManager;

/*This is the async task which make requests to the server for back up*/
public class BackupTask extends AsyncTask<Void, Void, String> {
	/**
	 * doInBackground reads strings from this activity and replaces its backUpItems and cities, and
	 * onPostExecute redraws from activity.cities.
	 */
	public final BackupActivity activity;
	public final ProgressDialog progressDialog;
	/**
	 * Raw list that every loop casts to List<City>, so each element must be a City or the loop
	 * throws ClassCastException.
	 */
	public final ArrayList  cities;


	/**
	 * Only stores the references; no work happens until the task is executed.
	 */
	public BackupTask(BackupActivity activity, ProgressDialog progressDialog, ArrayList cities) {
		this.activity =activity;
		this.progressDialog =progressDialog;
		this.cities =cities;
	}

	@Override
	public void onPreExecute() {
		// Any Throwable while showing the dialog is reported as an out-of-memory toast, and the
		// task still goes on to doInBackground.
		try {
			// The dialog is set up only when not already showing, so a dialog the caller has
			// already shown keeps its current message.
			if (!progressDialog.isShowing()) {
				this.progressDialog.setIndeterminate(true);
				this.progressDialog.show();
				this.progressDialog.setMessage(activity.getString(R.string.preparing_backup));
			}
		}catch (Throwable e){
			Utils.showToast(activity, R.string.out_of_memory);
		}
	}
	/*
		* builds the backup json, zips it together with the images
		* and uploads it to the server
		*/
	@SuppressWarnings("unchecked")
	@Override
	public String doInBackground(Void... voids) {
		// Stays empty when every section is empty or zipping fails, so onPostExecute then shows an
		// alert with an empty message.
		String returnMessage = "";
		BackupManager db = BackupManager.getInstance();
		// reset the collected backup data
		db.customToursJson = new JSONObject();
		db.customToursList = new LinkedList<>();
		db.customLocationsJson = new JSONObject();
		db.customLocationsList = new LinkedList<>();
		db.takenToursJson = new JSONObject();
		db.takenToursList = new LinkedList<>();
		db.stampVisitsJson = new JSONObject();
		db.stampVisitsList = new LinkedList<>();
		db.bookmarksJson = new JSONObject();
		db.bookmarksList = new LinkedList<>();
		db.photosJson = new JSONObject();
		db.photosList = new LinkedList<>();
		db.tracksJson = new JSONObject();
		db.tracksList = new LinkedList<>();

		// The database holds the guide's own city alone: its items go in once, under that city,
		// and not under any other selected city.
		int currentCityId = db.getCurrentCityId();

		//custom tours
		boolean isBackup = Constants.IS_BACKUP;
		for (City city : (List<City>) cities) {
			// As in every section except tracks, only the current city passes; if the list held
			// that city twice, its items would be added twice.
			if (city.getCityId() != currentCityId) continue;
			for (Tour tour : db.getCustomToursReadyForBackup(isBackup)) {
				JSONObject tourJson = new JSONObject();
				JSONObject tourInfo = new JSONObject();
				// The pack id here comes from the tour's guide id, while the other sections use
				// the city's location id.
				tourJson.put("cs_id", tour.getTourId());
				tourJson.put("pack_id", tour.getStrGuideId());
				tourInfo.put("cs_name", tour.getTourName());
				tourInfo.put("cs_description", tour.getTourDescription());
				LinkedList sightsInfo = new LinkedList<>();
				List<Sight> tourSights = tour.getTourSights();
				for (int i = 0; i < tourSights.size(); i++) {
					JSONObject allaTix = new JSONObject();
					allaTix.put("id", tourSights.get(i).getSightId());
					// Custom sights get flag 2 and built-in ones flag 1, so a tour with built-in
					// sight 5 then custom sight 9 yields [{id:5,flag:1},{id:9,flag:2}].
					allaTix.put("flag", tourSights.get(i).isCustomSight() ? 2 : 1);
					sightsInfo.add(allaTix);
				}
				tourInfo.put("attr_info", sightsInfo);
				tourJson.put("cs_info", tourInfo);
				tourJson.put("unix_time", tour.getDateTime());
				db.customToursList.add(tourJson);
			}
		}
		JSONObject customToursJson = null;
		// A section key is added only when its list has entries, so empty sections leave no key in
		// the upload.
		if (db.customToursList.size() != 0) {
			db.customToursJson.put("post_cs_tours", db.customToursList);
			db.customToursJson.toJSONString();
			customToursJson = db.customToursJson;
		}

		//custom locations
		isBackup = Constants.IS_BACKUP;
		for (City city : (List<City>) cities) {
			if (city.getCityId() != currentCityId) continue;
			for (CsSight sight : db.getCustomLocationsReadyForBackup(isBackup)) {
				JSONObject locationJson = new JSONObject();
				locationJson.put("pack_id", city.getLocationId());
				locationJson.put("cs_id", sight.getId());
				locationJson.put("cs_name", sight.getName());
				locationJson.put("cs_description", sight.getAdditInfo());
				locationJson.put("cs_lat", String.valueOf(sight.getLocationLat()));
				locationJson.put("cs_lon", String.valueOf(sight.getLocationLon()));
				// A null geometry is sent as an empty string rather than omitted.
				locationJson.put("cs_geometry", sight.getGeometry() != null ? sight.getGeometry() : "");
				locationJson.put("stamp_flag", sight.isStamped() ? 2 : 0);
				locationJson.put("unix_time", sight.getDate_time());
				db.customLocationsList.add(locationJson);
			}
		}
		JSONObject customLocationsJson = null;
		if (db.customLocationsList.size() != 0) {
			db.customLocationsJson.put("post_cs_locations", db.customLocationsList);
			db.customLocationsJson.toJSONString();
			customLocationsJson = db.customLocationsJson;
		}

		//stamped sights
		for (City city : (List<City>) cities) {
			if (city.getCityId() != currentCityId) continue;
			for (Sight sight : db.getStampedSightsReadyForBackup()) {
				// The stamped sights returned are filtered again, so only those that are stamped
				// and have an isBackedUp value of 1 are sent, which also makes stamp_flag always
				// 2.
				if (sight.isStamped() && sight.getIsBackedUp() == 1) {
					JSONObject stampJson = new JSONObject();
					stampJson.put("pack_id", city.getLocationId());
					stampJson.put("attr_cs_id", sight.getSightId());
					stampJson.put("attr_cs_flag", sight.isCustomSight() ? 2 : 1);
					stampJson.put("stamp_flag", sight.isStamped() ? 2 : 0);
					stampJson.put("us_name", sight.getName());
					stampJson.put("us_description", sight.getSightDesc());
					stampJson.put("us_geometry", "");
					stampJson.put("us_lat", String.valueOf(sight.getLocationLat()));
					stampJson.put("us_lon", String.valueOf(sight.getLocationLon()));
					stampJson.put("unix_time", sight.getDateTime());
					db.stampVisitsList.add(stampJson);
				}
			}
		}
		JSONObject stampVisitsJson = null;
		if (db.stampVisitsList.size() != 0) {
			db.stampVisitsJson.put("post_stamp_visits", db.stampVisitsList);
			db.stampVisitsJson.toJSONString();
			stampVisitsJson = db.stampVisitsJson;
		}

		//taken tours
		for (City city : (List<City>) cities) {
			if (city.getCityId() != currentCityId) continue;
			for (Tour tour : db.getTakenToursReadyForBackup()) {
				// Only walked tours with an isBackedUp value of 1 pass, so taken_flag below is
				// always 1.
				if (tour.isWalked() && tour.getIsBackedUp() == 1) {
					JSONObject takenJson = new JSONObject();
					takenJson.put("pack_id", city.getLocationId());
					takenJson.put("tour_cs_flag", tour.isCustomTour() ? 2 : 1);
					takenJson.put("tour_cs_id", tour.getTourId());
					takenJson.put("taken_flag", tour.isWalked() ? 1 : 0);
					takenJson.put("ut_name", tour.getTourName());
					takenJson.put("ut_description", tour.getTourDescription());
					takenJson.put("ut_lat", tour.getCenterLat());
					takenJson.put("ut_lon", tour.getCenterLon());
					takenJson.put("ut_distance", tour.getDistanceInMeters());
					takenJson.put("ut_duration", tour.getDurationInMinutes());
					takenJson.put("ut_items_count", tour.getTourSights().size());
					takenJson.put("unix_time", tour.getDateTime());
					db.takenToursList.add(takenJson);
				}
			}
		}
		JSONObject takenToursJson = null;
		if (db.takenToursList.size() != 0) {
			db.takenToursJson.put("post_taken_visits", db.takenToursList);
			db.takenToursJson.toJSONString();
			takenToursJson = db.takenToursJson;
		}

		//bookmarks
		for (City city : (List<City>) cities) {
			if (city.getCityId() != currentCityId) continue;
			for (Sight sight : db.getBookmarkReadyForBackup()) {
				// bk_flag sends the raw getBookMarked() value, unlike the 2/1 mapping used for
				// attr_cs_flag.
				if (sight.isBookMarked() && sight.getIsBackedUp() == 1) {
					JSONObject bookmarkJson = new JSONObject();
					bookmarkJson.put("pack_id", city.getLocationId());
					bookmarkJson.put("attr_cs_flag", sight.isCustomSight() ? 2 : 1);
					bookmarkJson.put("attr_cs_id", sight.getSightId());
					bookmarkJson.put("bk_flag", sight.getBookMarked());
					bookmarkJson.put("us_name", sight.getName());
					bookmarkJson.put("us_description", sight.getSightDesc());
					bookmarkJson.put("us_lon", String.valueOf(sight.getLocationLon()));
					bookmarkJson.put("us_lat", String.valueOf(sight.getLocationLat()));
					bookmarkJson.put("us_geometry", "");
					bookmarkJson.put("unix_time", sight.getDateTime());
					db.bookmarksList.add(bookmarkJson);
				}
			}
		}
		JSONObject bookmarksJson = null;
		if (db.bookmarksList.size() != 0) {
			db.bookmarksJson.put("post_bookmarks", db.bookmarksList);
			db.bookmarksJson.toJSONString();
			bookmarksJson = db.bookmarksJson;
		}

		//personal photos, the image files are copied into the backup images folder
		for (City city : (List<City>) cities) {
			if (city.getCityId() != currentCityId) continue;
			for (Photo photo : db.backupPhotos()) {
				JSONObject photoJson = new JSONObject();
				// A photo with a null or empty file name is skipped entirely, with neither a JSON
				// entry nor a file copy.
				if (photo.getPhoto_file() != null && photo.getPhoto_file().length() != 0) {
					photoJson.put("pack_id", city.getLocationId());
					photoJson.put("img_id", "" + photo.getId());
					photoJson.put("img_fname", photo.getPhoto_file());
					photoJson.put("img_comment", photo.getDescription());
					// A nonzero location id ties the photo to a custom location, otherwise to a
					// sight; e.g. location 0 and sight 12 give attr_cs_flag "1" and attr_cs_id
					// "12", sent as strings unlike other sections.
					if (photo.getLocationId() != 0) {
						photoJson.put("attr_cs_flag", "2");
						photoJson.put("attr_cs_id", "" + photo.getLocationId());
					} else {
						photoJson.put("attr_cs_flag", "1");
						photoJson.put("attr_cs_id", "" + photo.getSightId());
					}
					photoJson.put("unix_time", photo.getDate_time());
					// The entry is added before the copy, so a missing or failed image file still
					// leaves the photo in the JSON.
					db.photosList.add(photoJson);
					try {
						File photoFile = new File(db.photoFolder, photo.getPhoto_file());
						if (photoFile.exists()) {
							Utils.copyDirectory(photoFile, new File(BackupManager.backupImagesFolder + File.separator + photo.getPhoto_file()));
							// The resize pass covers the whole backup images folder and runs again
							// after each copied photo.
							Utils.checkAndResizeImages(new File(BackupManager.backupImagesFolder.getAbsolutePath()));
						}
					} catch (Exception e) {
						// A copy or resize failure is only printed, and the loop continues with
						// the next photo.
						e.printStackTrace();
					}
				}
			}
		}
		JSONObject photosJson = null;
		if (db.photosList.size() != 0) {
			db.photosJson.put("post_personal_photos", db.photosList);
			db.photosJson.toJSONString();
			photosJson = db.photosJson;
		}

		//user tracks
		for (City city : (List<City>) cities) {
			// Tracks are not limited to the current city: they are fetched for each selected city
			// and tagged with that city's location id.
			for (Tour tour : db.getTracksReadyForBackup(city)) {
				JSONObject trackJson = new JSONObject();
				trackJson.put("pack_id", city.getLocationId());
				trackJson.put("tr_id", tour.getTrackId());
				JSONObject trackInfo = new JSONObject();
				trackInfo.put("path", tour.getPath());
				trackInfo.put("tr_name", tour.getTrackName());
				trackInfo.put("tr_description", tour.getTourDescription());
				List<TrackSight> trackSights = Utils.parseTrackSights(tour.getTrackSights());
				LinkedList images = new LinkedList<>();
				// A null result from parseTrackSights leaves an empty images list rather than
				// omitting the key.
				if (trackSights != null) {
					for (int i = 0; i < trackSights.size(); i++) {
						JSONObject imageJson = new JSONObject();
						imageJson.put("coord", trackSights.get(i).getSkCoordinate());
						String imgName = trackSights.get(i).getImgName();
						imageJson.put("dev_fname", imgName);
						// The same image name is sent as both the device and the location file
						// name.
						imageJson.put("loc_fname", imgName);
						images.add(imageJson);
					}
				}
				trackInfo.put("images", images);
				trackJson.put("tr_info", trackInfo);
				trackJson.put("unix_time", tour.getDateTime());
				db.tracksList.add(trackJson);
			}
		}
		JSONObject tracksJson = null;
		if (db.tracksList.size() != 0) {
			db.tracksJson.put("post_user_tracks", db.tracksList);
			db.tracksJson.toJSONString();
			tracksJson = db.tracksJson;
		}

		// The seven section keys all differ, so putAll never overwrites and the merged object has
		// at most seven keys.
		JSONObject backupJson = new JSONObject();
		if (customToursJson != null) {
			backupJson.putAll(customToursJson);
		}
		if (customLocationsJson != null) {
			backupJson.putAll(customLocationsJson);
		}
		if (stampVisitsJson != null) {
			backupJson.putAll(stampVisitsJson);
		}
		if (takenToursJson != null) {
			backupJson.putAll(takenToursJson);
		}
		if (bookmarksJson != null) {
			backupJson.putAll(bookmarksJson);
		}
		if (photosJson != null) {
			backupJson.putAll(photosJson);
		}
		if (tracksJson != null) {
			backupJson.putAll(tracksJson);
		}
		String jsonString;
		// A size of 0 means every section was empty; then nothing is written, zipped or uploaded
		// and the empty message is returned.
		if (backupJson.size() == 0) {
			jsonString = null;
		} else {
			jsonString = backupJson.toJSONString();
		}

		if(jsonString != null) {
			//store the json file
			BackupManager dbWithContext = BackupManager.getInstance(CalvaZaApplication.appContext);
			try {
				// The zip step reads json.txt from Utils.BaseBackupPath, so that path and this
				// backupFolder must name the same folder for the new file to be zipped.
				File jsonFile = new File(dbWithContext.backupFolder + File.separator + "json.txt");
				// Deleting first means the append-mode writer starts on an empty file, so json.txt
				// holds only this run's JSON plus one newline.
				jsonFile.delete();
				try {
					if (!jsonFile.exists()) {
						jsonFile.createNewFile();
					}
					BufferedWriter writer = new BufferedWriter(new FileWriter(jsonFile, true));
					writer.write(jsonString);
					writer.newLine();
					writer.flush();
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
					// a partial json.txt is neither zipped nor uploaded
					return e.getMessage();
				}
			} catch (Throwable e) {
				// ignored
			}
			/*
			*the json file is always zipped, the images folder only for a backup
			*/
			String[] usefulFiles;
			// The images folder is added to the zip only for a backup; otherwise the zip holds
			// json.txt alone.
			if (Constants.IS_BACKUP){
				usefulFiles = new String[] {Utils.BaseBackupPath+File.separator+"json.txt",
						Utils.BaseBackupPath+File.separator+"images"};
			}else {
				usefulFiles = new String[] {Utils.BaseBackupPath+File.separator+"json.txt"};
			}

			//Zip the usefull file
			boolean fileReady = zip(usefulFiles);
			/*
			*If zip is ok we call the upload web api
			*/
			if(fileReady) {
				// Called on the background thread, so the upload blocks only this task.
				BackUpResponse backupResponse = BackupManager.getInstance().uploadZippedData(Constants.IS_BACKUP, 0);
				/*
				* on success we update the back up date and the shown items
				*/
				if(backupResponse.getStatus() == 1){
					BackupManager.getInstance().resetItemsForBackUp();
					BackupManager backupManager = BackupManager.getInstance();
					String bkUnixDate = backupResponse.getBk_unix_date();
					Utils.printMsg("updateCityBackupTime(List<City> citiesToReset, String bk_unix_date):" + bkUnixDate);
					// Every selected city gets the server's backup date, including cities whose
					// items were skipped by the current-city check.
					for (City city : (List<City>) cities) {
						backupManager.updateCityBackupTime(city.getCityId(), bkUnixDate);
					}
					// The activity's fields are replaced here so that onPostExecute shows the
					// refreshed cities.
					this.activity.backUpItems = BackupManager.getInstance().getBackUpItems();
					this.activity.cities.clear();
					this.activity.cities = this.activity.backUpItems.getCities();
					returnMessage = this.activity.getString(R.string.backup_sucessfull);
				} else {
					returnMessage = backupResponse.getMsg();
				}
			}
		}
		return returnMessage;
	}

	/*
	*if the background is completed or all the web processes
	* are done
	* we want to close the progress dialog
	 * we want to show the cities in the screen
	 * and we alert the user with the result message
	*/
	@Override
	public void onPostExecute(String returnMessage) {
		// Dismissed only when showing, so a dialog that failed to appear in onPreExecute is not
		// dismissed.
		if(progressDialog.isShowing()) progressDialog.dismiss();
		// After a successful upload this is the refreshed list; otherwise the activity's list is
		// unchanged.
		activity.showCities(activity.cities);
		// The message is the success string, the server message, the write error's message, or
		// empty.
		Utils.showAlertDialog(activity, returnMessage);
	}

	/*
	*File Zipping starts
	 * file[0]=jsonfile
	 * file[1]=images (only for a backup)
	 * plain files are added as single entries, folders are zipped with their content
	*/
	private boolean zip(String[] _files) {
		// Stays false unless the try block runs to its end.
		boolean state = false;
		BufferedInputStream origin = null;
		ZipOutputStream out = null;
		try {
			// The zip always has the same name in the app root folder, and the output stream
			// replaces any earlier zip.
			String zipFileName = Utils.getAppRootFolder() + File.separator + "zipFile.zip";
			FileOutputStream dest = new FileOutputStream(new File(zipFileName));
			out = new ZipOutputStream(new BufferedOutputStream(dest));
			// Files are copied into the zip in chunks of up to 2048 bytes.
			byte[] data = new byte[2048];
			for (String _file : _files) {
				// Only the last path component is kept, so json.txt sits at the zip root and a
				// folder's name becomes its base name in the zip.
				final String filename = _file.substring(_file.lastIndexOf(File.separator) + 1);
				File file = new File(_file);
				if (!file.isDirectory()) {
					FileInputStream fi = new FileInputStream(_file);
					origin = new BufferedInputStream(fi, 2048);
					ZipEntry entry = new ZipEntry(filename);
					out.putNextEntry(entry);
					int count;
					while ((count = origin.read(data, 0, 2048)) != -1) {
						out.write(data, 0, count);
					}
					origin.close();
				} else {
					// Directories such as the images folder are written by
					// BackupManager.zipDirectory into the same open stream, under the folder's
					// name.
					BackupManager.zipDirectory(file, out, filename);
				}
			}
			out.flush();
			out.close();
			// This is reached only if every entry was added. Any exception returns false, and no
			// upload happens. This includes json.txt being absent.
			state = true;
		} catch (Exception e) {
	    e.printStackTrace();
		} finally {
			// Closing again here covers the case where an exception left the streams open before
			// the normal close.
			try {
				if (origin != null) origin.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return state;
	}
}
