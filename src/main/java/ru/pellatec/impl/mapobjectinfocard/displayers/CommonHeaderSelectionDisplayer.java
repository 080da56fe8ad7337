/*
 * Default info card header for a selected geoobject. The text lines are the address (or the town
 * when the address is blank), then the name and the type. A thumbnail slot shows either the photo,
 * an upload button when there is no photo but a connection, or a progress bar while the photo is
 * still loading. Tapping the photo opens the gallery for the root geoobject. Tapping the upload
 * button checks camera permission and then opens a photo source picker. The permission requester
 * and the message handler are static and shared across instances.
 */
package ru.pellatec.impl.mapobjectinfocard.displayers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.apache.commons.lang3.StringUtils;

import ru.pellatec.PermissionsRequester;
import ru.pellatec.PhotoGalleryActivity;
import ru.pellatec.R;
import ru.pellatec.RequestPermissionsRegister;
import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.database.Geoobject;
import ru.pellatec.impl.queries.TownNameByGeoobjectIdQuery;
import ru.pellatec.mapactivity.SelectPhotoSourceFragment;
import ru.pellatec.system.GeoobjectToolKit;
import ru.pellatec.system.GoogleAnalytics;
import ru.pellatec.system.Scaler;
import ru.pellatec.view.impl.selection.SelectionState;

class CommonHeaderSelectionDisplayer extends SelectionHeaderDisplayer {

	/**
	 * Requester is shared by all instances and registered with the context of each one created.
	 */
	private static int CAMERA_REQUEST = 103;
	private static PermissionsRequester cameraRequester;

	/**
	 * Guards creation of the shared requester so that displayers built concurrently create only
	 * one instance.
	 */
	private final static Object Monitor = new Object();

	private final SelectionState displayedSelectionState;
	protected final Context context;
	/**
	 * Reassigned on every displayThumbnailOn call, so it always targets the instance that last
	 * showed a thumbnail. A granted camera permission therefore opens that instance's picker.
	 */
	private static Handler handler;

	private final SelectPhotoSourceFragment selectPhotoSourceFragment;
	private final ImageView thumbnailView;
	private final ImageView uploadPhotoButton;
	private final ProgressBar photoUploadingProgressBar;

	private static final int PROGRESS_BAR_SIZE = 32;

	CommonHeaderSelectionDisplayer(SelectionState selectedGeoobject, Context context) {
		super(context);

		this.displayedSelectionState = selectedGeoobject;
		this.context = context;

		selectPhotoSourceFragment = new SelectPhotoSourceFragment();
		thumbnailView = new ImageView(context);
		uploadPhotoButton = new ImageView(context);
		photoUploadingProgressBar = new ProgressBar(context);
		// The context must implement RequestPermissionsRegister, or the cast inside
		// registerCameraRequest throws ClassCastException.
		registerCameraRequest(context);

		setupViews();
	}

	private void registerCameraRequest(Object cameraListener)
	{
		synchronized (Monitor)
		{
			if (cameraRequester == null)
			{
				cameraRequester = new PermissionsRequester(CAMERA_REQUEST) {
					@Override
					protected void onSuccessGranted() {
						// Posts a message instead of uploading directly, leaving the current
						// handler to decide which instance uploads.
						handler.sendEmptyMessage(0);
					}

					@Override
					protected void onFailGranted() {
					}
				};
			}
			((RequestPermissionsRegister)cameraListener).register(cameraRequester);
		}
	}

	@Override
	public void displayWholeTextOn(ViewGroup containerLayout) {

		Geoobject geoobject = displayedSelectionState.getSelectedGeoobject();
		if (geoobject != null) {
			// The address takes priority; the town query runs only when the address is blank.
			String address = geoobject.getAddress();
			if (!StringUtils.isBlank(address)) {
				containerLayout.addView(constructTextView(address));
			}
			else {

				String townName = DatabaseHelper.executeOne(
						new TownNameByGeoobjectIdQuery(
								geoobject.getId(),
								geoobject.getDtype()
						),String.class);
				if (!StringUtils.isBlank(townName)) {
					containerLayout.addView(constructTextView(townName));
				}
			}

			String geoobjectName = geoobject.getGeoobjectName();
			if (!StringUtils.isBlank(geoobjectName)) {
				containerLayout.addView(constructTextView(geoobjectName));
			}

			String geoobjectType = geoobject.getGeoobjectTypeName();
			if (!StringUtils.isBlank(geoobjectType)) {
				containerLayout.addView(constructTextView(geoobjectType));
			}
		}
	}

	@Override
	public void displayBriefTextOn(ViewGroup containerLayout) {
		// In this default header, the brief text is identical to the whole text.
		displayWholeTextOn(containerLayout);
	}

	@Override
	public void displayThumbnailOn(final ViewGroup containerLayout) {

		// Clears earlier content. Afterwards the slot holds at most one view: the photo, the
		// upload button or the progress bar. It holds none when the thumbnail has loaded as null
		// and there is no connection.
		containerLayout.removeAllViews();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				uploadPhoto();
			}
		};

		if (displayedSelectionState.isThumbnailIsLoaded()) {
			Bitmap thumbnail = displayedSelectionState.getThumbnail();
			if (thumbnail != null && !thumbnail.isRecycled()) {
				thumbnailView.setImageDrawable(new BitmapDrawable(thumbnail));

				containerLayout.addView(thumbnailView);
			}
			else {
				if (displayedSelectionState.isConnected()) {
					uploadPhotoButton.setImageDrawable(getBlankPhoto());

					containerLayout.addView(uploadPhotoButton);
				}
			}
		}
		else {
			containerLayout.addView(photoUploadingProgressBar);
		}

		// Hands the current selection to the picker, so an upload started from this header targets
		// it.
		selectPhotoSourceFragment.setSelectionState(displayedSelectionState);

		// Reveals the container and both gradient overlays only while the container is not yet
		// visible. The gradients are found through the root view, so they must exist in the same
		// view hierarchy.
		if (containerLayout.getVisibility() != View.VISIBLE) {
			View rootView = containerLayout.getRootView();
			View edgeGradient = rootView.findViewById(R.id.map_object_info_card_edge_gradient);
			View photoGradient = rootView.findViewById(R.id.map_object_info_card_photo_gradient);
			edgeGradient.setVisibility(View.VISIBLE);
			photoGradient.setVisibility(View.VISIBLE);

			containerLayout.setVisibility(View.VISIBLE);
		}
	}

	protected SelectionState getDisplayedSelection() {
		return displayedSelectionState;
	}

	private void setupViews() {
		// One MATCH_PARENT params object is shared by the thumbnail and the upload button so that
		// both fill the slot.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		);

		// Set up even without a thumbnail yet: displayThumbnailOn shows one that arrives later.
		thumbnailView.setLayoutParams(layoutParams);
		thumbnailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PhotoGalleryActivity.start(
						getContext(),
						GeoobjectToolKit.getRootGeoobjectFor(displayedSelectionState.getSelectedGeoobject().getId())
				);
			}
		});
		Bitmap thumbnail = displayedSelectionState.getThumbnail();
		if (thumbnail != null && !thumbnail.isRecycled()) {
			thumbnailView.setImageDrawable(new BitmapDrawable(thumbnail));
		}
		else {
			thumbnailView.setImageDrawable(null);
		}

		uploadPhotoButton.setLayoutParams(layoutParams);
		uploadPhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Uploads immediately when the check returns true. Otherwise, uploading is left to
				// the requester's grant callback, which reaches uploadPhoto through handler.
				if (cameraRequester.arePermissionsGranted((FragmentActivity) getContext(), new String[]{"android.permission.CAMERA"}))
					uploadPhoto();
			}
		});

		ViewPager.LayoutParams progressBarParams = new ViewPager.LayoutParams();
		// 32 times the screen scale, truncated to int; a scale of 1.5 gives 48.
		progressBarParams.width = (int)(PROGRESS_BAR_SIZE * Scaler.getScale());
		progressBarParams.height = (int)(PROGRESS_BAR_SIZE * Scaler.getScale());
		progressBarParams.gravity = Gravity.CENTER;
		photoUploadingProgressBar.setLayoutParams(progressBarParams);
	}

	private void uploadPhoto() {
		GoogleAnalytics.sendEvent(
				(Activity) context,
				context.getString(R.string.ga_category_photo_upload),
				context.getString(R.string.ga_action_photo_upload_button_click),
				context.getString(R.string.ga_label_photo_upload_button_click)
		);

		// context is cast to Activity and FragmentActivity, so it must be a FragmentActivity.
		FragmentManager fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
		selectPhotoSourceFragment.show(fragmentManager, "tag");
	}

	private Drawable getBlankPhoto() {
		return context.getResources().getDrawable(R.drawable.upload_photo_button);
	}
}
