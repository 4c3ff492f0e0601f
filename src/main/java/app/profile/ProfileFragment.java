/*
 * Shows a user's profile in a collapsing app bar with a three-tab pager, and lets the logged-in
 * user replace their avatar. showUser fills the title, avatar, menu and pager, and it runs first
 * with the session user and then again with each user the repository returns. Changing the avatar
 * goes from the menu through a storage permission check, a picker sheet, the gallery or the
 * camera, and a square crop into tempUri. ProfilePhotoTask then resolves a file path, FileUploader
 * uploads it, and onUploaded passes the returned attachment id to
 * UserRepository.updateMemberPhoto. The fields user, tempUri and localPhotoPath carry state
 * between these callbacks, and most failure branches reload the current avatar.
 */
package app.profile;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.soundcloud.android.crop.Crop;

import app.social.AttachmentManager;
import app.social.FileUploader;
import app.social.UserRepository;
import app.composer.GroupListFragment;
import app.composer.PostListFragment;
import app.group.members.UserProfileFragment;
import app.picker.PickerSheetFragment;
import app.util.AndroidUtils;
import app.util.CameraCapture;
import app.util.FileExtensionUtils;
import app.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import zalnovel.barbosasm.R;
import zalnovel.callback.ProfileSyncHelper;
import zalnovel.core.SessionManager;
import zalnovel.model.Theme;
import zalnovel.model.User;
import zalnovel.ui.activity.SBCameraActivity;
import zalnovel.ui.activity.UserEditActivity;

public class ProfileFragment extends Fragment implements UserRepository.UserResultCallback, UserRepository.LoadCallback,
                                                         PickerSheetFragment.PickerListener, FileUploader.UploadResultCallback
{
	private AppBarLayout                 appBar;
	private CollapsingToolbarLayout      collapsingToolbar;
	/**
	 * Avatar view found in onCreateView; it is package-private rather than private like the other
	 * views.
	 */
	ImageView avatar;
	private TabLayout                    tabLayout;
	private ViewPager                    viewPager;
	/**
	 * Profile being shown; only showUser assigns it, always with a non-null value, and the menu,
	 * pager and upload callbacks read it afterwards.
	 */
	private User                         user;
	
	/**
	 * Output file of the crop, replaced each time a crop starts; the crop-result branch uploads
	 * whatever it holds.
	 */
	private Uri                 tempUri;
	private String              localPhotoPath;
	/**
	 * Created on first use and then reused, so a new scroll event cancels the running fade rather
	 * than starting a second animator.
	 */
	private ValueAnimator scrimAnimator;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Each branch either chains the next step of the avatar flow or restores the current
		// avatar, so the header never stays without a picture.
		switch(requestCode)
		{
			case 56:
				if(resultCode == Activity.RESULT_OK)
				{
					Uri selectedUri = null;
					// On API 18 and later a multi-select pick returns ClipData, and only its first
					// item is used; for example, picking three images crops only the first.
					// Otherwise it falls back to data.getData().
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
					{
						ClipData clipData = data.getClipData();
						if(clipData != null)
						{ selectedUri = clipData.getItemAt(0).getUri(); }
					}
					
					if(selectedUri == null)
					{
						selectedUri = data.getData();
					}
					
					if(selectedUri != null)
					{
						try
						{
							// A fresh destination is created before every crop, so this branch
							// also sets the tempUri that the crop-result branch reads.
							tempUri = CameraCapture.createImageUri(getContext());
							Crop imageCropper = Crop.of(selectedUri, tempUri);
							imageCropper.asSquare();
							startActivityForResult(imageCropper.getIntent(getContext()), Crop.REQUEST_CROP);
						}
						catch(IOException e)
						{
							AndroidUtils.showSnackbar(getView(), R.string.error_handleFile);
							Logger.logException(e);
							loadAvatar(user.getPhoto());
						}
					}
				}
				else
				{
					loadAvatar(user.getPhoto());
				}
				break;
			// On success it uploads tempUri, the file the crop was written into; a cancel or a
			// missing tempUri only restores the old avatar.
			case 6709:
				if(resultCode == Activity.RESULT_OK)
				{
					if(tempUri != null)
					{
						startUpload(tempUri);
					}
					else
					{
						loadAvatar(user.getPhoto());
					}
				}
				else
				{
					loadAvatar(user.getPhoto());
				}
				
				break;
			// Crops the URI in data.getData(); unlike the gallery branch, there is no ClipData
			// lookup and no null check on the URI.
			case 9218:
				if(resultCode == Activity.RESULT_OK)
				{
					try
					{
						tempUri = CameraCapture.createImageUri(getContext());
						Crop imageCropper = Crop.of(data.getData(), tempUri);
						imageCropper.asSquare();
						startActivityForResult(imageCropper.getIntent(getContext()), Crop.REQUEST_CROP);
					}
					catch(IOException e)
					{
						AndroidUtils.showSnackbar(getView(), R.string.error_handleFile);
						Logger.logException(e);
						loadAvatar(user.getPhoto());
					}
				}
				else
				{
					loadAvatar(user.getPhoto());
				}
				break;
			// A successful result reloads the user from the repository, and the reload reaches
			// showUser through onResult(User).
			case 116:
				if(resultCode == Activity.RESULT_OK)
				{
					refreshUser();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to run; showUser invalidates the menu once a user is
		// known.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Photo and edit actions appear only when the shown user has the session user's remote id;
		// while user is still null no items are added.
		if(isCurrentUser(user))
		{
			MenuItemCompat
					.setShowAsAction(menu.add(0, R.id.profile_change_photo, 0, R.string.profile_edit_photo).setIcon(R.drawable.photo), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			MenuItemCompat
					.setShowAsAction(menu.add(0, R.id.profile_edit, 0, R.string.profile_edit_title).setIcon(R.drawable.user_settings), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		}
	}
	
	@NonNull
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_user_tab, container, false);
		avatar = v.findViewById(R.id.user_image);
		tabLayout = v.findViewById(R.id.tabs);
		viewPager = v.findViewById(R.id.fragment_pages);
		collapsingToolbar = v.findViewById(R.id.member_collapse_bar);
		appBar = v.findViewById(R.id.member_app_bar);
		return v;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.profile_change_photo)
		{
			showPhotoPicker();
			return true;
		}
		if(item.getItemId() == R.id.profile_edit)
		{
			UserEditActivity.launch(this, user, UserProfileFragment.collectFields(user));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 18 comes from requestCameraPermissions and code 325 from showPhotoPicker; each acts
		// only if every requested permission was granted.
		if(requestCode == 18 && AndroidUtils.allGranted(grantResults))
		{
			openCamera();
		}
		if(requestCode == 325 && AndroidUtils.allGranted(grantResults))
		{
			// If showing the sheet throws, a RefreshRunnable is posted to the main looper 2000 ms
			// later instead.
			if(!tryShowPhotoPicker())
			{
				refreshAfterDelay(2000);
			}
		}
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		int primaryColor;
		int primaryDarkColor;
		// Both scrim colors start as the translucent resource color and are replaced by the
		// theme's primary and primary dark colors when a theme is stored.
		primaryColor = primaryDarkColor = ResourcesCompat.getColor(getResources(), R.color.translucedent_color, null);
		Theme t = SessionManager.getTheme(getContext());
		if(t != null)
		{
			primaryColor = t.getPrimary();
			primaryDarkColor = t.getPrimaryDark();
		}
		collapsingToolbar.setContentScrimColor(primaryColor);
		collapsingToolbar.setStatusBarScrimColor(primaryDarkColor);
		tabLayout.setBackgroundColor(primaryColor);
		// The offset is zero when the bar is expanded and negative when it collapses. For example,
		// -200 has absolute value 200, which is at least 190, so the tab background fades to alpha
		// 255; -100 fades it to 0. Each fade starts from the content scrim's current alpha.
		appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, offset)->
		 {
			 if(Math.abs(offset) >= 190)
			 {
				 animateAppBarScrim(DrawableCompat.getAlpha(collapsingToolbar.getContentScrim()), 255);
			 }
			 else
			 {
				 animateAppBarScrim(DrawableCompat.getAlpha(collapsingToolbar.getContentScrim()), 0);
			 }
		 });
		// A limit of 3 keeps all three tabs attached, so switching tabs does not rebuild them.
		viewPager.setOffscreenPageLimit(3);
		// This local variable hides the field. If the session has no user, showUser calls
		// refreshUser, which returns without loading while the field is still null.
		User user = SessionManager.getCurrentUser(getContext());
		showUser(user);
	}
	
	/**
	 * Checks if a given user is the logged one
	 *
	 * @param user User to check
	 * @return TRUE if the user is the current logged user.
	 */
	private boolean isCurrentUser(@Nullable User user)
	{
		User currentUser = SessionManager.getCurrentUser(getContext());
		// Users are matched by remote id, and the result is false when either user is null.
		return currentUser != null && user != null && currentUser.getRemoteId() == user.getRemoteId();
	}
	
	public void showUser(@Nullable User user)
	{
		if(user == null)
		{
			refreshUser();
			return;
		}
		this.user = user;
		// Invalidating the menu makes onCreateOptionsMenu run again against the new user.
		getActivity().supportInvalidateOptionsMenu();
		loadAvatar(user.getPhoto());
		collapsingToolbar.setTitle(user.getDisplayName());
		if(viewPager.getAdapter() == null)
		{
			viewPager.setAdapter(new ProfilePagerAdapter(getChildFragmentManager()));
		}
		else
		{
			// FragmentPagerAdapter reattaches fragments it finds under its tag instead of calling
			// getItem again, so the existing first page would keep its old user unless it is given
			// the new one below.
			viewPager.getAdapter().notifyDataSetChanged();
			// Tag under which the pager adapter keeps its first page
			Fragment f = getChildFragmentManager()
					.findFragmentByTag("android:switcher:" + viewPager.getId() + ":0");
			if(f != null && f instanceof UserProfileFragment)
			{
				((UserProfileFragment) f).setUser(user);
			}
		}
		// Run after each adapter change so the tabs follow the page count, which goes from 1 to 3
		// once the profile data is present.
		tabLayout.setupWithViewPager(viewPager);
	}
	
	@Override
	public void onResult(@Nullable User user)
	{
		// The repository answer can arrive after the fragment has left its activity, and then it
		// is dropped.
		if(getActivity() == null || getActivity().isFinishing())
		{
			return;
		}
		if(user == null)
		{
			// The indefinite snackbar stays up until the user retries, and a retry goes through
			// refreshUser again.
			Snackbar.make(getView(), R.string.error_title, Snackbar.LENGTH_INDEFINITE).setAction(R.string.try_again, v->refreshUser()).show();
		}
		else
		{
			// The session keeps the current user as loaded now, such as after an edit.
			if(isCurrentUser(user))
			{
				SessionManager.saveCurrentUser(getContext(), user);
			}
			showUser(user);
		}
		
	}
	
	/**
	 * Reads the outer user field on each call, so notifyDataSetChanged picks up the latest user.
	 */
	class ProfilePagerAdapter extends FragmentPagerAdapter
	{
		
		public ProfilePagerAdapter(FragmentManager fm)
		{
			super(fm);
		}
		
		@Override
		public int getCount()
		{
			// One page is shown until the user, its profile and its default fields all exist;
			// positions 1 and 2, which dereference user, are only requested once the count is 3.
			if(user == null || user.getProfile() == null || user.getDefaultFields() == null)
			{
				return 1;
			}
			return 3;
		}
		
		@Override
		public Fragment getItem(int position)
		{
			switch(position)
			{
				case 0:
					if(user != null && user.getProfile() != null && user.getDefaultFields() != null)
					{
						return UserProfileFragment.forUser(user);
					}
					else
					{
						return UserProfileFragment.newInstanceWithoutBinding();
					}
				case 1:
					return PostListFragment.newInstanceForUser(user.getRemoteId());
				case 2:
					return GroupListFragment.forUser(user.getRemoteId());
			}
			return UserProfileFragment.newInstanceWithoutBinding();
		}
		
		@Override
		public CharSequence getPageTitle(int position)
		{
			switch(position)
			{
				case 0:
					return getText(R.string.user_profile_info);
				case 1:
					return getText(R.string.posts);
				case 2:
					return getText(R.string.group_list_bar);
			}
			return super.getPageTitle(position);
		}
		
		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes the pager re-check every page on notifyDataSetChanged, so a
			// change from 1 to 3 pages takes effect.
			return POSITION_NONE;
		}
	}
	
	/**
	 * Any exception from showing the sheet is caught and turned into false.
	 */
	final boolean tryShowPhotoPicker()
	{
		try
		{
			PickerSheetFragment.show(getChildFragmentManager(), this);
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	private void refreshAfterDelay(long ms)
	{
		Handler h = new Handler(Looper.getMainLooper());
		h.postDelayed(new RefreshRunnable(this), ms);
	}
	
	private void refreshUser()
	{
		if(user != null)
		{
			// The result comes back through onResult(User); nothing is loaded while no user has
			// been shown.
			UserRepository.loadMember(getContext(), user.getRemoteId(), this);
		}
	}
	
	private void loadAvatar(@Nullable String photo)
	{
		// Returns when the fragment is detached or finishing, or the photo is null or empty;
		// otherwise ThumbnailLoadListener receives the loaded image.
		if(getActivity() == null || getActivity().isFinishing() || TextUtils.isEmpty(photo))
		{
			return;
		}
		ImageLoader.getInstance().loadImage(photo, new ThumbnailLoadListener(this));
	}
	
	private void showPhotoPicker()
	{
		if(AndroidUtils.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			PickerSheetFragment.show(getChildFragmentManager(), this);
		}
		else
		{
			// The grant result returns to onRequestPermissionsResult under code 325.
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 325);
		}
	}
	
	private void animateAppBarScrim(int start, int end)
	{
		if(scrimAnimator == null)
		{
			// Created with no values, because the values are set on every call below. The
			// interpolator is chosen once, by the direction of the first fade: fast-out-linear-in
			// when alpha rises, linear-out-slow-in when it falls. Later calls keep that choice.
			scrimAnimator = ValueAnimator.ofInt();
			scrimAnimator.setDuration(collapsingToolbar.getScrimAnimationDuration());
			scrimAnimator.setInterpolator(end > DrawableCompat.getAlpha(collapsingToolbar.getContentScrim()) ? new FastOutLinearInInterpolator() : new LinearOutSlowInInterpolator());
			scrimAnimator.addUpdateListener(animation ->
			{
				// mutate() gives the tab background its own drawable state, so changing its alpha
				// does not change other views that share the same drawable.
				tabLayout.getBackground().mutate().setAlpha((Integer) animation.getAnimatedValue());
				ViewCompat.postInvalidateOnAnimation(tabLayout);
			});
		}
		else if(scrimAnimator.isRunning())
		{
			scrimAnimator.cancel();
		}
		scrimAnimator.setIntValues(start, end);
		scrimAnimator.start();
	}
	
	
	@Override
	public void onFilePick(int id, String path)
	{
		// The sheet is found by the tag of its class simple name and dismissed before any next
		// step.
		DialogFragment f = (BottomSheetDialogFragment) getChildFragmentManager().findFragmentByTag(PickerSheetFragment.class.getSimpleName());
		if(f != null)
		{
			f.dismiss();
		}
		// Choice 0 goes to the camera after a permission check; any other choice treats path as a
		// local file and crops it.
		if(id == 0)
		{
			requestCameraPermissions();
			return;
		}
		try
		{
			Uri photoFile = Uri.fromFile(new File(path));
			tempUri = CameraCapture.createImageUri(getContext());
			Crop imageCropper = Crop.of(photoFile, tempUri);
			imageCropper.asSquare();
			startActivityForResult(imageCropper.getIntent(getContext()), Crop.REQUEST_CROP);
		}
		catch(IOException e)
		{
			AndroidUtils.showSnackbar(getView(), R.string.error_handleFile);
			Logger.logException(e);
		}
	}
	
	@Override
	public void onResult(boolean b)
	{
		if(getActivity() == null || getActivity().isFinishing())
		{
			return;
		}
		// The failure snackbar is posted with runOnUiThread, so this callback does not depend on
		// which thread calls it.
		if(!b)
		{
			getActivity().runOnUiThread(()->
			{
				AndroidUtils.showSnackbar(getView(), R.string.user_profile_image_error);
			});
			FirebaseCrashlytics.getInstance().recordException(new Exception("Failed to upload the image"));
		}
		else if(localPhotoPath != null)
		{
			user.setPhoto("file://" + localPhotoPath);
			SessionManager.saveCurrentUser(getContext(), user);
			ProfileSyncHelper.sendUserChanged(getContext(), user);
		}
	}
	
	private void startUpload(Uri uri)
	{
		ProfilePhotoTask task = new ProfilePhotoTask();
		// Each upload runs on a new cached thread pool instead of the default AsyncTask executor.
		task.executeOnExecutor(Executors.newCachedThreadPool(), uri);
	}
	
	private void requestCameraPermissions()
	{
		// The camera needs both storage and camera permissions; a missing one requests both under
		// code 18.
		if(AndroidUtils.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) && AndroidUtils.hasPermission(getContext(), Manifest.permission.CAMERA))
		{
			openCamera();
		}
		else
		{
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 18);
		}
	}
	
	private void openCamera()
	{
		SBCameraActivity.launchFromFragmentWithOptions(this, true, false);
	}
	
	@Override
	public void onPhotoPick()
	{
		DialogFragment f = (BottomSheetDialogFragment) getChildFragmentManager().findFragmentByTag(PickerSheetFragment.class.getSimpleName());
		if(f != null)
		{
			f.dismiss();
		}
		Intent pickIntent = FileExtensionUtils.createPickIntent("image/*");
		// The chooser's result returns to onActivityResult under code 56.
		startActivityForResult(Intent.createChooser(pickIntent, getString(R.string.pictureSelection)), 56);
	}
	
	@Override
	public void onUploaded(String response)
	{
		try
		{
			JSONObject root = new JSONObject(response);
			// A missing id is thrown as a JSONException so that it takes the same error path as
			// malformed JSON. For example, {"id": 42} updates the photo with attachment 42.
			if(!root.has("id"))
			{
				throw new JSONException("ATTACHMENT ID = null");
			}
			long id = root.getLong("id");
			UserRepository.updateMemberPhoto(getContext(), id, user.getRemoteId(), this);
		}
		catch(JSONException e)
		{
			AndroidUtils.showSnackbar(getView(), R.string.user_profile_image_error);
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
	
	@Override
	public void onError()
	{
		if(getActivity() == null || getActivity().isFinishing())
		{
			return;
		}
		// Upload errors restore the current avatar, undoing the local preview that onPostExecute
		// showed.
		getActivity().runOnUiThread(()->
		{
			loadAvatar(user.getPhoto());
			AndroidUtils.showSnackbar(getView(), R.string.user_profile_image_error);
			FirebaseCrashlytics.getInstance().recordException(new Exception("Failed to upload the image"));
		});
	}
	
	/**
	 * Resolves the cropped URI to a file path off the main thread, then previews it and starts the
	 * upload on the main thread.
	 */
	class ProfilePhotoTask extends AsyncTask<Uri, Void, String>
	{
		
		@Override
		protected String doInBackground(Uri... uri)
		{
			// Only the first URI passed to the task is used.
			return AttachmentManager.getFilePathFromUri(getContext(), uri[0]);
		}
		
		@Override
		protected void onPostExecute(String path)
		{
			if(path == null)
			{
				AndroidUtils.showSnackbar(getView(), R.string.errorAddingFile);
			}
			else
			{
				// Stored before the upload starts, so onResult(boolean) can apply the same path
				// once the photo update succeeds.
				localPhotoPath = path;
				loadAvatar("file://" + localPhotoPath);
				FileUploader.uploadFileAsync(getContext(), new File(path), true, ProfileFragment.this);
			}
		}
	}
}
