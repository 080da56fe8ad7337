/*
 * Shows a dialog with two photo sources, gallery and camera, and turns the user's choice into an
 * input stream. That stream goes to an UploadPhotoAsyncTask together with the selection set
 * through setSelectionState. A row click starts a gallery chooser or a camera intent, reusing the
 * row index as the request code, and onActivityResult routes the answer back by that code. For the
 * camera, a media store row is inserted before capture and its URI is kept in newPhotoUri, which
 * survives recreation through the saved instance state; the selection does not. Cancelled and
 * failed results end in one shared failure toast.
 */
package ru.pellatec.mapactivity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import ru.pellatec.R;
import ru.pellatec.impl.photo.UploadPhotoAsyncTask;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.GoogleAnalytics;
import ru.pellatec.view.impl.selection.SelectionState;

public class SelectPhotoSourceFragment extends DialogFragment implements AdapterView.OnItemClickListener {
	private static final String FILE_TYPE = "image/*";
	/**
	 * Both indices are at once the list row positions, in the order initSources adds the labels,
	 * and the request codes passed to startActivityForResult.
	 */
	private static final int LOAD_FROM_GALLERY_INDEX = 0;
	private static final int TAKE_PHOTO_INDEX = 1;
	private static final String NEW_PHOTO_URI_KEY = "newPhotoUri";
	
	private ListView selectSource;
	
	private SelectionState selectionState = null;
	
	private final ArrayList<String> sources = new ArrayList<String>();
	
	/**
	 * Guards initSources so the list keeps exactly two entries; without it a second onCreateView
	 * on the same instance would append the labels again and show four rows.
	 */
	private boolean isSourceInitialized = false;
	
	/**
	 * Set by the gallery or camera handler just before the upload task is created, and handed to
	 * that task.
	 */
	private InputStream photoFileStream;
	
	private Activity activity;
	
	/**
	 * Media store entry that the camera writes into; it is saved in the instance state so the
	 * result can still be found if the fragment is recreated while the camera runs.
	 */
	private Uri newPhotoUri;
	
	private Toast failureToast;
	
	private void initSources() {
		sources.add(getString(R.string.load_from_gallery));
		sources.add(getString(R.string.take_photo));
	}
	
	public void setSelectionState(SelectionState selectionState) {
		
		this.selectionState = selectionState;
	}

	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		this.activity = activity;
		// Built on attach so every failure branch in onActivityResult can show the same toast.
		failureToast = Toast.makeText(activity, R.string.photo_upload_failure, Toast.LENGTH_LONG);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			newPhotoUri = savedInstanceState.getParcelable(NEW_PHOTO_URI_KEY);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		outState.putParcelable(NEW_PHOTO_URI_KEY, newPhotoUri);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().setTitle(getString(R.string.photo_source));
		
		if (!isSourceInitialized) {
			initSources();
			isSourceInitialized = true;
		}
		
		FragmentActivity activity = getActivity();
		selectSource = new ListView(getActivity());
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, sources);
		selectSource.setAdapter(adapter);
		selectSource.setOnItemClickListener(this);
		return selectSource;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// ArrayAdapter reports each item's position as its id, so id 0 is the gallery row and id 1
		// the camera row.
		if (id == LOAD_FROM_GALLERY_INDEX) {
			launchGalleryActivity();
		} else if (id == TAKE_PHOTO_INDEX) {
			launchCameraActivity();
		}
	}
	
	private void launchGalleryActivity() {
		
		GoogleAnalytics.sendEvent(activity,
				activity.getString(R.string.ga_category_photo_upload),
				activity.getString(R.string.ga_action_photo_source_selection),
				activity.getString(R.string.ga_label_pick_photo_from_gallery));
		
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(FILE_TYPE);
		startActivityForResult(Intent.createChooser(intent, getString(R.string.load_from_gallery)),
				LOAD_FROM_GALLERY_INDEX);
	}

	private void launchCameraActivity() {
		
		GoogleAnalytics.sendEvent(activity,
				activity.getString(R.string.ga_category_photo_upload),
				activity.getString(R.string.ga_action_photo_source_selection),
				activity.getString(R.string.ga_label_take_photo_selection));
		ContentValues values = new ContentValues(1);
		// The title combines the chosen town's name and the selected geoobject's address, so
		// Configuration and selectionState must both be set before the camera row is tapped.
		values.put(Media.TITLE, String.format("4geo-%s, %s",
				Configuration.getChosenTown().getTownName(),
				selectionState.getSelectedGeoobject().getAddress()));
		// Inserting first gives the camera an existing content URI to write the picture into
		// through EXTRA_OUTPUT.
		newPhotoUri = activity.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, newPhotoUri);
		startActivityForResult(intent, TAKE_PHOTO_INDEX);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// On cancel the dialog stays open; a camera cancel also deletes the entry inserted in
		// launchCameraActivity, so no empty picture stays in the media store.
		if (resultCode == Activity.RESULT_CANCELED) {
			
			if (requestCode == TAKE_PHOTO_INDEX && newPhotoUri != null) {
				activity.getContentResolver().delete(newPhotoUri, "", new String[0]);
			}
			return;
		}
		
		if (resultCode != Activity.RESULT_OK) {
			GoogleAnalytics.sendEvent(activity,
					activity.getString(R.string.ga_category_photo_upload),
					activity.getString(R.string.ga_action_photo_upload_attempt),
					activity.getString(R.string.ga_label_photo_upload_failure));
			failureToast.show();
			return;
		}
		
		// The dialog is dismissed before the stream is opened, so any failure below leaves only
		// the toast on screen.
		dismiss();
		if (requestCode == LOAD_FROM_GALLERY_INDEX) {
			
			if (!handleGalleryActivityResult(data)) {
				failureToast.show();
				return;
			}
		} else if (requestCode == TAKE_PHOTO_INDEX) {
			
			if (!handleCameraActivityResult()) {
				failureToast.show();
				return;
			}
		} else {
			failureToast.show();
			return;
		}
		
		// A fragment that the system recreated has lost the selection that the photo belongs to.
		if (selectionState == null) {
			failureToast.show();
			return;
		}
		// The upload task receives the stream opened above and the selection held by this
		// fragment.
		new UploadPhotoAsyncTask(getActivity(), selectionState, photoFileStream).execute((Void[])null);
	}

	/**
	 * Resolves the picked URI to a stream in one of two ways. For one provider prefix it opens the
	 * content directly; otherwise it reads the DATA column for a file path and opens that file.
	 * Returns false when no path is found or the file cannot be opened.
	 */
	private boolean handleGalleryActivityResult(Intent data) {
		
		Uri photoUri = data.getData();
		String[] filePathColumn = {MediaStore.Images.Media.DATA};
		Cursor cursor = activity.getContentResolver().query(photoUri, filePathColumn, null, null, null);
		String path = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				if (columnIndex >= 0) {
					path = cursor.getString(columnIndex);
				}
			}
			cursor.close();
		}
		
		try {
			// URIs with this prefix are read through a file descriptor from the content resolver,
			// so they do not depend on a path from the DATA column.
			if (photoUri.toString().startsWith("content://com.google.android.apps.photos.content")) {
				
				ParcelFileDescriptor parcelFileDescriptor = activity.getContentResolver().openFileDescriptor(photoUri, "r");
				FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
				photoFileStream = new FileInputStream(fileDescriptor);
			} else {
				
				if (path == null) {
					return false;
				}
				photoFileStream = new FileInputStream(new File(path));
			}
		} catch (FileNotFoundException ex) {
			return false;
		}
		return true;
	}
	
	/**
	 * Reads back what the camera wrote to newPhotoUri; returns false if no URI was kept or it
	 * cannot be opened.
	 */
	private boolean handleCameraActivityResult() {
		
		if (newPhotoUri == null) {
			return false;
		}
		try {
			photoFileStream = activity.getContentResolver().openInputStream(newPhotoUri);
		} catch (FileNotFoundException ex) {
			return false;
		}
		return true;
	}
}
