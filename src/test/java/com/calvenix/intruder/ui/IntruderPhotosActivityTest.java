/*
 * Robolectric tests place empty files in IntruderStorage's photo directory and check how
 * IntruderPhotosActivity lists them. They cover splitting each name into an app name and a
 * timestamp, selecting with a long click, deleting, and the empty-state text. The files have no
 * content because only their names matter.
 */
package com.calvenix.intruder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.calvenix.applock.R;
import com.calvenix.intruder.storage.IntruderStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;

import utils.DateUtils;

@RunWith(RobolectricTestRunner.class)
public class IntruderPhotosActivityTest {

    private File photo(String name) throws Exception {
        File dir = IntruderStorage.getPhotoDirectory(RuntimeEnvironment.getApplication());
        // The directory may not exist yet in a fresh test environment, so it is created first.
        dir.mkdirs();
        File file = new File(dir, name);
        // createNewFile returns false if the file already exists, so a clash between names fails
        // here.
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void showsAppNameWithUnderscoreAndDate() throws Exception {
        // The app name My_App contains an underscore, so only the last underscore may separate the
        // name from the timestamp.
        photo("My_App_20261215103000.jpg");
        IntruderPhotosActivity activity = Robolectric.setupActivity(IntruderPhotosActivity.class);
        GridView grid = activity.findViewById(R.id.grid_photos);
        // The adapter's getView is called directly instead of laying out the grid.
        View item = grid.getAdapter().getView(0, null, grid);

        assertEquals("My_App", ((TextView) item.findViewById(R.id.txtNameApp)).getText().toString());
        // The expected date is built the same way as the screen's: the 14 digits are parsed with
        // yyyyMMddHHmmss and formatted by DateUtils, so the test follows DateUtils' format and
        // locale.
        assertEquals(DateUtils.formatDate(new SimpleDateFormat("yyyyMMddHHmmss").parse("20261215103000")),
                ((TextView) item.findViewById(R.id.txtDate)).getText().toString());
    }

    @Test
    public void selectedPhotoIsDeleted() throws Exception {
        photo("Mail_20261215103000.jpg");
        photo("Chat_20261215103100.jpg");
        IntruderPhotosActivity activity = Robolectric.setupActivity(IntruderPhotosActivity.class);
        GridView grid = activity.findViewById(R.id.grid_photos);
        // The file is taken before the delete so its existence can be checked afterwards.
        File first = (File) grid.getAdapter().getItem(0);

        // Calls the long-click listener directly for position 0, which selects that photo and
        // reveals the delete button.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        View delete = activity.findViewById(R.id.btn_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();

        assertFalse(first.exists());
        assertEquals(1, grid.getAdapter().getCount());
        // After the delete the selection ends and the button is hidden again.
        assertEquals(View.GONE, delete.getVisibility());
    }

    @Test
    public void emptyDirectoryShowsNoPhotosText() {
        IntruderPhotosActivity activity = Robolectric.setupActivity(IntruderPhotosActivity.class);

        assertEquals(0, ((GridView) activity.findViewById(R.id.grid_photos)).getAdapter().getCount());
        // With no files, the adapter is empty and the no-photos text is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_no_photos).getVisibility());
    }
}
