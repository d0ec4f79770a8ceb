/*
 * Builds an AlertDialog holding one single-line EditText prefilled with the given name. OK trims
 * the text and hands it to the listener, either as a rename of folderId or as a new folder, as
 * chosen by isRename.
 */
package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.calvenix.applock.R;

import database.VaultDatabase;

/** The dialog that names a new vault folder or renames one; the listener stores the result. */
public class FolderDialogs {

    public interface FolderDialogListener {
        void onFolderCreated(String name);

        void onFolderRenamed(long folderId, String name);
    }

    private final FolderDialogListener listener;

    public FolderDialogs(Context context, FolderDialogListener listener) {
        this.listener = listener;
    }

    public Dialog createFolderDialog(Activity activity, final boolean isRename, final long folderId, String name, VaultDatabase database) {
        final EditText nameEdit = new EditText(activity);
        nameEdit.setSingleLine(true);
        nameEdit.setText(name);
        return new AlertDialog.Builder(activity)
                .setTitle(isRename ? R.string.rename_folder : R.string.create_folder)
                .setView(nameEdit)
                .setPositiveButton(R.string.okay, (dialog, which) -> {
                    String newName = nameEdit.getText().toString().trim();
                    // A blank or all-space name closes the dialog with no listener call; "  Trip
                    // " arrives as "Trip".
                    if (newName.isEmpty()) return;
                    if (isRename) listener.onFolderRenamed(folderId, newName);
                    else listener.onFolderCreated(newName);
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
