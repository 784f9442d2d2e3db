/*
 * Keeps app-wide static state and the helpers that screens share. initAppSettings fills the screen
 * metrics, typefaces, magnetometer flag, version name and the folder paths derived from
 * getAppRootFolder(); the image, backup and retrieve paths, and the helpers that build on them
 * such as getImagePath and getBitmapFromFileScaled, read those fields, so it has to run before
 * them. The full-version flag lives only in memory: checkAppVersion rebuilds it from the prefs or
 * the upgrade database, and UpgradeActivity.unlockFullVersion sets it after storing the same SHA-1
 * value that checkAppVersion looks for. Most dialog helpers end in showBasicOkDialog, and the
 * distance formatters read the unit pref on every call.
 */
package com.calvaza.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;

import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.common.CalvaZaApplication;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.TrackSight;
import com.calvaza.android.tabs.main.helpers.CameraActivity;
import com.calvaza.android.tabs.upgrade.UpgradeActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.ui.CustomDialogView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import app.database.BackupManager;
import app.database.DatabaseHelper;
import app.database.PrefsStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

/**
 * App-wide state (current city and location, full-version flag, settings and paths) and helpers
 * for toasts, dialogs, formatting, files and bitmaps.
 */
public class Utils {

    /**
     * Filled by initAppSettings from DisplayMetrics; both stay 0 until it runs. ScreenWidth is the
     * pixel width in the orientation at that moment.
     */
    public static float ScreenDensity;
    public static int ScreenWidth;

    /**
     * Null until initAppSettings assigns them.
     */
    public static Typeface Roboto_Regular;
    public static Typeface Roboto_Bold;
    public static Typeface Roboto_Medium;
    public static Typeface Iowan_Old_Italic;
    public static Typeface Iowan_Old_Roman;

    /**
     * False until initAppSettings runs, and also when the device has no sensor service or no
     * magnetic field sensor.
     */
    public static boolean isMagnetometerPresent;
    /**
     * Null until initAppSettings, and it stays null if the package lookup fails.
     */
    public static String APP_VERSION_NAME;

    /**
     * Set by initAppSettings; until then they are null, and concatenating a null path gives the
     * text "null".
     */
    public static String BaseImagesPath;
    public static String BaseBackupPath;
    public static String RetrieveBaseDir;
    public static String RetrieveItemZipPath;
    public static String TermsAndCondUrl = "https://www.tourguide.example/terms";

    /** Name of the entry Decompress is unzipping. */
    public static String unzippedFile;

    /**
     * Static, so these live only as long as the process; the full-version flag is rebuilt from
     * stored data by checkAppVersion.
     */
    private static City currentCity;
    private static Location currentLocation;
    private static boolean fullVersionApp;

    // State section
    public static City getCurrentCity() {
        return currentCity;
    }

    public static void setCurrentCity(City city, Context context) {
        currentCity = city;
    }

    public static Location getCurrentLocation() {
        return currentLocation;
    }

    public static void setCurrentLocation(Location location) {
        currentLocation = location;
    }

    /**
     * false while no location is known or while it is the city centre that GeoUtils sets with
     * provider "Z".
     */
    public static boolean isLocationAssigned() {
        return currentLocation != null && !"Z".equals(currentLocation.getProvider());
    }

    public static boolean isFullVersionApp() {
        return fullVersionApp;
    }

    public static void setFullVersionApp(boolean isFullVersion) {
        fullVersionApp = isFullVersion;
    }

    /**
     * Sets screen metrics, typefaces, sensor flag, version name and the folders under
     * getAppRootFolder(). No font file is shipped, so the typefaces are the system ones.
     */
    public static void initAppSettings(Context context) {
        // density is the pixels-per-dp factor, for example 2.0 on a screen with two pixels per dp.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ScreenDensity = metrics.density;
        ScreenWidth = metrics.widthPixels;

        // The family names pick system fonts; no font file is read here.
        Roboto_Regular = Typeface.create("sans-serif", Typeface.NORMAL);
        Roboto_Bold = Typeface.create("sans-serif", Typeface.BOLD);
        Roboto_Medium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        Iowan_Old_Italic = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
        Iowan_Old_Roman = Typeface.SERIF;

        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The null check covers a device without a sensor service, which leaves the flag false.
        isMagnetometerPresent = sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;

        try {
            // On NameNotFoundException the version name keeps its earlier value.
            APP_VERSION_NAME = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // With a root of ".../files" this gives ".../files/images", ".../files/backup" and
        // ".../files/retrieve/retrieve.zip", because the zip path nests inside RetrieveBaseDir.
        String root = getAppRootFolder().getAbsolutePath();
        BaseImagesPath = root + File.separator + "images";
        BaseBackupPath = root + File.separator + "backup";
        RetrieveBaseDir = root + File.separator + "retrieve";
        RetrieveItemZipPath = RetrieveBaseDir + File.separator + "retrieve.zip";
    }

    /**
     * Restores the full-version flag from what was persisted: a premium account in the prefs, or
     * an upgrade row holding the SHA-1 of the in-app purchase.
     */
    public static void checkAppVersion() {
        Context context = CalvaZaApplication.appContext;
        // A stored premium value of 1 is enough and returns before the database is opened; a
        // missing key reads as 0.
        if (new PrefsStore(context).prefs.getInt("USER_PREMIUM", 0) == 1) {
            setFullVersionApp(true);
            return;
        }

        DatabaseHelper dbHelper = null;
        SQLiteDatabase dataBase = null;
        Cursor cursor = null;
        try {
            // The row searched for is the one UpgradeActivity.unlockFullVersion writes: its
            // version column holds the SHA-1 hex of the in-app purchase id.
            dbHelper = new DatabaseHelper(context, "upgrade.sqlite");
            dataBase = dbHelper.openDataBase();

            cursor = dataBase.query("upgrade", null, "version = ?",
                    new String[]{makeSHA1Hash(Constants.InAppPurchaseForUpgrade)}, null, null, null);
            // Any matching row turns the flag on. Nothing here turns it off, so a true set earlier
            // stays true.
            if (cursor.getCount() > 0) {
                setFullVersionApp(true);
            }
        } catch (Exception e) {
            // Any failure, such as a missing database or table, is only printed and leaves the
            // flag unchanged.
            e.printStackTrace();
        } finally {
            // Each resource is closed only if it got opened, so a failure partway through the try
            // is still cleaned up.
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (dataBase != null) {
                dataBase.close();
            }
        }
    }

    /** The versionCode, or 0 when the package is not found. */
    public static int getCurrentAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 is the fallback when the package lookup fails.
            e.printStackTrace();
            return 0;
        }
    }

    // Log, toast and dialog section
    public static void printMsg(String message) {
        LogUtils.printMessage(message);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /** Printed always; shown as a toast only in the development version. */
    public static void showToastDebug(final String message) {
        printMsg(message);
        // Posting to the main looper lets code on worker threads call this, since the toast is
        // then made on the UI thread.
        if (LogUtils.isInDevelopment) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(CalvaZaApplication.appContext, message);
                }
            });
        }
    }

    /** The top slider message sits at the top of the screen. */
    public static void ShowCustomDialog(Context context, String message, int layoutRes) {
        CustomDialogView dialog = new CustomDialogView(context, message, layoutRes);
        // Only the top slider layout gets top gravity; every other layout keeps the window's
        // default placement.
        if (layoutRes == R.layout.dialog_top_slider_msg) {
            dialog.getWindow().setGravity(Gravity.TOP);
        }
        dialog.show();
    }

    public static void showAlertDialog(Context context, String message) {
        showBasicOkDialog(null, message, context);
    }

    public static void showBasicOkDialog(String title, String message, Context context) {
        showBasicOkDialog(title, message, context, null);
    }

    /** With a Runnable the dialog can only be closed by OK, which runs it. */
    public static void showBasicOkDialog(String title, String message, Context context, final Runnable onOk) {
        // A null title shows no title. Without a Runnable, back or an outside tap can dismiss the
        // dialog; with one, only OK closes it, so the Runnable always runs.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(onOk == null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onOk != null) {
                            onOk.run();
                        }
                    }
                })
                .show();
    }

    public static void showOutOfMapDialog(Context context) {
        showBasicOkDialog(null, "You are outside the city map.", context);
    }

    public static void showNoGpsDialog(Context context) {
        showBasicOkDialog(null, "GPS is turned off. Please turn it on in the location settings.", context);
    }

    public static void showLocationUnknownDialog(Context context) {
        showBasicOkDialog(null, "Your location is not known yet. Please try again in a moment.", context);
    }

    public static void showNoInternetDialog(Context context) {
        showBasicOkDialog(null, "No internet connection.", context);
    }

    /** fromLockedFeature is passed as the "fromLockedFeature" extra. */
    public static void openUpgradeActivity(Context context, boolean fromLockedFeature) {
        Intent intent = new Intent(context, UpgradeActivity.class);
        // SINGLE_TOP with REORDER_TO_FRONT reuses a running UpgradeActivity instead of stacking a
        // new one; the intent then reaches its onNewIntent, which calls setIntent so that onResume
        // reads the new extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("fromLockedFeature", fromLockedFeature);
        context.startActivity(intent);
    }

    /** A view with no tab id makes onTabMenuClick open MainActivity. */
    public static void openMainActivity(Activity activity) {
        ((AppCompatActivityBase) activity).onTabMenuClick(new View(activity));
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused there is no window token, so nothing is hidden.
        if (view != null) {
            hideSoftKeyboard(view);
        }
    }

    public static void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no active network, which counts as offline; a
        // network that is still connecting also counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network-based location being on does not make this
        // true.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    // Resources, text and numbers section
    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static Drawable getDrawable(Resources resources, int resId) {
        return ResourcesCompat.getDrawable(resources, resId, null);
    }

    public static Uri getUriFromResource(Context context, int resId) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
    }

    public static Spanned HtmlToSpanned(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /** km is shown in km or miles as the distanceMetric pref says, e.g. "1.2 km". */
    public static String formatDistanceString(double km) {
        // The pref is read again on every call, so a change applies at once. In miles, 2.0 km
        // gives 2.0 × 0.621371 = 1.24 and prints "1.2 mi"; Locale.US keeps the decimal point a
        // dot.
        if (new PrefsStore(CalvaZaApplication.appContext).isKmModeOn()) {
            return String.format(Locale.US, "%.1f km", km);
        }
        return String.format(Locale.US, "%.1f mi", convertKmToMile(km));
    }

    public static String formatDistanceAwayString(double km) {
        return formatDistanceString(km) + " away";
    }

    /** e.g. 90 gives "1h 30min" and 45 gives "45 min". */
    public static String formatDurationString(double minutes) {
        // Math.round rounds halves up, so 89.5 becomes 90 and prints "1h 30min"; 120 prints "2h
        // 0min", because the minutes are shown even when they are zero.
        long total = Math.round(minutes);
        if (total < 60) {
            return total + " min";
        }
        return (total / 60) + "h " + (total % 60) + "min";
    }

    public static double convertKmToMile(double km) {
        return km * 0.621371;
    }

    public static double round(double value, int places) {
        // BigDecimal.valueOf works from the double's shortest decimal text, so 2.675 at 2 places
        // becomes 2.68 with HALF_UP.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /** Walking at 4 km/h plus 15 minutes at each sight. */
    public static double getCustomWalkDurationHrs(double distanceInMeters, int sightsCount) {
        // For 2000 m and 3 sights: 2 / 4 = 0.5 h of walking plus 3 × 15 / 60.0 = 0.75 h, which
        // gives 1.25 hours.
        return (distanceInMeters / 1000) / 4 + sightsCount * 15 / 60.0;
    }

    public static String getFileSize(double bytes) {
        // The byte count is cut to a whole long, and Commons IO rounds down to a whole unit, so
        // 1536 gives "1 KB".
        return FileUtils.byteCountToDisplaySize((long) bytes);
    }

    /** Lower-case hex SHA-1 of the UTF-8 text. */
    public static String makeSHA1Hash(String text) throws NoSuchAlgorithmException {
        // SHA-1 yields 20 bytes, so the result has 40 characters. %02x prints each byte as two
        // lower-case digits, and negative bytes come out as their unsigned value, for example -1
        // gives "ff".
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // Files section
    /** The app's external files folder; the guide data is unpacked into it. */
    public static File getAppRootFolder() {
        return CalvaZaApplication.appContext.getExternalFilesDir(null);
    }

    /** The map resources folder, ending with a separator. */
    public static String getMapPath() {
        // For a root of ".../files" this returns ".../files/SKMaps/".
        return new File(getAppRootFolder(), "SKMaps").getAbsolutePath() + File.separator;
    }

    public static String getImagePath(String imgName) {
        return BaseImagesPath + File.separator + imgName;
    }

    /** Copies a file or a whole folder, creating the parent folders. */
    public static void copyDirectory(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            // A folder is copied recursively with its contents; anything else is copied as a
            // single file.
            FileUtils.copyDirectory(src, dst);
        } else {
            FileUtils.copyFile(src, dst);
        }
    }

    /** Closes both streams. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            // The finally block closes both streams even when the copy throws, input first.
            IOUtils.copy(in, out);
        } finally {
            in.close();
            out.close();
        }
    }

    /** Images whose longer side is over 1920 get CameraActivity's rotate, resize and compress. */
    public static void checkAndResizeImages(File dir) {
        // listFiles gives null when dir is not a folder or cannot be read; the method then does
        // nothing.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds only the size is read and no pixels are allocated. A file
            // that is not an image leaves the sizes at -1, so it fails the test below and is
            // skipped.
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // The test is strict: 4000x3000 is processed, while 1920x1080 is left alone.
            if (options.outWidth > 1920 || options.outHeight > 1920) {
                try {
                    CameraActivity.imageRotateResizeCompress(file);
                } catch (IOException e) {
                    // A failure on one image is printed, and the loop goes on to the next file.
                    e.printStackTrace();
                }
            }
        }
    }

    /** Copies the image of every track sight in the JSON into BaseImagesPath. */
    public static boolean backUpTrackImages(String trackSightsJson) {
        // Null or malformed JSON gives a null list, so nothing is copied; the method returns true
        // in every case.
        List<TrackSight> trackSights = parseTrackSights(trackSightsJson);
        if (trackSights != null) {
            for (TrackSight ts : trackSights) {
                BackupManager.backUpTrackImages(ts.getImgName());
            }
        }
        return true;
    }

    /** null for null or malformed JSON. */
    public static List<TrackSight> parseTrackSights(String json) {
        if (json == null) {
            return null;
        }
        try {
            // The anonymous TypeToken subclass carries the List<TrackSight> element type to Gson.
            // The text "[]" gives an empty list.
            return new Gson().fromJson(json, new TypeToken<List<TrackSight>>() {
            }.getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Bitmaps section
    /**
     * A Uri with a scheme is read through the content resolver. Otherwise its path is a guide
     * file under getAppRootFolder(), e.g. "/attr/0000.jpg".
     */
    public static Bitmap getBitmapFromSDCard(Uri uri) throws IOException {
        // A content or file URI has a scheme and is read through the resolver; decodeStream
        // returns null for data that is not an image, and the stream is closed in every case.
        if (uri.getScheme() != null) {
            InputStream in = CalvaZaApplication.appContext.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        }
        // The scheme-less path is joined under the app root, so "/attr/0000.jpg" becomes
        // <root>/attr/0000.jpg. A missing file throws instead of returning null.
        File file = new File(getAppRootFolder(), uri.getPath());
        if (!file.exists()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /** A user photo in BaseImagesPath; null when it cannot be read. */
    public static Bitmap getBitmapFromFile(String fileName, Context context) {
        // The name is resolved inside BaseImagesPath; decodeFile returns null for a missing or
        // unreadable file.
        return BitmapFactory.decodeFile(new File(BaseImagesPath, fileName).getAbsolutePath());
    }

    /**
     * path is "/" and a file name in BaseImagesPath. The image is sub-sampled until its longer
     * side is below 1024. null when it cannot be read.
     */
    public static Bitmap getBitmapFromFileScaled(String path, Context context) {
        // The leading "/" in path supplies the separator, so plain concatenation builds the full
        // path.
        String file = BaseImagesPath + path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        options.inSampleSize = 1;
        // inSampleSize doubles until the longer side divided by it falls below 1024. For
        // 3000x2000: 3000 needs a factor of 2, 1500 needs 4, and 750 stops, so about 750x500 is
        // decoded. An unreadable file reports -1, skips the loop, and the final decode returns
        // null.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize >= 1024) {
            options.inSampleSize *= 2;
        }
        // The flag must be cleared, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file, options);
    }

    /** Centre crop scaled to width x height; the bitmap is returned as is while a size is 0. */
    public static Bitmap modifyBitmapCrop(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // extractThumbnail scales until both sides cover the target, then crops the middle, so
        // 400x300 cropped to 100x100 scales to about 133x100 and trims the sides.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height);
    }

    public static Bitmap modifyBitmapRotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering smooths the rotated pixels. A 90 or 270 degree turn swaps the sides, so
        // 400x300 becomes 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The EXIF rotation in degrees: 0, 90, 180 or 270. */
    public static int getExifOrientation(String path) {
        try {
            // A missing tag reads as ORIENTATION_NORMAL. Flipped or transposed values match none
            // of the cases and give 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (IOException e) {
            // An unreadable file is printed and treated as not rotated.
            e.printStackTrace();
        }
        return 0;
    }
}
