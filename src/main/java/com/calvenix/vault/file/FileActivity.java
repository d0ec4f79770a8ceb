/*
 * Shows the files stored in one vault folder as a grid and lets the user add, unhide, share or
 * delete them. onCreate reads the folder id and name from the launching intent, loads that
 * folder's rows from VaultDatabase into the files list and hands the list to FileAdapter.
 * refreshFiles reloads the list and pushes it to the adapter after each change. New items come
 * from a content picker or a gallery screen, are queued on FileHider and hidden together.
 * Selection runs inside a support action mode, with listMode set to 3 while it is open, and the
 * bottom bar acts on the selected items.
 */
package com.calvenix.vault.file;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.hide.FileHider;
import app.media.UriFileInfo;
import app.media.VaultFile;
import app.prefs.AnalyticsPrefs;
import app.prefs.AppUtils;
import app.prefs.Counter;
import app.prefs.AppImageLoader;
import database.VaultDatabase;
import decoration.GridSpacingDecoration;
import storage.CacheDirHelper;
import fileio.FileIoUtils;

import com.calvenix.applock.R;
import com.calvenix.vault.fileview.FileViewActivity;
import com.calvenix.vault.mygallery.MyGalleryFolderActivity;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileActivity extends AppCompatActivity
{
	public static final String TAG = "com.calvenix.vault.file.FileActivity";

	/**
	 * Stays -1 when the intent carries no folder extra. The same id is passed to the database
	 * query, to the gallery and file view screens, and to every VaultFile built from a picked URI.
	 */
	private long folderId = -1;
	private String folderName = null;

	private FileAdapter adapter;
	private RecyclerView recyclerView;
	private TextView emptyText;
	private Toolbar toolbar;
	private ActionBar actionBar;
	private ActionMode actionMode;

	private FloatingActionButton addVideoButton, addImageButton, addFileButton;
	private FloatingActionMenu fabMenu;

	private LinearLayout bottomLayout;
	private ImageButton exportButton, deleteButton, shareButton;

	/**
	 * Counter shared with FileAdapter as its display mode. It starts at 1 for the plain grid and
	 * is set to 3 whenever an action mode opens; onBackPressed tests for 3.
	 */
	private Counter listMode = null;
	private FileHider fileHider = null;
	private VaultDatabase database;
	private Context context;
	private AnalyticsPrefs prefs;

	/**
	 * The same list instance is given to the adapter in onCreate. loadFiles clears and refills it
	 * in place, so the adapter's reference stays valid.
	 */
	private ArrayList files = new ArrayList();

	private MenuItem editMenuItem;

	private long lastSelectedId = 0;

	/**
	 * Codes passed to createNoticeDialog to choose which screen opens once the notice is accepted:
	 * 1 opens the file picker, 2 the image gallery, 3 the video gallery.
	 */
	private int FILE_MODE = 1;
	private static int IMAGE_MODE = 2, VIDEO_MODE = 3;

	/**
	 * Returns false without starting anything when a mode is already open, so tapping the edit
	 * item twice does not stack two action modes.
	 */
	private boolean startActionMode() {
		if (actionMode != null)
			return false;

		actionMode = startSupportActionMode(new ActionModeCallback());
		listMode.setCount(3);
		return true;
	}

	/**
	 * Opens the action mode and selects the pressed item in one step. It returns false when a mode
	 * is already open or no adapter exists, and that value is what the long-click callback
	 * reports.
	 */
	private boolean onItemLongPress(int position) {
		if (actionMode == null && adapter != null) {
			actionMode = startSupportActionMode(new ActionModeCallback());
			listMode.setCount(3);

			toggleItemSelection(position);
			adapter.refreshItem(position);

			return true;
		}
		return false;
	}

	/**
	 * The title is the selected count, so after two taps it reads "2". onCreateActionMode sets it
	 * to "0" at the start.
	 */
	private void updateActionModeTitle() {
		if (actionMode != null)
			actionMode.setTitle(String.valueOf(adapter.getSelectedCount()));
	}

	/**
	 * Order matters: loadFiles must refill files from the database before the adapter is given the
	 * list.
	 */
	private void refreshFiles() {
		loadFiles();
		adapter.setItems(files);
	}

	/**
	 * The bar is shown only while at least one item is selected, and is hidden again at zero.
	 */
	private void updateBottomBarVisibility() {

		if (adapter != null && bottomLayout != null) {

			if (adapter.getSelectedCount() > 0) {
				bottomLayout.setVisibility(View.VISIBLE);
			} else {
				bottomLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Asks for any MIME type with multiple selection allowed. queryIntentActivities checks that
	 * some activity can handle the request before the chooser opens; otherwise a toast is shown.
	 * Request code 99 is matched in onActivityResult, and the floating menu closes in both cases.
	 */
	private void openFilePicker() {
		Intent intent = new Intent();

		intent.setType("*/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

		final PackageManager packageManager = context.getPackageManager();
		List list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		if (list.size() > 0) {
			startActivityForResult(Intent.createChooser(intent, null), 99);
		} else {
			Toast.makeText(context, "Error - No gallery app(?)", Toast.LENGTH_SHORT).show();
		}

		fabMenu.close(true);
	}

	/**
	 * Both gallery launches use request code 500. onActivityResult handles that code only through
	 * the refresh it does for every result.
	 */
	private void openImageGallery(){
		Intent intent = new Intent(FileActivity.this, MyGalleryFolderActivity.class);
		intent.putExtra("vault.FOLDER_ID", folderId);
		intent.putExtra("vault.MODE", MyGalleryFolderActivity.MODE_PHOTO);
		startActivityForResult(intent, 500);
		fabMenu.close(true);
	}
	private void openVideoGallery(){
		Intent intent = new Intent(FileActivity.this, MyGalleryFolderActivity.class);
		intent.putExtra("vault.FOLDER_ID", folderId);
		intent.putExtra("vault.MODE", MyGalleryFolderActivity.MODE_VIDEO);
		startActivityForResult(intent, 500);
		fabMenu.close(true);
	}

	/**
	 * Returns the absolute paths of regular files directly inside the folder, without recursion;
	 * subdirectories are skipped.
	 */
	private List listFilePaths(File folder)
	{
		final ArrayList result = new ArrayList();
		final File[] filesAndDirs = folder.listFiles();
		// A missing folder lists nothing.
		if (filesAndDirs == null)
			return result;

		for (File file : filesAndDirs) {
			if (file.isFile())
				result.add(file.getAbsolutePath());
		}

		return result;
	}

	/**
	 * Callbacks FileHider makes during its work. onFinish builds the share, and onStep reports the
	 * end of an unhide.
	 */
	private FileHider.FileHiderListener listener = new FileHider.FileHiderListener() {
		@Override
		public void onStart() {
			File path = new File(Environment.getExternalStorageDirectory(), "/.Acme_Media_DoNotDelete/rotatefile/");
			List rotated = listFilePaths(path);
			String lastPhoto = rotated.isEmpty() ? null : (String) rotated.get(0);

		}

		@Override
		public void onFinish() {
			// Every regular file in the temp dir from CacheDirHelper goes into one
			// ACTION_SEND_MULTIPLE chooser. Request code 501 marks it, and its result makes
			// onActivityResult delete the sharefile directory.
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shareIntent.setType("image/*");
			final ArrayList sharePaths = new ArrayList();
			File path = CacheDirHelper.getTempDir(context);
			final List filePaths = listFilePaths(path);

			for (String filePath : (List<String>) filePaths) {
				File file = new File(filePath);

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					sharePaths.add(Uri.fromFile(file));
				}
				else {
					sharePaths.add(FileProvider.getUriForFile(context, "com.calvenix.applock.provider", file));
				}
			}

			shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, sharePaths);
			startActivityForResult(Intent.createChooser(shareIntent, "Send Via..."), 501);
		}

		@Override
		public void onStep(int operation) {
			// Reloads the grid, returns the adapter to mode 1 and closes any open action mode;
			// closing it clears the selection through onDestroyActionMode. The toast text depends
			// on the operation code.
			refreshFiles();
			// 1 is the plain list mode, which the delete path also sets after a refresh.
			adapter.setListMode(1);

			if (actionMode != null)
				actionMode.finish();

			Toast toast;

			// operation 0 restores files to their original path
			if (operation == 0)
				toast = Toast.makeText(context, R.string.unlock_to_original_path_completed, Toast.LENGTH_LONG);
			else
				toast = Toast.makeText(context, String.format(getResources().getString(R.string.unlock_to_s_completed), "/Acme_Media/Unhide/"), Toast.LENGTH_LONG);

			toast.show();
		}
	};

	FileAdapter.FileClickListener itemListener = new FileAdapter.FileClickListener() {

		@Override
		public void onItemClick(int position) {
			// While the action mode is open a tap toggles the item's selection. Otherwise the tap
			// opens FileViewActivity at that position within this folder, with request code 500.
			Log.d(TAG, "onItemClicked = " + position);

			if (actionMode != null)
				toggleItemSelection(position);

			else {
				Intent intent = new Intent(FileActivity.this, FileViewActivity.class);
				intent.putExtra("vault.FOLDER_ID", folderId);
				intent.putExtra("vault.FILE_POSITION", position);
				startActivityForResult(intent, 500);
			}
		}

		@Override
		public boolean onItemLongClick(int position) {
			Log.d(TAG, "onItemLongClicked = " + position);

			return onItemLongPress(position);
		}
	};

	private void addFileFromUri(Uri uri) {
		// Builds a VaultFile for the current folder from the metadata UriFileInfo reads for the
		// URI, then only queues it. Nothing is hidden until hideAll runs in onActivityResult.
		UriFileInfo uriInfo = new UriFileInfo(context, uri);
		VaultFile file = new VaultFile(uriInfo.getMediaId(), folderId, uriInfo.getMimeType(), uriInfo.getDisplayName(), uriInfo.getPath(), uriInfo.getResolution(), uriInfo.getSize(), 0, 0);
		fileHider.addItem(file);
	}

	private void setupBottomButtons() {
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);

		exportButton = (ImageButton) findViewById(R.id.btn_export);
		exportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SparseBooleanArray selected;

				// Walks the selection from last to first and queues only entries stored as true.
				// For example, keys {2: true, 5: false, 7: true} queue items 7 and then 2.
				// unhide(0) then restores them, which onStep reports as a return to the original
				// path.
				selected = adapter.getSelectedItems();

				if (selected.size() == 0) {
					Toast.makeText(context, "Nothing selected", Toast.LENGTH_LONG).show();
				}
				else {
					for (int i = (selected.size() - 1); i >= 0; i--) {
						if (selected.valueAt(i)) {
							VaultFile curFile = (VaultFile) adapter.getItem(selected.keyAt(i));
							fileHider.addItem(curFile);
						}
					}

					try {
						fileHider.unhide(0);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// A long press only shows the button's label as a toast, and returns true so no click
		// follows.
		exportButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(v.getContext(), R.string.unhide, Toast.LENGTH_SHORT).show();
				return true;
			}
		});

		deleteButton = (ImageButton)findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation first; the deletion itself runs on a background AsyncTask
				// with a progress dialog.
				final SparseBooleanArray selected = adapter.getSelectedItems();

				if (selected.size() == 0)
					Toast.makeText(context, "Nothing selected", Toast.LENGTH_LONG).show();
				else {
					androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);

					builder.setTitle(R.string.delete)
					.setMessage(R.string.are_you_sure_want_to_delete)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							new AsyncTask<String, Integer, Integer>() {
								int progressCount = 0;
								ProgressDialog progressDialog = null;
								@Override
								protected Integer doInBackground(String... params) {
									// Re-reads the selection on the worker thread. For each
									// selected item it removes the database row, saves, then
									// deletes the vault file and its thumbnail, both resolved
									// against the external storage root. Each item has its own try
									// block, so one failure does not stop the rest.
									final SparseBooleanArray selected = adapter.getSelectedItems();

									for (int i = (selected.size() - 1); i >= 0; i--) {

										if (selected.valueAt(i)) {
											VaultFile curFile = (VaultFile) adapter.getItem(selected.keyAt(i));

											try {
												database.deleteFile(curFile.getVaultId());
												database.save();

												File file = new File(Environment.getExternalStorageDirectory(), curFile.getVaultRelativePath());
												FileIoUtils.delete(file);

												file = new File(Environment.getExternalStorageDirectory(), curFile.getThumbPath());
												FileIoUtils.delete(file);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

										// Counts every entry, including false ones, so the bar
										// reaches the maximum set in onPreExecute. With three
										// entries it goes 1, 2, 3 of 3.
										publishProgress(++progressCount);
									}

									return null;
								}

								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									progressDialog = new ProgressDialog(context);
									progressDialog.setTitle(R.string.delete);
									progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
									progressDialog.setProgress(0);
									progressDialog.setMax(adapter.getSelectedItems().size());
									// Not cancelable, so the user cannot dismiss the dialog while
									// files are still being removed.
									progressDialog.setCancelable(false);
									progressDialog.show();
								}

								@Override
								protected void onProgressUpdate(Integer... values) {
									progressDialog.setProgress(values[0]);
								}

								@Override
								protected void onPostExecute(Integer aInteger) {
									super.onPostExecute(aInteger);

									if (progressDialog != null && progressDialog.isShowing())
										progressDialog.cancel();

									refreshFiles();
									adapter.setListMode(1);
									actionMode.finish();

									Toast.makeText(context, "Delete completed", Toast.LENGTH_LONG).show();
								}
							}.execute("");
						}
					}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();

				}
			}
		});
		deleteButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(v.getContext(), R.string.delete, Toast.LENGTH_SHORT).show();
				return true;
			}
		});

		shareButton = (ImageButton)findViewById(R.id.btn_share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Queues the selected items the same way the export button does, but with
				// unhide(2). The share chooser itself is built in the listener's onFinish from the
				// temp directory.
				final SparseBooleanArray selected = adapter.getSelectedItems();

				if (selected.size() == 0) {
					Toast.makeText(context, "Nothing selected", Toast.LENGTH_LONG).show();
				}
				else {
					for (int i = (selected.size() - 1); i >= 0; i--) {
						if (selected.valueAt(i)) {
							VaultFile curFile = (VaultFile) adapter.getItem(selected.keyAt(i));
							fileHider.addItem(curFile);
						}
					}
					try {
						fileHider.unhide(2);
					}
					catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});
		shareButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(v.getContext(), R.string.share, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}
	private void loadFiles()
	{
		// The list is cleared before the cursor is checked, so an empty query leaves an empty
		// grid. Each row's columns are copied into a new VaultFile, and the cursor is closed on
		// both return paths.
		Cursor cursor = database.queryFiles(folderId);

		files.clear();

		if (!cursor.moveToFirst()) {
			cursor.close();
			return;
		}

		do {
			VaultFile item = new VaultFile();

			item.setVaultId(cursor.getLong(cursor.getColumnIndex("_id")));
			item.setName(cursor.getString(cursor.getColumnIndex("name")));
			item.setFolderId(cursor.getLong(cursor.getColumnIndex("folder_id")));
			item.setOriginalName(cursor.getString(cursor.getColumnIndex("org_name")));
			item.setMimeType(cursor.getString(cursor.getColumnIndex("type")));
			item.setVaultPath(cursor.getString(cursor.getColumnIndex("path")));
			item.setThumbPath(cursor.getString(cursor.getColumnIndex("thumb_path")));
			item.setSourcePath(cursor.getString(cursor.getColumnIndex("org_path")));
			item.setCreateDate(cursor.getLong(cursor.getColumnIndex("create_date_utc")));
			item.setAddedDate(cursor.getLong(cursor.getColumnIndex("added_date_utc")));
			item.setResolution(cursor.getString(cursor.getColumnIndex("resolution")));
			item.setSize(cursor.getLong(cursor.getColumnIndex("size")));
			item.setOrientation(cursor.getInt(cursor.getColumnIndex("orientation")));

			files.add(item);
		} while(cursor.moveToNext());

		cursor.close();
	}

	/**
	 * Negative positions are ignored. Otherwise the item is redrawn, then the title and bottom bar
	 * are updated to the new count.
	 */
	private void toggleItemSelection(int position) {
		if (position < 0)
			return;

		adapter.toggleSelection(position);
		adapter.refreshItem(position);
		updateActionModeTitle();
		updateBottomBarVisibility();
	}

	/**
	 * Shown before adding while the notice_before_vault flag is false. If the checkbox is ticked,
	 * OK stores the flag so the add buttons skip this dialog later. OK opens the screen for
	 * noticeOption whether or not the box is ticked. The second setPositiveButton replaces the
	 * first.
	 */
	public Dialog createNoticeDialog(Context context, int noticeOption) {
		int noticeText;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		builder.setPositiveButton(android.R.string.ok, null);

		View layout = inflater.inflate(R.layout.dialog_simple_text_view_with_checkbox, null);

		builder.setView(layout);

		TextView title = (TextView) layout.findViewById(R.id.tv_title);
		title.setText(R.string.notice_device_admin_tit);

		noticeText = R.string.notice_before_vault;
		TextView noticeInfo = (TextView)layout.findViewById(R.id.tv_android_id);
		noticeInfo.setText(noticeText);

		final CheckBox checkBox = (CheckBox)layout.findViewById(R.id.checkbox_id);
		builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (checkBox.isChecked()) {
					prefs.putFlag("notice_before_vault", true);
				}
				if (noticeOption == FILE_MODE) openFilePicker();
				else if (noticeOption == IMAGE_MODE) openImageGallery();
				else if (noticeOption == VIDEO_MODE) openVideoGallery();
			}
		});

		Dialog dialog = builder.create();

		try {
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// The window title is removed because the inflated layout carries its own title view. The
		// dialog is returned unshown, and the caller calls show.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result refreshes the grid, including cancelled ones, so changes made in the file
		// view or gallery screens appear.
		super.onActivityResult(requestCode, resultCode, data);

		refreshFiles();

		// 501 means the share chooser has closed, so the staged sharefile directory is removed.
		if (requestCode == 501) {
			File shareFile = new File(getExternalFilesDir(null), "/sharefile/");
			AppUtils.deleteRecursively(shareFile);
		}
		else if (requestCode == 99 && resultCode == RESULT_OK) {
			// A single pick arrives in getData and a multiple pick in ClipData. Each URI is
			// queued, then hideAll runs once for the whole batch.
			if (data.getData() != null)
				addFileFromUri(data.getData());
			else if (data.getClipData() != null) {
				ClipData clipData = data.getClipData();

				for (int i = 0; i < clipData.getItemCount(); i++) {
					Uri uri = clipData.getItemAt(i).getUri();
					addFileFromUri(uri);
				}
			}

			try {
				fileHider.hideAll();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the action mode, then an open floating menu, and only then leaves the
		// activity.
		if (listMode.getCount() == 3 && actionMode != null)
			actionMode.finish();

		else {
			Log.d(TAG, "isMenuHidden = " + fabMenu.isOpened());
			if (fabMenu.isOpened()) fabMenu.close(true);
			else super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Rebuilds the grid layout manager so the column count from the grid_rows_image resource
		// is read again for the new configuration.
		if (recyclerView != null)
			recyclerView.setLayoutManager(new GridLayoutManager(context, getResources().getInteger(R.integer.grid_rows_image)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file);

		// Kept as a field because the listeners and dialogs below use it.
		context = this;
		prefs = new AnalyticsPrefs(context);
		database = new VaultDatabase(context);

		fabMenu = (FloatingActionMenu)findViewById(R.id.menu_labels_left);

		addFileButton = (FloatingActionButton) findViewById(R.id.fabAddFile);
		addFileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (prefs.getFlag("notice_before_vault") == false)
					createNoticeDialog(context, FILE_MODE).show();
				else openFilePicker();
			}
		});

		addImageButton = (FloatingActionButton) findViewById(R.id.fabAddImage);
		addImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (prefs.getFlag("notice_before_vault") == false)
					createNoticeDialog(context, IMAGE_MODE).show();
				else openImageGallery();
			}
		});

		addVideoButton = (FloatingActionButton) findViewById(R.id.fabAddVideo);
		addVideoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (prefs.getFlag("notice_before_vault") == false)
					createNoticeDialog(context, VIDEO_MODE).show();
				else openVideoGallery();
			}
		});

		// configure toolbar
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.locker_head_text_color));

		setSupportActionBar(toolbar);

		// configure actionbar

		actionBar = getSupportActionBar();
		actionBar.setHomeAsUpIndicator(R.drawable.ic_ab_back);
		actionBar.setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();

		// Defaults to -1 when the launching intent has no folder id.
		folderId = intent.getLongExtra("vault.FOLDER_ID", -1);
		folderName = intent.getStringExtra("vault.FOLDER_NAME");

		Log.d(TAG, " folder_id = " + folderId + "  folder_name = " + folderName);

		actionBar.setTitle(folderName);

		emptyText = (TextView)findViewById(R.id.txt_start);

		recyclerView = (RecyclerView)findViewById(R.id.gridView);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new GridLayoutManager(context, getResources().getInteger(R.integer.grid_rows_image)));
		GridSpacingDecoration dividerItemDecoration = new GridSpacingDecoration(context, R.dimen.item_offset_image);
		recyclerView.addItemDecoration(dividerItemDecoration);

		// Created only when absent, starting in mode 1.
		if (listMode == null) {
			listMode = new Counter();
			listMode.setCount(1);
		}

		// Loads before the adapter is built, so the adapter starts with the folder's rows.
		loadFiles();

		adapter = new FileAdapter(context, files, listMode, recyclerView, itemListener);

		recyclerView.setAdapter(adapter);

		// Toggles the empty text and the edit menu item. editMenuItem is still null when this runs
		// before onCreateOptionsMenu, so only the text changes then.
		adapter.setEmptyStateListener(new FileAdapter.EmptyStateListener() {

			@Override
			public void onEmptyStateChanged(boolean hasItems) {

				if (hasItems) {

					if (emptyText != null)
						emptyText.setVisibility(View.GONE);

					if (editMenuItem == null)
						return;

					editMenuItem.setVisible(true);

				} else {

					if (emptyText != null)
						emptyText.setVisibility(View.VISIBLE);

					if (editMenuItem == null)
						return;

					editMenuItem.setVisible(false);
				}
			}
		});

		// Called once here so the empty text matches the initial list before any change.
		adapter.updateEmptyState();

		// Created after the adapter because its completion callback calls refreshFiles and the
		// adapter.
		fileHider = new FileHider(context, database);

		fileHider.setCompletionListener(new FileHider.CompletionListener() {
			@Override
			public void onDone() {
				refreshFiles();
				adapter.updateEmptyState();
			}
		});

		fileHider.setListener(listener);

		setupBottomButtons();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_file, menu);

		editMenuItem = menu.findItem(R.id.action_edit);

		// By the time the menu is built, updateEmptyState has set the empty text, so its
		// visibility decides whether the edit item is shown.
		if (emptyText.getVisibility() == View.VISIBLE) editMenuItem.setVisible(false);
		else editMenuItem.setVisible(true);

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		int i = 0;

		File shareFile = new File(getExternalFilesDir(null), "/sharefile/");

		AppUtils.deleteRecursively(shareFile);

		try {
			while (i < files.size()) {
				AppImageLoader.evict("file:///" + FileIoUtils.resolve(((VaultFile) files.get(i)).getVaultRelativePath()));
				i++;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		Runtime.getRuntime().gc();

		if (addVideoButton != null) addVideoButton = null;
		if (addImageButton != null) addImageButton = null;
		if (fabMenu != null) fabMenu = null;
		if (database != null) database = null;
		if (files != null) {
			files.clear();
			files = null;
		}
		if (fileHider != null) fileHider = null;
		if (listMode != null) listMode = null;
		if (adapter != null) {
			adapter.clear();
			adapter = null;
		}
		if (actionMode != null) actionMode = null;
		if (actionBar != null) actionBar = null;
		if (toolbar != null) toolbar = null;
		if (emptyText != null) emptyText = null;
		if (shareButton != null) shareButton = null;
		if (deleteButton != null) deleteButton = null;
		if (exportButton != null) exportButton = null;
		if (bottomLayout != null) bottomLayout = null;
		if (recyclerView != null) recyclerView = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the activity and edit starts selection; both cases still return the
		// superclass result.
		int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				finish();
				break;
			case R.id.action_edit:
				startActionMode();
				break;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Hides the floating menu while selecting, handles select all, and restores everything when
	 * the mode ends.
	 */
	private class ActionModeCallback implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.menu_file_action_mode, menu);
			fabMenu.hideMenuButton(false);
			mode.setTitle("0");
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returns false because the action menu is never changed after creation.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
				case R.id.action_select_all:
					adapter.selectAll();
					updateActionModeTitle();
					updateBottomBarVisibility();
					return true;
				default:
					return false;
			}
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			adapter.reset();
			actionMode = null;
			updateBottomBarVisibility();
			fabMenu.showMenuButton(false);
		}
	}
}
