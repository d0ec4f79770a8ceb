/*
 * Shows the vault's folders in a grid and keeps that list in step with VaultDatabase. onCreateView
 * binds to MonitorService and builds the dialogs, database and adapter. It then asks for storage
 * access: the write permission when AppUtils.isAtLeastR is false, all-files access otherwise.
 * Finally it reloads the database and calls loadFolders, which rebuilds the folders list and hands
 * it to the adapter. Creating and renaming a folder come back through folderListener, which saves
 * and reloads, and every trip out to system Settings goes through suspendLockFor, undone by
 * resumeLockFor in onResume and on result 123.
 */
package app.folder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.applock.R;
import com.calvenix.applock.lock.MonitorService;
import com.calvenix.applock.lock.SafeServiceConnection;
import com.calvenix.vault.folder.VaultInfoActivity;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import app.prefs.AppUtils;
import app.prefs.AppImageLoader;
import database.VaultDatabase;
import decoration.GridSpacingDecoration;
import dialog.FolderDialogs;
import fileio.FileIoUtils;

public class VaultFragment extends Fragment
{
	public static final String logTag = "x2.c";
	private Context context;
	private FolderAdapter folderAdapter;
	private VaultDatabase database;
	private SafeServiceConnection monitorConnection;
	private Snackbar snackbar;
	private RecyclerView recyclerView;
	/**
	 * List of Folder objects rebuilt by loadFolders; it stays null until the first load, which the
	 * null checks in folderListener, updateEmptyView and onDestroy allow for.
	 */
	private ArrayList folders = null;
	private FloatingActionButton addFab;
	private TextView emptyText;
	
	private FolderDialogs folderDialogs;
	/**
	 * Callbacks from FolderDialogs; each change is written to the database and saved, then
	 * followed by a full reload of folders rather than an edit of the list in place.
	 */
	FolderDialogs.FolderDialogListener folderListener = new FolderDialogs.FolderDialogListener()
	{
		@Override
		public void onFolderCreated(String folderName)
		{
			// A row id of -1 is taken as failure, in which case nothing is saved, reloaded or
			// reported to the adapter.
			long rowId = database.insertFolder(folderName, 1, 0, System.currentTimeMillis(), 1, 1);
			if (rowId != -1)
			{
				Log.d(logTag, "newFolder");
				try
				{
					// A failed save is only printed; the list is still reloaded from the database
					// afterwards.
					database.save();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				loadFolders();
				updateEmptyView();
// notify adapter
				if (folders != null)
				{
					// Reports the insert at the last index, e.g. index 3 when the reload yields
					// four folders, so the new folder is taken to be the last row getFolders
					// returns.
					folderAdapter.onItemInserted(folders.size() - 1);
				}
			}
		}
		
		@Override
		public void onFolderRenamed(long folderId, String newFolderName)
		{
			boolean result = database.renameFolder(folderId, newFolderName);
			if (result)
			{
				try
				{
					database.save();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				loadFolders();
				// A rename moves no rows, so the whole adapter is refreshed rather than one
				// position being reported.
				folderAdapter.refresh();
			}
		}
	};
	
	private void requireAllFilesAccess()
	{
		// Called from onCreateView only on the isAtLeastR branch; the dialog is shown only while
		// all-files access is missing.
		if (!Environment.isExternalStorageManager())
		{
			Dialog dialog = createAllFilesDialog(getActivity(), 234);
			dialog.show();
		}
	}
	
	private void updateEmptyView()
	{
		if (folders != null && folders.size() > 0)
			emptyText.setVisibility(View.GONE);
		else
			emptyText.setVisibility(View.VISIBLE);
	}
	
	private void showAllFilesSnackbar()
	{
		// Indefinite, so it stays until the user acts on it or onDestroy dismisses it; the action
		// leads to openAllFilesSettings.
		snackbar = Snackbar.make(recyclerView, R.string.request_access_all_file_des, Snackbar.LENGTH_INDEFINITE)
				.setAction(R.string.action_settings, new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						openAllFilesSettings();
					}
				});
		snackbar.show();
	}
	
	private void openAllFilesSettings()
	{
		// The monitor service hears about the Settings package before it opens; resumeLockFor is
		// called with the same package when control comes back, in onResume and on result 123.
		suspendLockFor("com.android.settings");
		try
		{
			// The per-app all-files screen is tried first; if starting it throws, the general
			// all-files list is opened instead. Both use request code 123, which onActivityResult
			// handles.
			Uri uri = Uri.parse("package:com.calvenix.applock");
			startActivityForResult(new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", uri), 123);
		}
		catch (Exception e)
		{
			Intent i = new Intent();
			i.setAction("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
			startActivityForResult(i, 123);
		}
	}
	
	private void suspendLockFor(String packageName)
	{
		// The binding may not be connected yet, so a null service just skips the notification.
		if (monitorConnection.getService() != null)
		{
			monitorConnection.getService().notifyPackageResumed(packageName);
		}
	}
	
	private void refreshDatabase()
	{
		try
		{
			// Failures are printed and swallowed, so callers go on to loadFolders with whatever
			// the database now holds.
			database.reload();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a new folders list on each call: one Folder per row of getFolders(1), with its file
	 * count and thumbnail path taken from a second query of that folder's files, then passes the
	 * list to the adapter; folderAdapter must already exist.
	 */
	private void loadFolders()
	{
		folders = new ArrayList();
		
		String folderName, folderThumb = null;
		Folder folder;
		
		Cursor c = database.getFolders(1);
		long folderId;
		int coverPosition;
		
		c.moveToFirst();
		int i;
		// The loop runs c.getCount() times, so an empty cursor yields an empty list that is still
		// handed to the adapter.
		for (i = 0; i < c.getCount(); i++)
		{
			folder = new Folder();
			
			folderId = c.getLong(c.getColumnIndex("_id"));
			folderName = c.getString(c.getColumnIndex("name"));
			// This column holds the row position of the folder's thumbnail file among its files.
			coverPosition = c.getInt(c.getColumnIndex("folder_image_file_id"));
			
			folder.setFolderId(folderId);
			folder.setName(folderName);
			folder.setCoverPosition(coverPosition);
			
			Cursor filesCursor = database.queryFiles(folder.getFolderId());
			// coverPosition indexes the folder's file rows: with five files, position 2 picks the
			// third file's path, while position 5 or more, or a negative one, fails to move and
			// leaves the folder without a thumbnail.
			if (filesCursor.moveToPosition(folder.getCoverPosition()))
			{
				folderThumb = filesCursor.getString(filesCursor.getColumnIndex("path"));
				if (folderThumb != null)
					folder.setThumbPath(folderThumb);
			}
			// The count is set whether or not the cover row existed, and the files cursor is
			// closed on every pass.
			folder.setFileCount(filesCursor.getCount());
			filesCursor.close();
			folders.add(folder);
			c.moveToNext();
		}
		c.close();
		
		folderAdapter.setFolders(folders);
	}
	
	private void requestStoragePermission()
	{
		// The write permission is requested with code 600; the answer arrives in
		// onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != android.content.pm.PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(getActivity(), new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 600);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("MoreFragment", "onActivityResult");
		// 123 comes back from the all-files settings screens, 500 from VaultInfoActivity.
		switch (requestCode)
		{
			case 123:
				// Without all-files access only the snackbar is shown; with it the database is
				// reloaded and control falls into the 500 case to rebuild and refresh the list.
				resumeLockFor("com.android.settings");
				if (!Environment.isExternalStorageManager())
				{
					showAllFilesSnackbar();
					return;
				}
				refreshDatabase();
				// fall through
			case 500:
				loadFolders();
				folderAdapter.refresh();
				break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)// Setting the
	// configuration
	// change of grid
	// columns
	{
		super.onConfigurationChanged(newConfig);
		if (recyclerView != null)
		{
			// The column count comes from a resource, so a new configuration such as a rotation
			// can pick another value, and a new layout manager applies it.
			recyclerView.setLayoutManager(new GridLayoutManager(context, this.getResources().getInteger(R.integer.grid_rows)));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
	{
		super.onCreateOptionsMenu(menu, menuInflater);
		//Inflates menu on toolbar
		getActivity().getMenuInflater().inflate(R.menu.menu_vault, menu);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_vault, container, false);
		context = getActivity();
		// The binding made here is released and set to null in onDestroy; suspendLockFor and
		// resumeLockFor read it in between.
		Intent intent = new Intent(getActivity(), MonitorService.class);
		monitorConnection = new SafeServiceConnection();
		monitorConnection.bind(getActivity(), intent);
		
		folderDialogs = new FolderDialogs(context, folderListener);
		
		addFab = rootView.findViewById(R.id.fab);
		addFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The create dialog opens only with storage access in place, all-files access when
				// isAtLeastR and the write permission otherwise; without it only a toast is shown.
				if (AppUtils.isAtLeastR()) {
					if (! Environment.isExternalStorageManager()) {
						Toast.makeText(context, R.string.app_permission_denied, Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != android.content.pm.PackageManager.PERMISSION_GRANTED) {
						Toast.makeText(context, R.string.app_permission_denied, Toast.LENGTH_SHORT).show();
						return;
					}
				}

				// database is read at click time, by which point it has been assigned below.
				folderDialogs.createFolderDialog(getActivity(), false, -1, null, database).show();
			}
		});
		
		// Created before the adapter, which receives it, and before refreshDatabase and
		// loadFolders at the end of this method.
		database = new VaultDatabase(context);

		recyclerView = rootView.findViewById(R.id.recycleView);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new GridLayoutManager(context, this.getResources().getInteger(R.integer.grid_rows)));
		GridSpacingDecoration itemDecoration =new GridSpacingDecoration(context, R.dimen.item_offset);
		recyclerView.addItemDecoration(itemDecoration);
		folderAdapter = new FolderAdapter(getActivity(), recyclerView, folderDialogs, database);
		recyclerView.setAdapter(folderAdapter);
		
		// The adapter reports empty and non-empty changes itself; the listener reads emptyText
		// when called, and emptyText is assigned a few lines below.
		folderAdapter.setEmptyListener(new FolderAdapter.EmptyListener()
		{
			@Override
			public void onEmptyChanged(boolean hasFolders)
			{
				if (hasFolders)
					emptyText.setVisibility(View.GONE);
				else
					emptyText.setVisibility(View.VISIBLE);
			}
		});
		
		emptyText = (TextView) rootView.findViewById(R.id.txt_start);
		
		if (!AppUtils.isAtLeastR())
		{
			requestStoragePermission();
		}
		else
		{
			requireAllFilesAccess();
		}
		
		// The permission requests above answer later, so this first load uses whatever access
		// exists now; the grant paths reload again.
		refreshDatabase();
		loadFolders();

		
		return rootView;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Teardown order: dismiss the snackbar, unbind the service, evict thumbnails while folders
		// is still set, then release the adapter and drop the references.
		if (snackbar != null)
		{
			snackbar.dismiss();
			snackbar = null;
		}
		
		Log.d(logTag, "onDestroy()");
		if (monitorConnection != null)
		{
			Log.d(logTag, "onDestroy()");
			monitorConnection.unbind(getActivity());
			monitorConnection = null;
		}
		
		try
		{
			for (int i = 0; i < folders.size(); i++)
			{
				AppImageLoader.evict("file:///" + FileIoUtils.resolve(((Folder) folders.get(i)).getThumbPath()));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if (folderDialogs != null)
		{
			folderDialogs = null;
		}
		
		if (database != null)
		{
			database = null;
		}
		
		if (folders != null)
		{
			folders.clear();
			folders = null;
		}
		
		if (folderAdapter != null)
		{
			folderAdapter.release();
			folderAdapter = null;
		}
		
		if (recyclerView != null)
			recyclerView = null;
		
		if (addFab != null)
			addFab = null;
		
		if (emptyText != null)
			emptyText = null;
		
	}
	
	// On selecting action bar icons
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
			case R.id.action_info:
				// Started with code 500, so returning from the info screen reloads the folder
				// list.
				Intent i = new Intent(getActivity(), VaultInfoActivity.class);
				startActivityForResult(i, 500);
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
			case 600:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED)
				{
					refreshDatabase();
					loadFolders();
					folderAdapter.refresh();
				}
				else
				{// permission denied
					if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, "android.permission.WRITE_EXTERNAL_STORAGE"))
					{
						snackbar = Snackbar.make(recyclerView, R.string.app_permission_denied, Snackbar.LENGTH_INDEFINITE)
								.setAction(R.string.action_settings, new View.OnClickListener()
								{
									@Override
									public void onClick(View view)
									{
										suspendLockFor("com.android.settings");
										try
										{
											Intent intent = new Intent();
											intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
											Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
											intent.setData(uri);
											startActivityForResult(intent, 600);
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
									}
								});
						snackbar.show();
					}
					else
					{
						snackbar = Snackbar.make(recyclerView, R.string.vault_access_permission, Snackbar.LENGTH_INDEFINITE)
								.setAction(R.string.okay, new View.OnClickListener()
								{
									@Override
									public void onClick(View view)
									{
										requestStoragePermission();
									}
								});
						snackbar.show();
						
					}
				}
				break;
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		updateEmptyView();
		// Undoes suspendLockFor on every resume, whether or not Settings was opened.
		resumeLockFor("com.android.settings");
	}
	
	/**
	 * The dialog cannot be cancelled, so the user must pick: Okay opens the all-files settings,
	 * and Cancel shows the indefinite snackbar instead.
	 */
	public Dialog createAllFilesDialog(Context context, int image)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.setPositiveButton(android.R.string.cancel, null);
		View view = inflater.inflate(R.layout.dialog_simple_text_view_uninstalled_lollipop, null);
		builder.setView(view);
		((TextView) view.findViewById(R.id.tv_title)).setText(R.string.permission_required);
		((TextView) view.findViewById(R.id.tv_android_id)).setText(R.string.request_access_all_file_des);
		
		builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				openAllFilesSettings();
			}
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				showAllFilesSnackbar();
			}
		});
		
		final Dialog dialog = builder.create();
		try
		{
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		return dialog;
	}
	
	/**
	 * Counterpart of suspendLockFor, with the same null guard while the service is not connected.
	 */
	public void resumeLockFor(String packageName)
	{
		if (monitorConnection.getService() != null)
		{
			monitorConnection.getService().notifyPackageChanged(packageName);
		}
	}
}
