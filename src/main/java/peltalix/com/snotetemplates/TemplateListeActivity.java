/*
 * An activity that shows portrait and landscape grids of note templates and turns a tapped
 * template into a new note file. A tap stores the choice in mSelectedTemplateInfo and calls
 * showSaveDialog, which first makes sure write-storage permission is granted. If it is not,
 * onRequestPermissionsResult calls showSaveDialog again once the user grants it. Saving copies the
 * template asset into SNOTE_ROOT_PATH under the typed name plus ".spd". updateSPDFile then reopens
 * the copy with the pen SDK, sets its template and, for schedule or diary templates, writes
 * today's date into marked objects. Finally the file is handed to an external note editor by an
 * explicit intent and the activity finishes.
 */
package peltalix.com.snotetemplates;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.SpenUnsupportedTypeException;
import com.samsung.android.sdk.pen.document.SpenUnsupportedVersionException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class TemplateListeActivity extends AppCompatActivity {

	/**
	 * Holds this activity, so it can be cast back to Activity for the permission requests and used
	 * as the context of every dialog.
	 */
	private Context mContext;

	private Dialog mSaveDialog;
	private ScrollableGridView mPortraitTemplateList;
	private ScrollableGridView mLandscapeTemplateList;
	private ArrayList<TemplateInfo> mPortraitTemplateInfo;
	private ArrayList<TemplateInfo> mLandscapeTemplateInfo;
	/**
	 * Written by whichever grid was tapped last, and read later by the save button and
	 * updateSPDFile, so a tap must always come before the dialog.
	 */
	private TemplateInfo mSelectedTemplateInfo;
	/**
	 * Used as the copy target directory, for the existence checks in getCandidateFileName, and,
	 * with a trailing slash, as the "path" extra.
	 */
	private final String SNOTE_ROOT_PATH = "/sdcard/SnoteData";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_template_liste);

		mContext = this;

		// The SDK must be initialized here because updateSPDFile later builds a SpenNoteDoc from
		// the copied file.
		try {
			Spen spenPackage = new Spen();
			spenPackage.initialize(this);
		} catch (SsdkUnsupportedException | IllegalStateException e) {
			// Fail to initialize the Spen SDK.
			Toast.makeText(getApplicationContext(), getString(R.string.error_can_not_initialize), Toast.LENGTH_SHORT).show();
			finish();
		}

		mPortraitTemplateList = findViewById(R.id.list_portrait);
		mPortraitTemplateList.setExpanded(true);

		mLandscapeTemplateList = findViewById(R.id.list_landscape);
		mLandscapeTemplateList.setExpanded(true);

		//make template info for portrait
		makePortraitTemplateInfo();

		makeLandscapeTemplateInfo();

		// Both template lists are built just above, so each adapter receives a filled list rather
		// than null.
		mPortraitTemplateList.setAdapter(new ThumbnailAdapter(this, R.layout.item_template_list, mPortraitTemplateInfo));
		mPortraitTemplateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ThumbnailAdapter.getItem returns the TemplateInfo itself, so the cast holds for
				// both grids.
				mSelectedTemplateInfo = (TemplateInfo)parent.getAdapter().getItem(position);
				showSaveDialog();
			}
		});

		mLandscapeTemplateList.setAdapter(new ThumbnailAdapter(this, R.layout.item_template_list, mLandscapeTemplateInfo));
		mLandscapeTemplateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectedTemplateInfo = (TemplateInfo)parent.getAdapter().getItem(position);
				showSaveDialog();
			}
		});
	}

	/**
	 * Without permission this method only requests it and returns, with request code 0. The dialog
	 * is shown on a later call from onRequestPermissionsResult.
	 */
	private void showSaveDialog() {
		// check runtime permission
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck == PermissionChecker.PERMISSION_DENIED) {
			// A rationale dialog is shown first only when the platform says one is due, which is
			// typically after an earlier denial.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				AlertDialog.Builder requestDialog = new AlertDialog.Builder(mContext);
				requestDialog.setTitle(R.string.permission_title);
				requestDialog.setMessage(R.string.permission_message);
				requestDialog.setNegativeButton(android.R.string.cancel, (dialog, which) -> Toast.makeText(mContext, getString(R.string.error_can_not_get_permission), Toast.LENGTH_LONG).show());
				requestDialog.setPositiveButton(android.R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions((Activity)mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0));
				AlertDialog dialog = requestDialog.create();
				dialog.show();
			} else {
				ActivityCompat.requestPermissions((Activity)mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
			}
			return;
		}

		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogLayout = inflater.inflate(R.layout.dialog_save, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(dialogLayout);
		builder.setTitle(R.string.save_message);
		final EditText filename = dialogLayout.findViewById(R.id.filename);
		// Suggests a name whose .spd file does not yet exist in SNOTE_ROOT_PATH.
		String candidate = getCandidateFileName();
		filename.setText(candidate);
		// Selecting the whole suggestion lets the user's first keystroke replace it.
		filename.selectAll();

		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setPositiveButton(R.string.save, (dialog, which) -> {
            String destFullPath;
            // The field text is used as typed. For example, "Note240315" becomes
            // /sdcard/SnoteData/Note240315.spd.
            String destFileName = filename.getText() + ".spd";
            destFullPath = SNOTE_ROOT_PATH + "/" + destFileName;

            dialog.dismiss();

            try {
                InputStream is;

                //Copy the template file from assets to the SnoteData directory
                File directory = new File(SNOTE_ROOT_PATH);
                // The result of mkdirs is ignored. If the directory still cannot be used, the
                // FileOutputStream below throws and the outer catch shows the save error.
                if(!directory.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    directory.mkdirs();
                }

                is = getAssets().open(mSelectedTemplateInfo.filename);

                File file = new File(destFullPath);
                OutputStream os = null;
                try {
                    // FileOutputStream truncates any existing file at this path, so an existing
                    // note with the same name is replaced.
                    os = new FileOutputStream(file);
                    int cTmp;
                    byte[] buf = new byte[1024];
                    // Each read can fill less than the 1024-byte buffer, so only the cTmp bytes
                    // actually read are written. A read of -1 marks the end of the asset.
                    while ((cTmp = is.read(buf)) != -1) {
                        os.write(buf, 0, cTmp);
                    }

                    // Flushing and syncing the descriptor puts the bytes on storage before
                    // updateSPDFile reopens the same path.
                    os.flush();
                    ((FileOutputStream)os).getFD().sync();
                } catch (IOException e) {
                    // A copy cut short is removed, not left behind as a broken note.
                    if (os != null) {
                        //noinspection ResultOfMethodCallIgnored
                        file.delete();
                    }
                    // Rethrowing sends control to the outer catch, which shows the error and
                    // returns, so the template update and the launch are skipped.
                    throw e;
                } finally {
                    // The asset stream is closed on both the success and failure paths.
                    is.close();
                    if (os != null) {
                        os.close();
                    }
                }
            } catch (IOException e) {
                Toast.makeText(mContext, getString(R.string.error_can_not_save), Toast.LENGTH_LONG).show();
                return;
            }

			// Reached only after a complete copy. updateSPDFile handles its own errors, so the
			// launch below runs even if the update fails.
			updateSPDFile(destFullPath);

            // Open the copied note in S Note
            try {
                // An explicit component, so if that app is missing, startActivity throws
                // ActivityNotFoundException and only a toast is shown.
                ComponentName comp = new ComponentName("com.samsung.android.snote",
                        "com.samsung.android.snote.control.ui.note.FromOtherAppNoteActivity");

                Bundle bundle = new Bundle();

                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                i.setAction("android.intent.action.SNOTE_EDIT");
                i.setComponent(comp);

                i.putExtra("from_widget", true);
                // Directory and file name travel as separate extras, and the directory ends with
                // "/". The page index 0 picks the first page.
                i.putExtra("path", SNOTE_ROOT_PATH + "/");
                i.putExtra("name", destFileName);
                i.putExtra("pageindex",0);

                TemplateListeActivity.this.startActivity(i);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mContext, getString(R.string.error_can_not_find_activity), Toast.LENGTH_LONG).show();
            }

            // Runs whether or not the launch succeeded. It is not reached after a copy failure,
            // because of the return above.
            finish();
        });

		AlertDialog dialog = builder.create();
		dialog.show();
		// The buttons only exist once the dialog is shown, so their text size is set after show().
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A request interrupted by the user gives an empty grantResults, which falls to the error
		// toast. The request code is not checked, since code 0 is the only request made here.
		if(grantResults.length > 0 && grantResults[0] == PermissionChecker.PERMISSION_GRANTED) {
			 showSaveDialog();
		} else {
			Toast.makeText(mContext, getString(R.string.error_can_not_get_permission), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens the freshly copied file as a note document sized to the display width and points its
	 * template at the same asset-relative name under the other app's files directory. For schedule
	 * or diary templates it fills dates into page 0's template objects, then saves over the same
	 * path.
	 */
	private void updateSPDFile(String fullPath) {
		SpenNoteDoc note = null;
		try {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			// size.x is the current display width in pixels as reported by Display.getSize.
			note = new SpenNoteDoc(mContext, fullPath, size.x, 1);


			//Set a Template
			note.setTemplateUri("/data/data/com.samsung.android.snote/files/" + mSelectedTemplateInfo.filename);


			//Fill in the current date on the template objects, found by their extra data
			if(mSelectedTemplateInfo.filename.contains("schedule")) {
				// Matching is by substring, so both "template_portrait/schedule.spd" and
				// "template_landscape/landscape_schedule.spd" take this branch. Only
				// "template_portrait/diary.spd" takes the diary branch.
				SpenPageDoc page = note.getPage(0);
				if (page != null) {
					ArrayList<SpenObjectBase> templateObjects = page.getTemplateObjectList();
					for (SpenObjectBase object : templateObjects) {
						if (object instanceof SpenObjectTextBox) {
							String monthobject = ((SpenObjectTextBox) object).getExtraDataString("isMonthObject");
							// Any non-null value under the key marks a month text box. It receives
							// the full month name in uppercase, for example "MARCH".
							if (monthobject != null) {
								Calendar calendar = Calendar.getInstance();
								calendar.setTimeInMillis(System.currentTimeMillis());

								// The month always uses Locale.US here, unlike the diary branch,
								// which follows the device locale.
								String month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US);
								month = month.toUpperCase();
								((SpenObjectTextBox) object).setText(month);
							}
						}
					}
				}
			} else if (mSelectedTemplateInfo.filename.contains("diary")) {
				SpenPageDoc page = note.getPage(0);
				if (page != null) {
					ArrayList<SpenObjectBase> templateObjects = page.getTemplateObjectList();
					for (SpenObjectBase object : templateObjects) {
						if (object instanceof SpenObjectContainer) {
							String dateObjectKey = ((SpenObjectContainer) object).getExtraDataString("isDiaryDateObject");
							// The container's children are read by position: 0 is the year, 1 the
							// month, 2 the day of month and 3 the weekday. Each slot is written
							// only if that child is a text box.
							if (dateObjectKey != null) {
								SpenObjectContainer dateObject = (SpenObjectContainer) object;
								Calendar calendar = Calendar.getInstance();
								calendar.setTimeInMillis(System.currentTimeMillis());

								int year = calendar.get(Calendar.YEAR);
								String month;
								int date;
								String day;

								// Month and weekday names in the diary follow the device's
								// configured locale.
								Locale systemLocale = mContext.getResources().getConfiguration().locale;

								if (dateObject.getObject(0) instanceof SpenObjectTextBox) {
									SpenObjectTextBox yearObject = (SpenObjectTextBox) dateObject.getObject(0);
									yearObject.setText(Integer.toString(year));
								}

								if (dateObject.getObject(1) instanceof SpenObjectTextBox) {
									SpenObjectTextBox monthObject = (SpenObjectTextBox) dateObject.getObject(1);
									month = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, systemLocale);
									monthObject.setText(month);
								}

								if (dateObject.getObject(2) instanceof SpenObjectTextBox) {
									SpenObjectTextBox dateOfMonthObject = (SpenObjectTextBox) dateObject.getObject(2);
									date = calendar.get(Calendar.DATE);
									dateOfMonthObject.setText(Integer.toString(date));
								}

								if (dateObject.getObject(3) instanceof SpenObjectTextBox) {
									SpenObjectTextBox dayObject = (SpenObjectTextBox) dateObject.getObject(3);
									day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, systemLocale);
									// Long weekday names over three characters fall back to the
									// short form, for example "Monday" becomes "Mon" in English. A
									// long name of three characters or fewer is kept.
									if (day.length() > 3) {
										day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, systemLocale);
									}
									dayObject.setText(day);
								}

								//Store the time of the date in the DATE extra data
								dateObject.setExtraDataString("DATE", String.valueOf(calendar.getTimeInMillis()));
							}

						}
					}
				}

			}

			//Save the spd file; the document is closed below, also when a step fails
			note.save(fullPath, false);
		} catch (IOException e) {
			// Only an IOException shows a toast; the other failures are printed to the log. In
			// every case the caller goes on to launch the editor.
			Toast.makeText(mContext, getString(R.string.error_can_not_save), Toast.LENGTH_LONG).show();
		} catch (SpenUnsupportedVersionException e) {
			e.printStackTrace();
		} catch (SpenUnsupportedTypeException e) {
			e.printStackTrace();
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		} finally {
			if (note != null) {
				note.close(true);
			}
		}
	}

	/**
	 * Builds the prefix from the template_note string plus YYMMDD. For 15 March 2024 the suffix is
	 * "240315". If prefix.spd exists, it tries prefix_1, prefix_2 and so on, and returns the first
	 * free name without the extension.
	 */
	private String getCandidateFileName() {
		String filename;
		String filepath;
		Calendar cal = Calendar.getInstance();
		int index = 0;

		// Calendar.MONTH is zero-based, hence the +1, and year % 100 keeps two digits, so 2024
		// gives "24". %02d pads values such as 3 to "03".
		filepath = String.format("%s%02d%02d%02d", getString(R.string.template_note),
				cal.get(Calendar.YEAR) % 100,
				cal.get(Calendar.MONTH)+1,
				cal.get(Calendar.DAY_OF_MONTH)
		);

		// The index only grows, so the loop ends at the first numbered name whose file is absent.
		while(true) {
			if(index == 0) {
				filename = filepath;
			} else {
				filename = filepath + "_" + index;
			}

			File file = new File(SNOTE_ROOT_PATH + "/" + filename + ".spd");
			if(!file.exists())
			{
				break;
			}
			index++;
		}

		return filename;
	}

	/**
	 * List order is the grid's display order. Each filename is an asset path relative to the
	 * assets root, used both to open the asset for copying and to build the template URI.
	 */
	private void makePortraitTemplateInfo() {
		mPortraitTemplateInfo = new ArrayList<>();
		mPortraitTemplateInfo.add(new TemplateInfo(R.string.template_blank, R.drawable.template_thumb_blank, "template_portrait/blank.spd"));
		mPortraitTemplateInfo.add(new TemplateInfo(R.string.template_note, R.drawable.template_thumb_note, "template_portrait/note.spd"));
		mPortraitTemplateInfo.add(new TemplateInfo(R.string.template_meetting_note, R.drawable.template_thumb_meeting, "template_portrait/meetingnote.spd"));
		mPortraitTemplateInfo.add(new TemplateInfo(R.string.template_checklist, R.drawable.template_thumb_checklist, "template_portrait/checklist.spd"));
		mPortraitTemplateInfo.add(new TemplateInfo(R.string.template_schedule, R.drawable.template_thumb_schedule, "template_portrait/schedule.spd"));
		mPortraitTemplateInfo.add(new TemplateInfo(R.string.template_picture, R.drawable.template_thumb_picture_diary, "template_portrait/magazine.spd"));
		mPortraitTemplateInfo.add(new TemplateInfo(R.string.template_diary, R.drawable.template_thumb_diary, "template_portrait/diary.spd"));
		mPortraitTemplateInfo.add(new TemplateInfo(R.string.template_recipe, R.drawable.template_thumb_recipe, "template_portrait/recipe.spd"));
		mPortraitTemplateInfo.add(new TemplateInfo(R.string.template_special_event, R.drawable.template_thumb_anniversary, "template_portrait/anniversary.spd"));
		mPortraitTemplateInfo.add(new TemplateInfo(R.string.template_travel_note, R.drawable.template_thumb_trevel, "template_portrait/travel.spd"));
		mPortraitTemplateInfo.add(new TemplateInfo(R.string.template_baby_diary, R.drawable.template_thumb_baby, "template_portrait/baby.spd"));
		mPortraitTemplateInfo.add(new TemplateInfo(R.string.template_movie_review, R.drawable.template_thumb_movie, "template_portrait/movie.spd"));
		mPortraitTemplateInfo.add(new TemplateInfo(R.string.template_wine_review, R.drawable.template_thumb_wine, "template_portrait/wine.spd"));
	}

	private void makeLandscapeTemplateInfo() {
		// Every filename here contains "landscape_", and only the schedule entry matches a
		// date-filling branch in updateSPDFile.
		mLandscapeTemplateInfo = new ArrayList<>();
		mLandscapeTemplateInfo.add(new TemplateInfo(R.string.template_landscape_blank, R.drawable.template_thumb_landscape_blank, "template_landscape/landscape_blank.spd"));
		mLandscapeTemplateInfo.add(new TemplateInfo(R.string.template_landscape_note, R.drawable.template_thumb_landscape_note, "template_landscape/landscape_note.spd"));
		mLandscapeTemplateInfo.add(new TemplateInfo(R.string.template_landscape_2_column_note, R.drawable.template_thumb_landscape_2_column_note, "template_landscape/landscape_2columnnote.spd"));
		mLandscapeTemplateInfo.add(new TemplateInfo(R.string.template_landscape_meetting_note, R.drawable.template_thumb_landscape_meeting, "template_landscape/landscape_meetingnote.spd"));
		mLandscapeTemplateInfo.add(new TemplateInfo(R.string.template_landscape_schedule, R.drawable.template_thumb_landscape_schedule, "template_landscape/landscape_schedule.spd"));
	}

	/**
	 * Pairs a string resource for the label and a drawable resource for the thumbnail with the
	 * asset path of the template file.
	 */
	class TemplateInfo {
		public int nameId;
		public int thumbnailId;
		public String filename;

		TemplateInfo(int _nameId, int _thumbnailId, String _filename) {
			nameId = _nameId;
			filename = _filename;
			thumbnailId = _thumbnailId;
		}
	}

	/**
	 * Serves one TemplateInfo list to a grid. The list is used as passed in, so later changes to
	 * it show up through the adapter.
	 */
	class ThumbnailAdapter extends BaseAdapter {
		private Context mContext;
		private int mLayout;
		private ArrayList<TemplateInfo> mTemplateInfo;

		public ThumbnailAdapter(Context context, int layout, ArrayList<TemplateInfo> templateInfo) {
			mContext = context;
			mLayout = layout;
			mTemplateInfo = templateInfo;
		}

		@Override
		public int getCount() {
			return mTemplateInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return mTemplateInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is the label's string resource id.
			return mTemplateInfo.get(position).nameId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is rebound as it is; a new one is inflated from mLayout with no
			// parent.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(mLayout, null);
			}

			TemplateInfo info = mTemplateInfo.get(position);
			ImageView thumbnail = convertView.findViewById(R.id.thumbnail);
			TextView name = convertView.findViewById(R.id.name);

			thumbnail.setImageResource(info.thumbnailId);
			// setText with an int resolves the string resource rather than printing the number.
			name.setText(info.nameId);

			return convertView;
		}
	}
}
