/*
 * Takes a photo with the device's camera app and stages it for the caller. onCreate checks that a
 * camera exists and that the needed permissions are granted, asking for them with request code 6
 * if not, and then takePhoto launches the capture with request code 18. The capture goes to a file
 * in the app's external files directory, shared with the camera app through a FileProvider content
 * URI, and that URI is returned as the "imageUri" result extra. State lives in static fields, so
 * the static helper imageUriProcess can run after this activity has finished. It copies the image
 * from imageUri into the app's images directory, then rotates, downsizes and recompresses it
 * there.
 */
package com.calvaza.android.tabs.main.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.calvaza.android.u31.R;
import com.calvaza.android.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraActivity extends Activity {

    /**
     * Static fields carry the capture's state from takePhoto to imageUriProcess; they are
     * overwritten by each new capture.
     */
    public static String filePath;
    public static String fileName;
    public static Uri imageUri;
    public static Uri fileUri;
    /**
     * Capture time in milliseconds; it names the timestamped temp file and the final
     * "<timeTaken>.jpg" copy.
     */
    public static long timeTaken;
    /**
     * Guards against launching a second capture while one is pending; it is set after launching
     * and cleared only in onActivityResult.
     */
    public static boolean takingPhoto = false;
    public static String resImagePath;
    public static String resImageName;

    // From SDK 33 on the storage permissions are never granted, so only the camera is asked for.
    public final String[] permissions = Build.VERSION.SDK_INT >= 33 ? new String[]{Manifest.permission.CAMERA} : new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cleared so a URI left from an earlier capture cannot be processed if this run fails or
        // is cancelled.
        imageUri = null;

        // Checking the availability of the camera
        PackageManager pm = getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {

            // Checking if all permissions needed by the camera are granted
            boolean hasAllPermissions = true;
            for (String perm : permissions) {
                int res = ContextCompat.checkSelfPermission(this, perm);
                if (res != PackageManager.PERMISSION_GRANTED) {
                    hasAllPermissions = false;
                    break;
                }
            }

            if (hasAllPermissions) {
                Utils.showToastDebug("onCreate.takePhoto()");
                takePhoto();
            } else {

                Utils.showToastDebug("Asking permissions for taking photo");
                // Asking permission to take photo
                List<String> permissionsNeeded = new ArrayList<String>();
                // Only the permissions still missing are requested; the result comes back under
                // request code 6.
                for (String perm : permissions) {
                    if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                        permissionsNeeded.add(perm);
                    }
                }
                if (permissionsNeeded.size() > 0) {
                    ActivityCompat.requestPermissions(this, permissionsNeeded
                            .toArray(new String[permissionsNeeded.size()]), 6);
                }
            }
        } else {
            Utils.showToast(this, "No camera found on this device");
            finish();
        }

    }

    public void takePhoto() {

        // Because the flag is static, a new instance created while a capture is pending closes
        // itself instead of starting another.
        if (takingPhoto) {
            Utils.showToastDebug("CameraActivity.takePhoto()@ duplicate run");
            finish();
            return;
        }

        timeTaken = System.currentTimeMillis();
        Utils.printMsg("CameraActivity.takePhoto().timeTaken@" + timeTaken);

        SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                getString(R.string.image_file_name_format), Locale.US);
        // The file name is built from a date pattern resource using Locale.US, so the digits do
        // not depend on the device language.
        fileName = timeStampFormat.format(new Date(timeTaken)) + ".jpg";
        filePath = getExternalFilesDir(null).getAbsolutePath() + File.separator + fileName;
        File tempPhotoFile = new File(filePath);
        fileUri = Uri.fromFile(tempPhotoFile);

        // Taking photo
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoUri = FileProvider.getUriForFile(this, "com.calvaza.android.u31", tempPhotoFile);
        imageUri = photoUri;
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 18);
        takingPhoto = true;
    }

    /**
     * Returns the URI of the captured image as the activity result
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Utils.showToastDebug("CameraActivity.onActivityResult()@" + requestCode);
        // A cancelled capture or an unexpected request code sets no result, so the caller sees the
        // default cancelled result with no extra.
        if (resultCode != RESULT_OK || requestCode != 18) { // Intent operation failure
            imageUri = null;
            Utils.showToast(this, "Unable to process photo");

        } else { // Intent operation success
            // Returning the camera image URI as activity result
            Intent resultData = new Intent();
            resultData.putExtra("imageUri", imageUri.toString());
            setResult(RESULT_OK, resultData);
        }

        // Cleared on both paths so a later capture is not refused as a duplicate.
        takingPhoto = false;
        finish(); // Finish this activity immediately
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Utils.printMsg("CameraActivity.onRequestPermissionsResult()@" + requestCode);
        // Results for any other request code are ignored here.
        if (requestCode != 6) return;

        // Checking if all permissions were granted
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {

                // A permission was denied, the screen is closed from the dialog
                Runnable returnRunnable = new Runnable() {

                    @Override
                    public void run() {
                        Utils.showToastDebug("Closing activity");
                        finish();
                    }
                };

                // Showing dialog
                Utils.showBasicOkDialog(getString(R.string.permission_needed),
                        getString(R.string.image_permission_denied), this, returnRunnable);
                return;
            }
        }
        Utils.showToastDebug("onRequestPermissionsResult.takePhoto()");
        takePhoto();
    }

    @Override
    public void onResume() {
        Utils.showToastDebug("onResume()");
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Utils.showToastDebug("onNewIntent()");
        super.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        Utils.showToastDebug("onDestroy()");
        super.onDestroy();
    }

    /**
     * Overwrites imgFile with a JPEG at quality 75 whose longer side is at most 1920 pixels, after
     * rotating by the EXIF orientation when it is above 0. The size limit is checked on the
     * rotated bitmap.
     */
    public static void imageRotateResizeCompress(File imgFile) throws IOException {

        // Loading bitmap from file
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap orgBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
        int orientation = Utils.getExifOrientation(imgFile.getAbsolutePath());
        Utils.printMsg("options.outMimeType@" + options.outMimeType);

        // Rotating image
        if (orientation > 0) {
            orgBitmap = Utils.modifyBitmapRotate(orgBitmap, orientation);
        }

        int maxPixels = 1920;
        int orgWidth = orgBitmap.getWidth();
        int orgHeight = orgBitmap.getHeight();

        Utils.printMsg("imageRotateAndCompress().orientation/width/height@"
                + orientation + "/" + orgWidth + "/" + orgHeight);

        // Images already within 1920 pixels on both sides are only recompressed, not scaled.
        if(orgWidth > maxPixels || orgHeight > maxPixels){

            float aspectRatio = (float) orgWidth / (float) orgHeight;
            Utils.printMsg("imageRotateAndCompress().aspectRatio@" + aspectRatio);

            // Resizing image by width
            if (orgWidth > orgHeight) {
                orgBitmap = Bitmap.createScaledBitmap(orgBitmap, maxPixels,
                        (int) Math.floor(maxPixels / aspectRatio), false);

            // Resizing image by height
            } else {
                orgBitmap = Bitmap.createScaledBitmap(orgBitmap,
                        (int) Math.floor(maxPixels * aspectRatio), maxPixels, false);
            }
        }

        // Compressing image
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        orgBitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
        // The whole JPEG is built in memory before the file is opened, so the original is
        // truncated only once compression has finished.
        byte[] bitmapData = bos.toByteArray();

        // Replacing old image with the new resized version
        OutputStream out = new FileOutputStream(imgFile);
        try {
            out.write(bitmapData);
        } finally {
            out.close();
        }
    }

    /**
     * Takes the resulting image from the camera and puts it in the images directory
     * @param context Instance of the calling context
     * @return True if passing the image was successful, otherwise false
     */
    public static boolean imageUriProcess(Context context) {

        // With no pending capture URI this returns false without any message.
        boolean success = false;
        if (imageUri != null) {

            try {

                // Getting path of the images directory
                String externalDir = Utils.BaseImagesPath + File.separator;
                File directory = new File(externalDir);
                if (!directory.exists()) directory.mkdirs();

                // Saving to file the resulting image from the image capture
                File tempPhotoPath = new File(externalDir + timeTaken + ".jpg");
                Utils.copyStream(context.getContentResolver()
                        .openInputStream(imageUri), new FileOutputStream(tempPhotoPath));

                // Resizing, rotating and compressing image stored in file
                imageRotateResizeCompress(tempPhotoPath);

                // Storing path and name of resulting image
                resImagePath = tempPhotoPath.getPath();
                resImageName = new File(resImagePath).getName();
                Utils.printMsg("CameraActivity.resImagePath: " + resImagePath);

                Utils.showToast(context, "New photo added");
                success = true;

            } catch (Exception e) {
                // Any failure in copying, rotating or saving clears the URI, so the same capture
                // is not processed again, and returns false.
                imageUri = null;
                Utils.showToast(context, "Failed to process photo");
                e.printStackTrace();
            }
        }
        return success;
    }

}
