/*
 * Moves a queued list of VaultFile items into or out of the vault on a background AsyncTask, with
 * a horizontal progress dialog that has a single cancel or done button. Callers queue files with
 * addItem, set listeners, then call hideAll or unhide; both tasks walk the shared items list off
 * the UI thread and clear it on the UI thread when they end or are cancelled. Hiding encrypts each
 * file, records it through VaultDatabase, then removes the source copy and its MediaStore entry.
 * Unhiding decrypts each file and, except in mode 2, drops its row and vault copy and re-adds the
 * restored file to MediaStore. Error text builds up in each task's message field, which the dialog
 * shows on every progress update.
 */
package app.hide;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.calvenix.applock.R;

import app.media.VaultFile;
import app.prefs.AppUtils;
import database.VaultDatabase;
import storage.CacheDirHelper;
import fileio.FileIoUtils;
import files.MediaUtils;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

public class FileHider {
    private CompletionListener completionListener;
    /**
     * Queue shared by both tasks: filled by addItem, iterated in doInBackground and emptied in
     * onPostExecute or onCancelled, so a task should not be started while another is still
     * running.
     */
    LinkedList items;
    private Context context;
    public static final String TAG = "u2.a";
    private FileHiderListener listener;
    private VaultDatabase repository;

    /**
     * Called by HideTask only when the run is cancelled or every item succeeded; a run with
     * failures never calls it.
     */
    public interface CompletionListener {
        void onDone();
    }
    /**
     * Receives UnhideTask's outcome: onStep(0) on cancel, and after a full run onStep, onFinish or
     * onStart chosen by the result code.
     */
    public interface FileHiderListener {
        void onStart();
        void onFinish();
        void onStep(int step);
    }

    public FileHider(Context context, VaultDatabase repository){
        this.context = context;
        this.items = new LinkedList();
        this.repository = repository;
    }

    public void addItem(VaultFile vf){
        this.items.add(vf);
    }

    /**
     * The mode goes to VaultFile.decrypt unchanged; mode 2 also empties the temp directory first
     * and keeps every vault row and file.
     */
    public void unhide(int mode){
        AppUtils.executeAsyncTask(new UnhideTask(), new Integer[]{mode});
    }

    /**
     * HideTask ignores its parameters; the single string only fills the varargs call.
     */
    public void hideAll(){
        AppUtils.executeAsyncTask(new HideTask(), new String[]{""});
    }

    public void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    public void setListener(FileHiderListener listener) {
        this.listener = listener;
    }

    public class HideTask extends AsyncTask<String, Integer, Integer> {
        ProgressDialog progressDialog = null;
        Button cancelButton;
        String message = "";
        private AsyncTask task = null;

        @Override
        protected Integer doInBackground(String... params){
            int count=0;
            // Becomes 1 once any item fails and stays there, so one failure among many still makes
            // onPostExecute keep the dialog open.
            int result=0;
            for(Iterator<VaultFile> i = items.iterator(); i.hasNext(); ){
                // Cancellation is checked only between items, so the file in progress always
                // finishes or fails as a whole.
                if(isCancelled()){
                    break;
                }
                VaultFile fileInfo = i.next();
                try {
                    // Encryption comes first; if it throws, no row is written and the source file
                    // is kept.
                    fileInfo.encrypt();

                    // The row stores the source path and original name, which UnhideTask later
                    // uses to restore the file.
                    repository.insertFile(
                            fileInfo.getName(),
                            fileInfo.getFolderId(),
                            fileInfo.getMimeType(),
                            fileInfo.getVaultRelativePath(),
                            fileInfo.getThumbPath(),
                            fileInfo.getOriginalName(),
                            fileInfo.getSourcePath(),
                            fileInfo.getCreateDate(),
                            fileInfo.getAddedDate(),
                            fileInfo.getResolution(),
                            fileInfo.getSize(),
                            1,
                            0);
                    repository.save();
                    Log.e(TAG, "file info fileInfo.getType())"+fileInfo.getMimeType());
                    // The source is deleted only after the row is saved, so a database failure
                    // leaves the original in place.
                    FileIoUtils.delete(new File(fileInfo.getSourcePath()));

                    if (MediaUtils.isImage(fileInfo.getMimeType())) {
                        MediaUtils.removeFromMediaStoreImage(new File(fileInfo.getSourcePath()), context);
                    }
                    else if (MediaUtils.isVideo(fileInfo.getMimeType())) {
                        MediaUtils.removeFromMediaStoreVideo(new File(fileInfo.getSourcePath()), context);
                    }

                }
                catch(Exception e){
                    e.printStackTrace();
                    Log.e(TAG, "encrypt exception");
                    message = message + "\n" + e.getMessage();
                    try {
                        // Removes any partly written vault copy at external storage plus the
                        // relative path; an error here is ignored so the loop moves on.
                        FileIoUtils.delete(new File(Environment.getExternalStorageDirectory(), fileInfo.getVaultRelativePath()));
                    } catch (Exception ignored) {
                    }
                    result = 1;
                }
                Log.d(TAG, "encrypt ending");
                count++;
                // Counts failed items as well, so the bar reaches items.size() at the end; with 3
                // items and the second failing it shows 1, 2, 3 and result is 1.
                publishProgress(count);
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The click handler needs this reference to cancel the running task.
            this.task = HideTask.this;
            this.progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(R.string.btn_import);
            progressDialog.setMessage(message);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            // The maximum is read when the task starts, so addItem calls made later are not
            // counted.
            progressDialog.setMax(items.size());
            progressDialog.setCancelable(false);
            // With a null listener at creation, the button's own OnClickListener set in onShow
            // replaces the dialog's default handling, so the handler decides when to dismiss.
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources()
                    .getString(R.string.string_cancel_all_cap), (DialogInterface.OnClickListener) null);
            progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    cancelButton = progressDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancels only while the button still reads cancel; once onPostExecute
                            // relabels it to done, a click just closes the dialog.
                            if (cancelButton.getText().toString().equals(context.getResources().getString(R.string.string_cancel_all_cap))) {
                                task.cancel(true);
                            }
                            progressDialog.dismiss();
                        }
                    });
                }
            });
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
            progressDialog.setMessage(message);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // AsyncTask calls this instead of onPostExecute after cancel, so the queue must be
            // cleared and the listener told here as well.
            items.clear();
            if (completionListener != null) {
                completionListener.onDone();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Full success: close the dialog, notify and toast; with failures the dialog stays up
            // so the collected messages can be read.
            if((progressDialog!=null)&&progressDialog.isShowing()&&(result==0)){
                progressDialog.dismiss();
                // it's completed
                if (completionListener != null) {
                    completionListener.onDone();
                }
                Toast.makeText(context, R.string.hide_completed, Toast.LENGTH_SHORT).show();
            }
            else if((progressDialog!=null)&&progressDialog.isShowing()&&(result==1)) {
                if(cancelButton!=null){
                    cancelButton.setText(R.string.string_done_all_cap);
                }
            }
            items.clear();
        }
    }

    public class UnhideTask extends AsyncTask<Integer, Integer, UnhideResult> {
        ProgressDialog progressDialog = null;
        Button cancelButton;
        String message = "";
        private AsyncTask task = null;

        @Override
        protected UnhideResult doInBackground(Integer... params){
            int count=0;
            boolean errors = false;

            // Starts as the requested mode and becomes 1 after a successful fallback; that value
            // is kept for later items and returned as the result code.
            int decryptMode = params[0];
            if(decryptMode==2){
                // Clears earlier temporary decrypted output before this run writes new output.
                AppUtils.deleteRecursively(CacheDirHelper.getTempDir(context));
            }
            for(Iterator<VaultFile> i = items.iterator(); i.hasNext(); ){
                if(isCancelled()){
                    break;
                }
                VaultFile fileInfo = i.next();
                try{
                    fileInfo.decrypt(context, params[0], repository);
                }
                catch(Exception e1){
                    // Outside mode 2, a failed decrypt is retried once with mode 1. After a second
                    // failure the row and the vault file are kept.
                    if(params[0]!=2) {
                        try {
                            fileInfo.decrypt(context, 1, repository);
                            decryptMode = 1;
                        }
                        catch (Exception e2) {
                            e2.printStackTrace();
                            errors = true;
                            message = message + "\n" + e2.getMessage();
                            // Skips the count and progress update, so the bar can stop short of
                            // its maximum.
                            continue;
                        }
                    }
                }
                // Mode 2 leaves the row and vault copy untouched and skips the progress update.
                if(decryptMode == 2){
                    // we just want to decrypt in this case
                    continue;
                }
                // Tells the catch block whether the database still points at the vault copy.
                boolean rowDeleted = false;
                try{
                    // The row is deleted and saved before the vault copy is removed, so a failed
                    // database call leaves both the row and the vault copy.
                    repository.deleteFile(fileInfo.getVaultId());
                    repository.save();
                    rowDeleted = true;
                    // Once the row is gone, the vault copy is deleted and the restored file at the
                    // source path is left as the only copy.
                    FileIoUtils.delete(new File(Environment.getExternalStorageDirectory(), fileInfo.getVaultRelativePath()));
                    if(AppUtils.isImageMimeType(fileInfo.getMimeType())) {
                        MediaUtils.addToMediaStoreImage(new File(fileInfo.getSourcePath()), context);
                    }
                    else if (MediaUtils.isVideo(fileInfo.getMimeType())) {
                        MediaUtils.addToMediaStoreVideo(new File(fileInfo.getSourcePath()), context);
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                    errors = true;
                    message = message + "\n" +e.getMessage();
                    try {
                        // While the row still stands, deletes the restored copy at the source
                        // path; an error there is ignored.
                        if (!rowDeleted) FileIoUtils.delete(new File(fileInfo.getSourcePath()));
                    } catch (Exception ignored) {
                    }
                }
                count++;
                publishProgress(count);
            }

            // Example: mode 0 fails, mode 1 succeeds, the rest of the run is clean, so the result
            // is code 1 with failed false, giving onStep(1).
            return new UnhideResult(decryptMode, errors);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            task = this;
            this.progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(R.string.unhide);
            progressDialog.setMessage(message);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setMax(items.size());
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources()
                    .getString(R.string.string_cancel_all_cap), (DialogInterface.OnClickListener) null);
            progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    cancelButton = progressDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (cancelButton.getText().toString().equals(context.getResources().getString(R.string.string_cancel_all_cap))) {
                                task.cancel(true);
                            }
                            progressDialog.dismiss();
                        }
                    });
                }
            });
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
            progressDialog.setMessage(message);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            items.clear();
            // Reports step 0 whatever the requested mode.
            if (listener != null) {
                listener.onStep(0);
            }
        }

        @Override
        protected void onPostExecute(final UnhideResult result) {
            super.onPostExecute(result);
            // The dialog is dismissed only when no item failed.
            if((progressDialog!=null)&&progressDialog.isShowing()&&(!result.failed)){
                progressDialog.dismiss();
            }
            else if((progressDialog!=null)&&progressDialog.isShowing()&&(result.failed)) {
                if(cancelButton!=null){
                    cancelButton.setText(R.string.string_done_all_cap);
                }
            }
            // Runs after either branch above, so the button reads done in every case where it
            // exists.
            if(cancelButton!=null){
                cancelButton.setText(R.string.string_done_all_cap);
            }
            items.clear();
            if(listener!=null){
                // Code 3 occurs only when unhide was called with 3 and no fallback happened; any
                // other code reaches no callback.
                switch(result.code){
                    case 0:
                    case 1:
                        listener.onStep(result.code);
                        break;
                    case 2:
                        listener.onFinish();
                        break;
                    case 3:
                        listener.onStart();
                        break;
                    default:break;
                }
            }
        }
    }

    /**
     * code carries the final decrypt mode; failed reflects decrypt and removal errors.
     */
    private static class UnhideResult{
        public UnhideResult(int code, boolean failed){
            this.code = code;
            this.failed = failed;
        }
        int code;
        boolean failed;
    }
}
