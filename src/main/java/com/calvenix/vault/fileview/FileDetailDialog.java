/*
 * Shows a read-only details dialog for one vault file. The constructor inflates the detail layout,
 * copies the file's name, vault and source paths, size, resolution and two timestamps into it, and
 * builds the AlertDialog. show() then puts that prepared dialog on screen.
 */
package com.calvenix.vault.fileview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calvenix.applock.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.media.VaultFile;
import fileio.FileIoUtils;
import files.MediaUtils;

public class FileDetailDialog implements DialogInterface.OnClickListener {
    public interface DialogCallback {
    }
    private Context context;
    private VaultFile file;
    private android.app.AlertDialog dialog;


    private DialogCallback listener;

    public FileDetailDialog(Context context, VaultFile file) {
        this.context = context;
        this.file = file;
        // The dialog is built once, here, so show() can be called right after construction, and
        // later changes to the file are not reflected in it.
        buildDialog();
    }

    private void buildDialog() {
        final LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = inflater.inflate(R.layout.dialog_detail, null);
        final TextView title = (TextView) dialogLayout.findViewById(R.id.tv_title);
        title.setText(R.string.string_detail);
        final TextView nameTV = (TextView) dialogLayout.findViewById(R.id.file_name);
        final TextView pathTV = (TextView) dialogLayout.findViewById(R.id.file_path);
        final TextView originPathTV = (TextView) dialogLayout.findViewById(R.id.file_original_path);
        final TextView resolutionTV = (TextView) dialogLayout.findViewById(R.id.file_resolution);
        final TextView sizeTV = (TextView) dialogLayout.findViewById(R.id.file_size);
        final TextView addTimeTV = (TextView) dialogLayout.findViewById(R.id.file_add_time);
        final TextView createTimeTV = (TextView) dialogLayout.findViewById(R.id.file_create_time);
        nameTV.setText(file.getOriginalName());
        pathTV.setText(file.getVaultRelativePath());
        originPathTV.setText(file.getSourcePath());
        sizeTV.setText(FileIoUtils.formatSize(file.getSize()));
        // For non-image files the resolution view keeps whatever text the layout gives it.
        if (MediaUtils.isImage(file.getMimeType()))
        resolutionTV.setText(file.getResolution());
        // kk is the 1–24 hour field, so a time just after midnight prints as 24:05 rather than
        // 00:05; the formatter uses the device's default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy kk:mm");
        // Both timestamps go through Date(long), so they are read as milliseconds since the epoch.
        addTimeTV.setText(formatter.format(new Date(file.getAddedDate())));
        createTimeTV.setText(formatter.format(new Date(file.getCreateDate())));
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setView(dialogLayout);

        // This object's onClick is the button handler, and AlertDialog dismisses itself after a
        // button click.
        builder.setPositiveButton(context.getText(R.string.okay), this);


        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

            }
        });
    }

    public void setListener(DialogCallback listener) {
        this.listener = listener;
    }

    public void show() {
        // Skips the call when the dialog is already on screen, so repeated calls don't stack.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
    }

}
