/*
 * Lets the web page upload a photo taken with the camera or picked from the device. uploadPhoto
 * stores the group and request ID, then shows a source dialog. The chosen option registers this
 * command as the activity result listener and starts the camera or picker. The result is resized
 * into the cache file at PIC_LOCATION, uploaded with the group by UploadTask, then Base64-encoded
 * by ToBase64Task. The encoding is finally returned to the page through sendClientCallback. Each
 * step starts only from the previous step's success callback. A failure shows a toast and ends the
 * chain without a client callback.
 */
package com.renravel.webplayer.commands;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.renravel.adslib.AdManager;
import com.renravel.adslib.BrandBlastWebViewActivity;
import com.renravel.adslib.webplayer.command.Command;
import com.renravel.caching.MediaCache;
import com.renravel.nfl09.R;
import com.renravel.webplayer.tasks.ResizeTask;
import com.renravel.webplayer.tasks.ToBase64Task;
import com.renravel.webplayer.tasks.UploadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class PhotoUploadCommand extends Command
        implements BrandBlastWebViewActivity.ActivityResultListener, UploadTask.UploadListener,
        ResizeTask.ResizeListener, ToBase64Task.EncodeListener
{
    private static final String TAG = "PhotoUploadCommand";
    private static final String UPLOAD_URL = "http://upload.example/uploadservice/media/upload";
    /**
     * Path under the cache directory shared by all steps: the camera result is read from it,
     * resize gets it as second argument, and upload and encoding read it. Each new request reuses
     * the same file.
     */
    static final String PIC_LOCATION = "/testphoto.jpg";

    // Version of this command library, reported to AdManager.
    public static final String LIB_VERSION = "1.0";
    static {
        AdManager.setPhotoUploadVersion(LIB_VERSION);
    }

    /**
     * Request codes that let onActivityResult tell the picker result from the camera result.
     */
    protected static final int REQUEST_SELECT_PICTURE = 1;
    protected static final int REQUEST_CAMERA = 2;
    /**
     * Dialog indices must match the item order in R.array.photoUploadChoices: position 0 takes a
     * photo and position 1 picks an existing one.
     */
    protected static final int DIALOG_TAKE_PHOTO = 0;
    protected static final int DIALOG_CHOOSE_EXISTING = 1;

    private String group;
    private String callbackId;

    @Override
    public void finalize(){
        Log.d(TAG, "Photo upload got finalized!");
    }

    public String getGroup() {
        return group;
    }

    public void uploadPhoto(HashMap<String, String> args) {
        group = args.get("group");
        callbackId = args.get("requestId").toString();
        // Without a group no dialog is shown, and the request ends silently.
        if(group != null && callbackId != null) {
            choosePhotoSource();
        }
    }

    public void choosePhotoSource() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.upload_photo);
        builder.setCancelable(true);
        builder.setItems(R.array.photoUploadChoices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Any index other than the two constants is ignored.
                switch (item)
                {
                    case DIALOG_TAKE_PHOTO:
                        takePhoto();
                        break;
                    case DIALOG_CHOOSE_EXISTING:
                        chooseExisting();
                        break;
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling starts nothing and sends no callback to the page.
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Launches the camera for the user to take a photo
     */
    private void takePhoto()
    {
        ((BrandBlastWebViewActivity) activity).setActivityResultListener(this);
        // The listener is registered first so the result reaches onActivityResult. The cast
        // requires the host activity to be a BrandBlastWebViewActivity.
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app may not open a file in our private cache: it writes PIC_LOCATION through
        // PhotoOutputProvider, which the capture intent grants it.
        Uri outuri = Uri.parse("content://" + activity.getPackageName() + PhotoOutputProvider.AUTHORITY_SUFFIX + PIC_LOCATION);
        i.putExtra(MediaStore.EXTRA_OUTPUT, outuri);
        // REQUEST_CAMERA selects the camera branch when the result comes back.
        activity.startActivityForResult(Intent.createChooser(i, "Upload a thing"), REQUEST_CAMERA);
    }

    /**
     * Show the image picker
     */
    private void chooseExisting()
    {
        ((BrandBlastWebViewActivity) activity).setActivityResultListener(this);
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // REQUEST_SELECT_PICTURE selects the picker branch when the result comes back.
        activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_SELECT_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ((BrandBlastWebViewActivity) activity).setActivityResultListener(null);
        // The listener is already cleared, so later results go elsewhere. A cancelled or failed
        // result ends the flow with no message.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT_PICTURE:
                    handlePictureSelected(data);
                    break;
                case REQUEST_CAMERA:
                    // For a camera photo the resize source and destination are the same cache
                    // path.
                    resizeImage(activity.getCacheDir().getAbsolutePath() + PIC_LOCATION);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called from onActivityResult() when the user selects an image that we should resize and upload.
     */
    private void handlePictureSelected(Intent data)
    {
        Uri selectedImageUri = data.getData();
        String picPath = getPicPath(selectedImageUri);
        resizeImage(picPath);
    }

    private String getPicPath(Uri selectedImageUri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = activity.managedQuery(selectedImageUri, projection, null, null, null);
        // The column index is -1 when the query returns no cursor or lacks the DATA column, which
        // skips straight to copying.
        int column_index = cursor == null ? -1 : cursor
                .getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index != -1 && cursor.moveToFirst() && cursor.getString(column_index) != null) {
            // A provider that exposes a real file path on its first row is used directly, without
            // copying.
            return cursor.getString(column_index);
        }
        // Document and cloud providers give no file path: the image is copied to PIC_LOCATION,
        // or null is returned and the resize fails.
        String picPath = activity.getCacheDir().getAbsolutePath() + PIC_LOCATION;
        try {
            InputStream in = activity.getContentResolver().openInputStream(selectedImageUri);
            OutputStream out = new FileOutputStream(picPath);
            try {
                // Both streams are closed in the finally block, even when the copy fails.
                MediaCache.copy(in, out);
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            Log.d(TAG, "Couldn't read the picked image", e);
            return null;
        }
        return picPath;
    }

    private void resizeImage(String picPath) {
        ResizeTask resize = new ResizeTask();
        resize.setListener(this);
        // The first argument is the source path and the second the cache path that upload and
        // encoding later read.
        resize.execute(picPath, activity.getCacheDir().getAbsolutePath() + PIC_LOCATION);
    }

    @Override
    public void onResizeSuccess() {
        // Upload starts only after a successful resize, so it sends the resized file.
        uploadPic();
    }

    @Override
    public void onResizeFail() {
        Toast t = Toast.makeText(activity, "Couldn't resize photo", Toast.LENGTH_SHORT);
        t.show();
    }

    private void uploadPic() {
        Log.d(TAG, "Uploading photo to: " + UPLOAD_URL);
        // The group from uploadPhoto is passed to the upload along with the file.
        UploadTask upload = new UploadTask(UPLOAD_URL, group);
        upload.setListener(this);
        upload.execute(new File(activity.getCacheDir().getAbsolutePath() + PIC_LOCATION));
        // This toast appears as soon as the task is started, before the upload finishes.
        Toast t = Toast.makeText(activity, "Uploading photo!", Toast.LENGTH_SHORT);
        t.show();
    }

    @Override
    public void onUploadSuccess() {
        // Encoding reads the same cache file that was just uploaded.
        ToBase64Task task = new ToBase64Task();
        task.setListener(this);
        task.execute(new File(activity.getCacheDir().getAbsolutePath() + PIC_LOCATION));
    }

    @Override
    public void onUploadFail() {
        Toast t = Toast.makeText(activity, "Couldn't upload photo", Toast.LENGTH_SHORT);
        t.show();
    }

    @Override
    public void onEncodeSuccess(String image) {
        // The encoded text is inserted into the JSON as is, so AbC= yields {"imageData":"AbC="},
        // answered under the stored request ID.
        sendClientCallback(callbackId, "{\"imageData\":\"" + image + "\"}", "Problem encoding image");
        Toast t = Toast.makeText(activity, "Photo uploaded!", Toast.LENGTH_SHORT);
        t.show();
    }

    @Override
    public void onEncodeFail() {
        // Only a toast is shown; the page gets no callback for this request.
        Toast t = Toast.makeText(activity, "Error encoding image!!", Toast.LENGTH_SHORT);
        t.show();
    }

}
