/*
 * Copies an image file into the device's shared picture collection for a Unity game, and handles
 * the storage-permission exchange that comes before it. initialize must run first. It captures the
 * Unity activity that every later call uses and registers the singleton with LifeCycle, from which
 * onRequestPermissionsResult is reached. GetStoragePermissions returns 1, 0 or -1 at once, and a
 * pending request is answered later through a Unity message. ScanFile inserts a MediaStore row,
 * streams the source bytes into it through saveFile, then broadcasts the new URI to the media
 * scanner.
 */
package com.meldaro.saveimage;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;

import com.weldanix.sdk.framework.ILifeCycle;
import com.weldanix.sdk.framework.LifeCycle;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SaveImageToPhone extends ILifeCycle {
    /**
     * Null until initialize runs. Every method that reaches permissions or the content resolver
     * dereferences it.
     */
    private Activity activity;

    private static SaveImageToPhone _instance;
    public static SaveImageToPhone getInstance(){
        if( _instance == null ){
            _instance = new SaveImageToPhone();
        }
        return _instance;
    }

    /**
     * Tag for the permission request. onRequestPermissionsResult ignores results that carry any
     * other code.
     */
    private static final int REQUEST_CODE = 888;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public void initialize(){
        activity = UnityPlayer.currentActivity;
        LifeCycle.getInstance().add(this);
    }

    /**
     * Returns 1 when writing is already allowed and 0 when a request dialog was just started, with
     * the answer arriving later as an OnPermission message. Returns -1 if the check threw, for
     * example while activity is still null. Android 13 (TIRAMISU) and later return 1 without any
     * check. Only the write permission is checked, though both are requested.
     */
    public int GetStoragePermissions(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return 1;
        }
        try{
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,PERMISSIONS_STORAGE, REQUEST_CODE);
                return 0;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            return -1;
        }
        return 1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            // Only the first result is read, which matches READ_EXTERNAL_STORAGE because results
            // follow the order of PERMISSIONS_STORAGE. A grant while external storage is not
            // mounted sends no message at all, so Unity hears neither succ nor fail.
            if (grantResults != null
                    && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ){
                    UnityPlayer.currentActivity.runOnUiThread(()->UnityPlayer.UnitySendMessage("SaveImageToPhone", "OnPermission", "succ"));
                }
            }
            else {
                UnityPlayer.currentActivity.runOnUiThread(()-> UnityPlayer.UnitySendMessage("SaveImageToPhone", "OnPermission", "fail"));
            }
        }
    }


    /**
     * From Android 10 (Q) this returns the app-specific Pictures directory. Older versions get the
     * shared public Pictures directory.
     */
    public String getPicturesPath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            return activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        }
        File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return sdDir.getAbsolutePath();
    }

    /**
     * path is the source file to copy. folder is used only on Android 10 and later, where it
     * becomes a subfolder of Pictures, so folder "Shots" gives Pictures/Shots.
     */
    public void ScanFile(String path, String folder) {
        long currentTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        // MediaStore date columns hold seconds, so 1234567 ms is stored as 1234.
        values.put(MediaStore.MediaColumns.DATE_ADDED, currentTime / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, currentTime / 1000);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folder);
            // insert may return null. saveFile then returns without writing, and the broadcast
            // below still goes out with a null URI.
            uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            saveFile(path, uri);
        }
        else{
            uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            saveFile(path, uri);
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(uri);
        activity.sendBroadcast(intent);
    }

    private Uri GetUri(String filePath){
        return Uri.fromFile(new File(filePath));
    }


    /**
     * Copies the source file byte for byte into the MediaStore entry. It returns silently when the
     * URI or output stream is null or the source file is missing. Any I/O error is printed and
     * swallowed, so the caller never learns whether the copy succeeded.
     */
    private void saveFile(String sourceFilePath, Uri outputUri) {
        if (outputUri == null) {
            return;
        }
        ContentResolver resolver = activity.getContentResolver();

        OutputStream os = null;
        InputStream is = null;
        try {
            os = resolver.openOutputStream(outputUri);
            if (os == null) {
                return;
            }

            File srcFile = new File(sourceFilePath);
            if (!srcFile.exists()) {
                return;
            }
            is = new FileInputStream(srcFile);
            byte[] buffer = new byte[1024];
            while (true) {
                int readNum = is.read(buffer);
                if (readNum == -1) {
                    break;
                }
                // Only readNum bytes are written because the last chunk is usually partial: a
                // 2500-byte file writes 1024, 1024, then 452.
                os.write(buffer, 0, readNum);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here whether the copy finished or failed.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
