/*
 * Exercises the template-picking activity under Robolectric: its portrait and landscape grids, the
 * storage-permission request and rationale flow, the file-name dialog, the copy of a template
 * asset into /sdcard/SnoteData, the fill-in of today's date, and the launch of the note app on the
 * copy. Helpers open a fresh activity, click a grid item or press a dialog button, and then drain
 * the main looper so posted work runs before any assert. The after-hook empties and removes the
 * data directory, so each test starts with no saved files. Two shadows, each applied to a single
 * test through @Config, make the pen SDK's initialize throw and the note document's in-place save
 * do nothing.
 */
package peltalix.com.snotetemplates;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TemplateListeActivityTest {

	/**
	 * The directory saves are expected to land in; it matches the "path" extra asserted on the
	 * launch intent.
	 */
	static final File DIR = new File("/sdcard/SnoteData");

	@After
	public void deleteSnoteData() {
		// listFiles returns null when DIR is missing or is a plain file, which the loop guards
		// against. DIR.delete then removes either the emptied directory or the plain file that a
		// test creates.
		File[] files = DIR.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		DIR.delete();
	}

	@Test
	public void showsPortraitAndLandscapeTemplatesInOrder() {
		TemplateListeActivity a = open();
		// Each entry is an item's label followed by its thumbnail resource name without the first
		// 15 characters (see grid()), in grid order.
		assertEquals("Blank blank,Note note,Meeting note meeting,Checklist checklist,Schedule schedule,"
				+ "Picture diary picture_diary,Diary diary,Recipe recipe,Special event anniversary,"
				+ "Travel note trevel,Baby diary baby,Movie review movie,Wine review wine,", grid(a, R.id.list_portrait));
		assertEquals("Blank landscape_blank,Note landscape_note,2-column note landscape_2_column_note,"
				+ "Meeting note landscape_meeting,Schedule landscape_schedule,", grid(a, R.id.list_landscape));
	}

	@Test
	public void pickWithoutPermissionRequestsItAndTheResultDecides() {
		TemplateListeActivity a = open();
		pick(a, R.id.list_portrait, 0);
		assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A denied result and an empty result both count as failure, so each shows the permission
		// error toast, two in all.
		a.onRequestPermissionsResult(0, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{-1});
		a.onRequestPermissionsResult(0, new String[0], new int[0]);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(a.getString(R.string.error_can_not_get_permission), ShadowToast.getTextOfLatestToast());
		shadowOf(a.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		// Only after the permission is really granted does a granted result open the save dialog
		// with its file name field.
		a.onRequestPermissionsResult(0, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{0});
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.filename));
	}

	@Test
	public void rationaleCancelShowsErrorAndOkRequestsAgain() {
		TemplateListeActivity a = open();
		// With a rationale due, picking shows an explaining dialog instead of requesting. Cancel
		// shows the error and requests nothing, and OK makes the request.
		shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
		pick(a, R.id.list_landscape, 0);
		AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.permission_message), shadowOf(rationale).getMessage());
		press(rationale, BUTTON_NEGATIVE);
		assertEquals(a.getString(R.string.error_can_not_get_permission), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getLastRequestedPermission());
		pick(a, R.id.list_landscape, 0);
		press(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
		assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void saveDialogProposesTodaysFreeNameAndCancelCloses() throws Exception {
		// The proposal is Note plus a two-digit year, month and day. Once a file of that name
		// exists, "_1" is appended.
		String name = String.format("Note%ty%<tm%<td", new Date());
		AlertDialog dialog = saveDialog(open(), R.id.list_portrait, 0);
		assertEquals(name, field(dialog).getText().toString());
		press(dialog, BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		DIR.mkdirs();
		new File(DIR, name + ".spd").createNewFile();
		assertEquals(name + "_1", field(saveDialog(open(), R.id.list_portrait, 0)).getText().toString());
	}

	@Test
	@Config(shadows = NoInPlaceSave.class)
	public void saveCopiesTheTemplateAssetOrShowsTheErrorAndStays() throws Exception {
		TemplateListeActivity a = open();
		// Landscape position 4 is Schedule. The bytes match the asset exactly only because
		// NoInPlaceSave keeps the fill-in from rewriting the copy.
		save(a, R.id.list_landscape, 4, "copy");
		assertArrayEquals(a.getAssets().open("template_landscape/landscape_schedule.spd").readAllBytes(),
				Files.readAllBytes(new File(DIR, "copy.spd").toPath()));
		deleteSnoteData();
		// A plain file where the directory should be makes the copy fail: the error toast shows
		// and the activity stays open.
		DIR.createNewFile();
		a = open();
		save(a, R.id.list_portrait, 0, "x");
		assertEquals(a.getString(R.string.error_can_not_save), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void copyIsFilledWithTodayAndSavedInPlace() throws Exception {
		// Portrait position 4 is Schedule, whose first template text becomes the current month
		// name, upper-cased, in the US locale. Position 6 is Diary, whose first four texts become
		// year, short month, day and weekday.
		assertEquals(new SimpleDateFormat("MMMM", Locale.US).format(new Date()).toUpperCase(),
				filled(4, "template_portrait/schedule.spd").getString("text"));
		long before = System.currentTimeMillis();
		JSONObject diary = filled(6, "template_portrait/diary.spd");
		String texts = "";
		for (int i = 0; i < 4; i++) {
			texts += diary.getJSONArray("objects").getJSONObject(i).getString("text") + " ";
		}
		assertEquals(new SimpleDateFormat("yyyy MMM d EEE ", Locale.US).format(new Date()), texts);
		// Reading the copy back, the first template object's DATE extra holds the save time in
		// milliseconds, which must fall between before and now.
		long date = Long.parseLong(new SpenNoteDoc(RuntimeEnvironment.getApplication(), DIR + "/t.spd", 0, 1)
				.getPage(0).getTemplateObjectList().get(0).getExtraDataString("DATE"));
		assertTrue(before <= date && date <= System.currentTimeMillis());
	}

	@Test
	public void opensTheCopyInTheNoteAppAndFinishesEvenWhenItIsMissing() {
		TemplateListeActivity a = open();
		save(a, R.id.list_portrait, 1, "n");
		// Portrait position 1 is Note. Saving it launches the note app's edit activity on the
		// copy, and the activity finishes.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(new ComponentName("com.samsung.android.snote",
				"com.samsung.android.snote.control.ui.note.FromOtherAppNoteActivity"), intent.getComponent());
		assertEquals("android.intent.action.SNOTE_EDIT", intent.getAction());
		assertEquals("/sdcard/SnoteData/", intent.getStringExtra("path"));
		assertEquals("n.spd", intent.getStringExtra("name"));
		assertEquals(0, intent.getIntExtra("pageindex", -1));
		assertTrue(intent.getBooleanExtra("from_widget", false));
		assertTrue(a.isFinishing());
		// From here on, startActivity fails for intents that nothing resolves, so the second save
		// takes the not-found path and the activity still finishes.
		shadowOf(a.getApplication()).checkActivities(true);
		a = open();
		save(a, R.id.list_portrait, 1, "m");
		assertEquals(a.getString(R.string.error_can_not_find_activity), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	@Config(shadows = UnsupportedSpen.class)
	public void penSdkThatCannotStartShowsErrorAndFinishes() {
		TemplateListeActivity a = open();
		// initialize throwing during setup shows the initialize error and finishes the activity.
		assertEquals(a.getString(R.string.error_can_not_initialize), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Implements(Spen.class)
	public static class UnsupportedSpen {
		@Implementation
		public void initialize(Context context) throws SsdkUnsupportedException {
			throw new SsdkUnsupportedException("unsupported");
		}
	}

	/** Leaves the copy as it was copied: updateSPDFile's in-place save does nothing. */
	@Implements(SpenNoteDoc.class)
	public static class NoInPlaceSave {
		@Implementation
		public void save(String path, boolean flag) {
		}
	}

	static TemplateListeActivity open() {
		// setup() takes the activity through create, start and resume, so the grids and any
		// startup error already exist.
		return Robolectric.buildActivity(TemplateListeActivity.class).setup().get();
	}

	static void idle() {
		// Runs every task due on the main looper without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks the item at position in the given grid, then drains the looper so any dialog, request
	 * or toast is in place.
	 */
	static void pick(TemplateListeActivity a, int grid, int position) {
		((GridView)a.findViewById(grid)).performItemClick(null, position, 0);
		idle();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	static String grid(TemplateListeActivity a, int id) {
		GridView grid = a.findViewById(id);
		String shown = "";
		for (int i = 0; i < grid.getCount(); i++) {
			// Asks the adapter for a fresh view per item and reads the label text and the resource
			// id the thumbnail drawable was created from; the trailing comma is kept.
			View item = grid.getAdapter().getView(i, null, grid);
			int thumbnail = shadowOf(((ImageView)item.findViewById(R.id.thumbnail)).getDrawable()).getCreatedFromResId();
			shown += ((TextView)item.findViewById(R.id.name)).getText() + " "
					+ a.getResources().getResourceEntryName(thumbnail).substring(15) + ",";
		}
		return shown;
	}

	static AlertDialog saveDialog(TemplateListeActivity a, int grid, int position) {
		// Granting first makes the pick skip the permission flow and go straight to the name
		// dialog.
		shadowOf(a.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		pick(a, grid, position);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static EditText field(AlertDialog dialog) {
		return dialog.findViewById(R.id.filename);
	}

	static void save(TemplateListeActivity a, int grid, int position, String name) {
		AlertDialog dialog = saveDialog(a, grid, position);
		field(dialog).setText(name);
		press(dialog, BUTTON_POSITIVE);
	}

	/** Saves the portrait template at position as t.spd; its first template object after the fill-in. */
	static JSONObject filled(int position, String asset) throws Exception {
		// The saved copy is read as JSON text, and its templateUri must name the same asset under
		// the note app's files directory.
		save(open(), R.id.list_portrait, position, "t");
		JSONObject note = new JSONObject(new String(Files.readAllBytes(new File(DIR, "t.spd").toPath())));
		assertEquals("/data/data/com.samsung.android.snote/files/" + asset, note.getString("templateUri"));
		return note.getJSONArray("pages").getJSONObject(0).getJSONArray("templateObjects").getJSONObject(0);
	}
}
