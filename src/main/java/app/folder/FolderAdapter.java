/*
 * Backs a grid of vault folders, followed by footer rows whose count comes from the grid_rows
 * integer resource. Tapping a folder checks storage access, opens FileActivity for that folder and
 * then shows an interstitial ad. The settings button opens a popup menu offering delete or rename.
 * Delete asks for confirmation, then runs an AsyncTask that removes the folder's files and records
 * off the main thread and afterwards calls onFolderRemoved to update the list and the
 * EmptyListener. setFolders and setEmptyListener must be called before use, and release drops
 * every held reference.
 */
package app.folder;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.applock.R;
import com.calvenix.vault.file.FileActivity;

import app.ads.InterstitialAdManager;
import database.VaultDatabase;
import dialog.FolderDialogs;
import fileio.FileIoUtils;
import app.prefs.AppUtils;
import app.prefs.AppImageLoader;

import java.io.File;
import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter {
	
	public static final String TAG = "x2.a";
	private int lastPosition = 0;
	/**
	 * Loaded in the constructor, shown after a folder is opened, and destroyed and set to null in
	 * release.
	 */
	private InterstitialAdManager helper;
	/**
	 * The caller's list of Folder objects, stored as given by setFolders; onFolderRemoved removes
	 * entries from this same list.
	 */
	ArrayList folders;
	FolderDialogs renamer;
	VaultDatabase database;
	Activity activity;
	private RecyclerView recyclerView;
	private EmptyListener emptyListener;
	
	public FolderAdapter(Activity ctx, RecyclerView list, FolderDialogs renamer, VaultDatabase database) {

		this.activity = ctx;
		this.recyclerView = list;
		this.renamer = renamer;
		this.database = database;
		// The ad request starts at construction, before any folder click can call showAd.
		this.helper = new InterstitialAdManager(ctx);
		this.helper.loadAd();
	}
	
	/**
	 * Called on the AsyncTask worker thread. It walks the folder's file rows, and for each row it
	 * drops the record and then deletes the file and its thumbnail. It then drops the folder
	 * record and saves. The in-memory list is left alone; onFolderRemoved updates it later on the
	 * main thread.
	 */
	final void deleteFolder(int position) {
		long folderId = ((Folder) this.folders.get(position)).getFolderId();
		this.database.setCurrentFolder(folderId);
		Cursor cursor = this.database.queryFiles(folderId);
		cursor.moveToFirst();
		// The loop runs getCount times from the first row, so an empty folder skips straight to
		// closing the cursor.
		for (int i = 0; i < cursor.getCount(); i++) {
			long id = cursor.getLong(cursor.getColumnIndex("_id"));
			String path = cursor.getString(cursor.getColumnIndex("path"));
			String thumbPath = cursor.getString(cursor.getColumnIndex("thumb_path"));
			// The record is removed before the file delete is tried, so a failed file delete still
			// leaves the record gone.
			this.database.deleteFileRecord(id);
			try {
				// Stored paths are relative to the external storage root; any failure is only
				// printed and the loop moves on to the next row.
				FileIoUtils.delete(new File(Environment.getExternalStorageDirectory(), path));
				FileIoUtils.delete(new File(Environment.getExternalStorageDirectory(), thumbPath));
			} catch (Exception e) {
				e.printStackTrace();
			}
			cursor.moveToNext();
		}
		cursor.close();
		this.database.deleteFolder(folderId);
		try {
			// Runs once after all deletions; a failure here is only printed.
			this.database.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The position is captured when the menu opens and is used by whichever action is picked. The
	 * anchor stays selected until the menu is dismissed.
	 */
	private void showFolderMenu(final View view, int position) {
		ContextThemeWrapper wrapper = new ContextThemeWrapper(this.activity, R.style.MyPopupMenu);
		PopupMenu menu = new PopupMenu(wrapper, view);
		view.setSelected(true);
		menu.getMenuInflater().inflate(R.menu.menu_folder_setting, menu.getMenu());
		menu.setOnMenuItemClickListener(new FolderMenuListener(this, position));
		menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
			@Override
			public void onDismiss(PopupMenu popupMenu) {
				view.setSelected(false);
			}
		});
		menu.show();
	}
	
	/**
	 * After this, folders is null, so getItemCount returns 0.
	 */
	public void release() {
		if (this.helper != null) {
			this.helper.destroy();
			this.helper = null;
		}
		if (this.recyclerView != null) {
			this.recyclerView = null;
		}
		if (this.folders != null) {
			this.folders.clear();
			this.folders = null;
		}
		if (this.renamer != null) {
			this.renamer = null;
		}
		if (this.database != null) {
			this.database = null;
		}
	}
	
	/**
	 * Runs on the main thread after the delete; the list entry goes with the notify. emptyListener
	 * must already be set. It receives true while at least one folder remains.
	 */
	public void onFolderRemoved(int position) {
		this.folders.remove(position);
		notifyItemRemoved(position);
		// For example, removing the only remaining folder leaves size 0, so the listener receives
		// false.
		boolean hasFolders = this.folders.size() > 0;
		this.emptyListener.onEmptyChanged(hasFolders);
	}
	
	public void bindHolder(FolderBaseViewHolder holder, int position) {
		holder.bind(position);
	}
	
	// view type 4 is a folder item, 5 is a footer row
	@Override
	public FolderBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			// getItemViewType only returns 4 or 5, so this branch is not reached through it.
			default:
				return null;
			case 5:
				View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_footer, parent, false);
				return new FooterViewHolder(footerView);
			case 4:
				final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_grid_item, parent, false);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clicked) {
						// On Android R and later, all-files access is required; on earlier
						// versions WRITE_EXTERNAL_STORAGE is required. Without it the user sees a
						// toast and nothing opens.
						if (AppUtils.isAtLeastR()) {
							if (!Environment.isExternalStorageManager()){
								Toast.makeText(activity, R.string.app_permission_denied, Toast.LENGTH_SHORT).show();
								return;
							}
						} else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
							Toast.makeText(activity, R.string.app_permission_denied, Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent(activity, FileActivity.class);
						// The position is looked up at click time because the holder is reused for
						// other rows as the list changes.
						long id = ((Folder) folders.get(recyclerView.getChildAdapterPosition(itemView))).getFolderId();
						String title = ((Folder) folders.get(recyclerView.getChildAdapterPosition(itemView))).getName();
						intent.putExtra("vault.FOLDER_ID", id);
						intent.putExtra("vault.FOLDER_NAME", title);
						activity.startActivityForResult(intent, 500);
						// helper is null after release, so no ad is shown then.
						if (helper != null) {
							helper.showAd();
						}
					}
				});
				((ImageButton) itemView.findViewById(R.id.btnSetting)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clicked) {
						if (AppUtils.isAtLeastR()) {
							if (!Environment.isExternalStorageManager()){
								Toast.makeText(activity, R.string.app_permission_denied, Toast.LENGTH_SHORT).show();
								return;
							}
						} else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
							Toast.makeText(activity, R.string.app_permission_denied, Toast.LENGTH_SHORT).show();
							return;
						}
						// Uses the same permission gate as the item click before the menu opens.
						showFolderMenu(clicked, recyclerView.getChildAdapterPosition(itemView));
					}
				});
				return new FolderViewHolder(itemView);
		}
	}
	
	public void onItemInserted(int position) {
		notifyItemInserted(position);
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	public void setFolders(ArrayList folders) {
		this.folders = folders;
	}
	
	public void setEmptyListener(EmptyListener emptyListener) {
		this.emptyListener = emptyListener;
	}

	@Override
	public int getItemCount() {
		if (this.folders == null) {
			return 0;
		} else {
			// Footer rows are added after the folders; for example, 7 folders with grid_rows 2
			// gives 9 items.
			return this.folders.size() + this.activity.getResources().getInteger(R.integer.grid_rows);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// The last grid_rows positions are footers; with 9 items and grid_rows 2, positions 7 and
		// 8 return 5 and positions 0 to 6 return 4.
		if (position >= getItemCount() - this.activity.getResources().getInteger(R.integer.grid_rows)) {
			return 5;
		} else {
			return 4;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only builds FolderBaseViewHolder subclasses
		// for the types this adapter reports.
		bindHolder((FolderBaseViewHolder) holder, position);
	}
	
	public interface EmptyListener {
		void onEmptyChanged(boolean hasFolders);
	}
	
	public class FooterViewHolder extends FolderBaseViewHolder {
		public TextView titleView;
		public FooterViewHolder(View itemView) {
			super(itemView);
			this.titleView = (TextView) itemView.findViewById(R.id.tv_title);
		}

		@Override
		public void bind(int position) {
		}
	}
	
	public class FolderViewHolder extends FolderBaseViewHolder {
		public CardView rootView;
		public TextView nameView;
		public TextView countView;
		public ImageView thumbView;
		public FolderViewHolder(View itemView) {
			super(itemView);
			this.rootView = (CardView) itemView.findViewById(R.id.root_view);
			this.nameView = (TextView) itemView.findViewById(R.id.txtFolderName);
			this.countView = (TextView) itemView.findViewById(R.id.txtFolderCount);
			this.thumbView = (ImageView) itemView.findViewById(R.id.imgThumb);
		}

		@Override
		public void bind(int position) {
			String folderName = ((Folder) folders.get(position)).getName();
			// The count is shown in parentheses; for example, 3 files becomes "(3)".
			String folderSize = "(" + ((Folder) folders.get(position)).getFileCount() + ")";
			this.nameView.setText(folderName);
			this.countView.setText(folderSize);
			AppImageLoader.display(AppImageLoader.GRID, "file:///" + FileIoUtils.resolve(((Folder) folders.get(position)).getThumbPath()), this.thumbView, null);
		}
	}
	
	public abstract class FolderBaseViewHolder extends RecyclerView.ViewHolder {
		
		public FolderBaseViewHolder(View itemView) {
			super(itemView);
		}
		public abstract void bind(int position);
	}
	
	/**
	 * Holds the position captured when the menu was opened, and both actions act on that folder.
	 */
	class FolderMenuListener implements PopupMenu.OnMenuItemClickListener {
		
		final FolderAdapter adapter;
		final int position;
		FolderMenuListener(FolderAdapter adapter, int position) {
			this.adapter = adapter;
			this.position = position;
		}
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
				case R.id.action_delete:
					// Deletion only starts from the positive button; the negative button's
					// listener does nothing.
					new AlertDialog.Builder(this.adapter.activity)
						.setTitle(R.string.delete_album)
						.setMessage(R.string.are_you_sure_want_to_delete)
						.setPositiveButton(android.R.string.yes, new FolderAdapter.FolderMenuListener.MenuDeleteListener(this))
						.setNegativeButton(android.R.string.no, new FolderAdapter.FolderMenuListener.MenuCancelListener(this))
						.show();
					break;
				case R.id.action_rename:
					long folderId = ((Folder) this.adapter.folders.get(this.position)).getFolderId();
					String folderName = ((Folder) this.adapter.folders.get(this.position)).getName();
					// Opens the renamer's folder dialog with the folder's current id and name, and
					// passes the adapter's database.
					this.adapter.renamer.createFolderDialog(this.adapter.activity, true, folderId, folderName, this.adapter.database).show();
					break;
			}
			// Returns true for every item, so the click is always treated as handled.
			return true;
		}

		class MenuDeleteListener implements DialogInterface.OnClickListener {
			final FolderAdapter.FolderMenuListener menuListener;
			MenuDeleteListener(FolderAdapter.FolderMenuListener menuListener) {
				this.menuListener = menuListener;
			}
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The single empty string argument is passed to doInBackground but is never read.
				new FolderDeleteTask(this).execute(new String[] {""});
			}

			class FolderDeleteTask extends AsyncTask {
				/**
				 * Incremented once, after the whole folder has been deleted, and then published as
				 * progress.
				 */
				int deletedCount = 0;
				ProgressDialog progressDialog = null;
				final FolderAdapter.FolderMenuListener.MenuDeleteListener deleteListener;
				FolderDeleteTask(FolderAdapter.FolderMenuListener.MenuDeleteListener dlg) {
					super();
					this.deleteListener = dlg;
				}

				/**
				 * Runs on the worker thread through doInBackground and always returns null.
				 */
				protected Integer deleteFolderItem(String... params) {
					Log.d(FolderAdapter.TAG, "action delete = ");
					this.deleteListener.menuListener.adapter.deleteFolder(this.deleteListener.menuListener.position);
					this.deletedCount++;
					this.publishProgress(new Integer[] {this.deletedCount});
					return null;
				}

				/**
				 * Runs on the main thread. It closes the progress dialog if it is showing, then
				 * removes the list entry and notifies the listener.
				 */
				protected void onDeleteFinished(Integer result) {
					super.onPostExecute(result);
					if (this.progressDialog != null && this.progressDialog.isShowing()) {
						this.progressDialog.cancel();
					}
					this.deleteListener.menuListener.adapter.onFolderRemoved(this.deleteListener.menuListener.position);
				}

				protected void onDeleteProgress(Integer... values) {
					// Sets the bar to the published count.
					this.progressDialog.setProgress(values[0].intValue());
				}

				@Override
				protected Object doInBackground(Object[] params) {
					// Bridges the raw AsyncTask signature to the typed helper; the cast works
					// because execute received a String array.
					return deleteFolderItem((String[]) params);
				}

				@Override
				protected void onPostExecute(Object result) {
					// Bridges to the typed completion handler; the result is always null here.
					onDeleteFinished((Integer) result);
				}

				@Override
				protected void onPreExecute() {
					// Runs on the main thread before the background work. The bar's maximum is the
					// folder's file count, queried before any rows are deleted, and the dialog
					// cannot be cancelled while deletion runs.
					super.onPreExecute();
					FolderAdapter.FolderMenuListener listener = FolderDeleteTask.this.deleteListener.menuListener;
					FolderDeleteTask.this.progressDialog = new ProgressDialog(listener.adapter.activity);
					FolderDeleteTask.this.progressDialog.setTitle(R.string.delete);
					FolderDeleteTask.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					FolderDeleteTask.this.progressDialog.setProgress(0);
					Cursor files = listener.adapter.database.queryFiles(((Folder) listener.adapter.folders.get(listener.position)).getFolderId());
					FolderDeleteTask.this.progressDialog.setMax(files.getCount());
					files.close();
					FolderDeleteTask.this.progressDialog.setCancelable(false);
					FolderDeleteTask.this.progressDialog.show();
				}

				@Override
				protected void onProgressUpdate(Object[] values) {
					// Bridges to the typed progress handler; the values arrive as the Integer
					// array passed to publishProgress.
					onDeleteProgress((Integer[]) values);
				}
			}
		}

		/**
		 * Does nothing on click; the alert dialog closes itself when the button is pressed.
		 */
		class MenuCancelListener implements DialogInterface.OnClickListener {
			final FolderAdapter.FolderMenuListener menuListener;
			MenuCancelListener(FolderAdapter.FolderMenuListener menuListener) {
				this.menuListener = menuListener;
			}
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}
	}
}
