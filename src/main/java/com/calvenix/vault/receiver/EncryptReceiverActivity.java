/*
 * Takes files shared into the app through send intents, queues each valid one with a FileHider as
 * a vault item, then calls hideAll. onCreate must set up settings, the hider and folderShareID
 * before handleIntent runs, because encryptUri tags every queued VaultFile with that folder id.
 * encryptUri turns each URI's media info into a VaultFile and passes it to addItem. The activity
 * finishes when the hider reports completion, or when the user dismisses the file-not-found
 * dialog.
 */
package com.calvenix.vault.receiver;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.hide.FileHider;
import app.media.UriFileInfo;
import app.media.VaultFile;
import settings.AppSettings;
import database.VaultDatabase;
import fileio.FileIoUtils;

import com.calvenix.applock.R;

/**
 * AppLock encrypted receiver
 *
 */
public class EncryptReceiverActivity extends AppCompatActivity  {

    private static final String TAG = EncryptReceiverActivity.class.getName();
    private Context context;

    private AppSettings settings;
    private FileHider fileHider;

    // parameter
    private long folderShareID = -1;

    /**
     * Stops at the first invalid URI. Items queued before it stay queued and are still hidden by
     * hideAll in handleIntent, while later ones are skipped. If the extra is missing, iterating
     * the null list throws, so hideAll is not reached and onCreate's catch shows the toast.
     */
    private void handleSendMultiple(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

        for (Uri uri : imageUris) {
            if (!FileIoUtils.isValidFile(uri)) {
                showFileNotFound(uri);
                break;
            } else {
                encryptUri(uri);
            }
        }
    }

    private void handleSendSingle(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

        // check uri file valid
        if (FileIoUtils.isValidFile(imageUri)) {
            encryptUri(imageUri);
        } else {
            showFileNotFound(imageUri);
        }
    }

    private void encryptUri(Uri imageUri) {
        // get file info (media info)
        UriFileInfo mediaInfo = new UriFileInfo(context, imageUri);
        // Uses folderShareID as read in onCreate, so the item lands in whatever folder id the
        // settings held when the activity was created.
        VaultFile file = new VaultFile(
                                        mediaInfo.getPath(),
                                        folderShareID,
                                        mediaInfo.getDisplayName(),
                                        mediaInfo.getMimeType(),
                                        mediaInfo.getSize(),
                                        mediaInfo.getDateModified(),
                                        mediaInfo.getDuration(),
                                        1,
                                        0);
        fileHider.addItem(file);
    }

    private void handleIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Any other action, or a send without a MIME type, queues nothing, yet hideAll below still
        // runs.
        if (Intent.ACTION_SEND.equals(action) && type != null) { // received single file
            handleSendSingle(intent);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {     // receive multiple files
            handleSendMultiple(intent);
        }

        // Failures from hideAll are only printed, so they never reach the toast in onCreate.
        try {
            fileHider.hideAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null URI gets the generic message instead of the formatted one. The dialog cannot be
     * cancelled, so only OK closes it, and that finishes the activity.
     */
    public void showFileNotFound(Uri uri) {

        String message;

        if (uri != null)
            message = String.format(getResources().getString(R.string.error_file_s_not_found), uri.toString());
        else
            message = getResources().getString(R.string.error_file_not_found);

        new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(getResources().getString(R.string.error_file_not_found))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;
        settings = new AppSettings(context);
        fileHider = new FileHider(this, new VaultDatabase(this));
        // Finishing on completion ties the activity's lifetime to the hider's work rather than to
        // handleIntent returning.
        fileHider.setCompletionListener(this::finish);

        // parameter
        folderShareID = settings.getFolderShareId(context);
        Log.d(TAG, "folderShareID = " + folderShareID);

        // Exceptions escaping handleIntent, such as a missing or malformed extra, only show a
        // toast. The activity is not finished here.
        try {
            handleIntent();
        } catch (Exception e) {
            Toast.makeText(context, "File not support", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
}
