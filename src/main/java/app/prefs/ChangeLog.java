/*
 * Turns the raw changelog resource into HTML for a WebView dialog, and records in private
 * preferences the version the user last acknowledged. Each line's first character picks its
 * markup: '$' version headers, '%' titles, '_' subtitles, '!' free text, and '#' or '*' ordered or
 * unordered list items. Any other line is copied as is. The listType field carries the open list
 * from line to line, so consecutive items share one list and any other line closes it. The partial
 * log drops lines between the last seen version's header and the end marker, and the OK button
 * then stores the current version.
 */
package app.prefs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calvenix.applock.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ChangeLog {

	// /////////////////////////////////////////////////
	// ////////// String constants /////////////
	// /////////////////////////////////////////////////
	private static final String KEY = "com.calvenix.changelog.key";
	/**
	 * Header text that ends the range skipped in the partial log.
	 */
	public static final String WHATS_NEW_KEY = "END_OF_CHANGE_LOG";

	// /////////////////////////////////////////////////
	// //////////// Enums //////////////////
	// /////////////////////////////////////////////////
	private enum ListStyle {
		NONE, ORDERED, UNORDERED
	};

	// /////////////////////////////////////////////////
	// ////////// Attributes /////////////
	// /////////////////////////////////////////////////
	private final Context context;
	private final SharedPreferences prefs;

	/**
	 * Stored version read at construction, or the default when none is stored; isFirstRun tests
	 * for that default.
	 */
	private String lastSeenVersion;

	private String currentVersion;

	/**
	 * List currently open in the HTML being built; openList and closeList keep it in step with the
	 * tags written.
	 */
	private ListStyle listType = ListStyle.NONE;

	// /////////////////////////////////////////////////
	// ////////// Constructors /////////////
	// /////////////////////////////////////////////////
	public ChangeLog(Context context) {
		this(context, context.getSharedPreferences("com.calvenix.changelog", Context.MODE_PRIVATE));
	}

	public interface ChangeLogListener { }
	private ChangeLog(Context context, SharedPreferences prefs) {
		this.context = context;
		this.prefs = prefs;
		this.lastSeenVersion = prefs.getString(KEY, "");
		// The version comes from this literal, so markSeen stores exactly this string.
		this.currentVersion = "33.0.3";
		// On a first run the current version is saved at once. The partial log then skips from
		// this version's header, so a fresh install is not shown older entries.
		if (isFirstRun()) {
			markSeen();
			lastSeenVersion = currentVersion;
		}
	}

	// /////////////////////////////////////////////////
	// ////////// private methods /////////////
	// /////////////////////////////////////////////////
	private void closeList(StringBuilder sb) {
		// Writes the closing tags that match the open list, or nothing if none is open.
		if (listType == ListStyle.ORDERED) {
			sb.append("</ol></div>\n");
		} else if (listType == ListStyle.UNORDERED) {
			sb.append("</ul></div>\n");
		}
		listType = ListStyle.NONE;
	}

	private String buildHtml(final boolean full) {
		StringBuilder sb = new StringBuilder();

		InputStream is = context.getResources().openRawResource(R.raw.changelog);
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		try {
			String line;
			// True while lines are being skipped for the partial log.
			boolean advance = false;

			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// An empty line maps to 0 and falls to the inner default branch, which closes any
				// open list and emits a blank line.
				switch (line.length() > 0 ? line.charAt(0) : 0) {
					// Version headers always close the current list and are never written to the
					// output; in full mode they do nothing else.
					case '$':
						closeList(sb);
						String version = line.substring(1).trim();
						// skip the entries from the last seen version up to the end marker
						if (!full) {
							if (lastSeenVersion.equals(version)) {
								advance = true;
							} else if (version.equals(WHATS_NEW_KEY)) {
								advance = false;
							}
						}
						break;
					default:
						// Skips the line entirely, so no markup or list change happens while
						// inside the skipped range.
						if (advance)
							continue;
						switch (line.length() > 0 ? line.charAt(0) : 0) {
							case '%':
								closeList(sb);
								sb.append("<div class='title'>").append(line.substring(1).trim())
										.append("</div>\n");
								break;
							case '_':
								closeList(sb);
								sb.append("<div class='subtitle'>").append(line.substring(1).trim())
										.append("</div>\n");
								break;
							case '!':
								closeList(sb);
								sb.append("<div class='freetext'>").append(
										line.substring(1).trim()).append("</div>\n");
								break;
							case '#':
								openList(ListStyle.ORDERED, sb);
								sb.append("<li>").append(line.substring(1).trim()).append("</li>\n");
								break;
							case '*':
								openList(ListStyle.UNORDERED, sb);
								sb.append("<li>").append(line.substring(1).trim()).append("</li>\n");
								break;
							default:
								closeList(sb);
								sb.append(line).append("\n");
								break;
						}
						break;
				}
			}
			// Closes a list still open at end of file so the tags stay balanced.
			closeList(sb);
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();

	}

	/**
	 * Does nothing when the same style is already open, so consecutive '#' lines share one <ol>.
	 * Switching style closes the other list first.
	 */
	private void openList(ListStyle listStyle, StringBuilder sb) {
		if (listType != listStyle) {
			closeList(sb);
			if (listStyle == ListStyle.ORDERED) {
				sb.append("<div class='list'><ol>\n");
			} else if (listStyle == ListStyle.UNORDERED) {
				sb.append("<div class='list'><ul>\n");
			}
			listType = listStyle;
		}
	}

	// /////////////////////////////////////////////////
	// ////////// public methods /////////////
	// /////////////////////////////////////////////////
	public Dialog createDialog(boolean fullLog) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_change_log, null);
		builder.setView(layout);
		TextView textView = layout.findViewById(R.id.tv_title);
		textView.setText(R.string.change_log);
		WebView wv = layout.findViewById(R.id.wv_main);
		// The HTML is built synchronously on the calling thread by reading the resource.
		wv.loadDataWithBaseURL(null, buildHtml(fullLog), "text/html", "UTF-8", null);
		builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the OK button records the version; dismissing by touching outside leaves
				// the partial log pending for next time.
				markSeen();
			}
		});
		Dialog dialog =builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public boolean isFirstRun() {
		return "".equals(lastSeenVersion);
	}

	public boolean markSeen() {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(KEY, currentVersion);
		// commit writes synchronously and returns whether the write succeeded.
		return edit.commit();
	}

	public void show(boolean full) {
		createDialog(full).show();
	}
}
