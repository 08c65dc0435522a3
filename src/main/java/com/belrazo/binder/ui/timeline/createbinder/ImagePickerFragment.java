/*
 * Cover picker offering three sources, with results going to the target fragment, which must be
 * set before use. Built-in covers are raw resources named in coverNames, shown as 88dp tiles
 * loaded through Picasso in an AsyncTask; tapping one copies it to a PNG file and calls the
 * target's onActivityResult with code 103 and the file path. Choosing from binders opens
 * SelectBinderFragment with request code 102 on behalf of the target, and choosing from photos
 * starts a gallery pick with code 101 from the target, first requesting storage read permission
 * with code 107 when it is missing.
 */
package com.belrazo.binder.ui.timeline.createbinder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.selectbinder.SelectBinderFragment;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Cover Selection Fragment
 *
 */
public class ImagePickerFragment extends BaseFragment2 implements View.OnClickListener, ActionBarProvider {

    private final static String TAG = ImagePickerFragment.class.getSimpleName();

    /**
     * Static, so the name-to-resource-id map is shared by all instances and filled only while it
     * is empty; LinkedHashMap keeps coverNames order, which sets the tile order.
     */
    public static Map<String, Integer> coverResIds = new LinkedHashMap<>();

    /**
     * Each name must match a file in res/raw; getIdentifier returns 0 for a name it cannot find.
     */
    private static final String[] coverNames = {"binder_cover_group1", "binder_cover_educations1",
            "binder_cover_educations2", "binder_cover_educations3", "binder_cover_educations4",
            "binder_cover_educations5", "binder_cover_educations6", "binder_cover_projects1",
            "binder_cover_projects2", "binder_cover_projects3", "binder_cover_sales1",
            "binder_cover_sales2", "binder_cover_sales3", "binder_cover_marketing1",
            "binder_cover_marketing2", "binder_cover_marketing3", "binder_cover_marketing4",
            "binder_cover_marketing5", "binder_cover_marketing6", "binder_cover_constructions1",
            "binder_cover_constructions2", "binder_cover_constructions3", "binder_cover_geo1",
            "binder_cover_geo2", "binder_cover_geo3"};

    /* Load cover images resources from resource */
    private void loadCoverResources() {
        // Resolves each name to a raw resource id in this app's package; needs the fragment
        // attached for getResources and getContext.
        for (int i = 0; i < coverNames.length; i++) {
            coverResIds.put(coverNames[i],
                    getResources().getIdentifier(coverNames[i], "raw", getContext().getPackageName()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_choose_cover, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View vChooseFromBinders = view.findViewById(R.id.layout_choose_from_binder);
        vChooseFromBinders.setOnClickListener(this);

        View vChooseFromPhotos = view.findViewById(R.id.layout_choose_from_photos);
        vChooseFromPhotos.setOnClickListener(this);

        List<ImageView> imageViewList = new ArrayList<>();

        ViewGroup flCovers = (ViewGroup) view.findViewById(R.id.fl_cover_templates);

        // No resource loaded yet, or resource cleared.
        // Better to load resource at background thread.
        if (coverResIds.isEmpty()) {
            loadCoverResources();
        }

        // 88dp converted to pixels for the current density gives each square tile's width and
        // height.
        int size = UiUtils2.dpToPx(getContext(), 88.0f);

        Set<String> keys = coverResIds.keySet();

        // One tile per map key, tagged with its cover name so the click handler and the image
        // loader can find its resource.
        for (String key : keys) {
            ImageView img = new ImageView(getContext());
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the cover name set below; the map check skips tiles whose name is
                    // no longer present.
                    String name = (String) v.getTag();
                    if (name != null && coverResIds.containsKey(name)) {
                        Fragment target = getTargetFragment();
                        if (target != null) {
                            Intent intent = new Intent();
                            int resId = coverResIds.get(name);
                            // Copies the raw image into a cover_images file named after the cover,
                            // for example binder_cover_geo1.png; an empty path means no result is
                            // sent.
                            String path = UiUtils.copyRawResourceToFile(BinderAppDelegate.getAppContext(), resId, String.format("%s.png", name), "cover_images");
                            if (!TextUtils.isEmpty(path)) {
                                intent.setData(Uri.parse(path));
                                // The result goes straight to the target fragment under code 103,
                                // with the copied file path as the intent data.
                                getTargetFragment().onActivityResult(103, Activity.RESULT_OK, intent);
                            }
                        }
                    }
                }
            });
            img.setTag(key);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(size, size);
            img.setLayoutParams(layoutParams);

            flCovers.addView(img);
            imageViewList.add(img);
        }

        // Image loading starts only after all tiles are added, since it walks this list.
        loadCoverImages(imageViewList);
    }

    private void loadCoverImages(final List<ImageView> imageViewList) {
        // Empty when the map had no entries; the grid then stays blank.
        if (imageViewList == null || imageViewList.isEmpty()) {
            Log.e(TAG, "loadCoverImages(), no cover templates.");
            return;
        }

        AsyncTask<Void, Integer, Map<String, RequestCreator>> task = new AsyncTask<Void, Integer, Map<String, RequestCreator>>() {

            // Runs off the main thread but only builds Picasso requests with a shared placeholder,
            // one per cover name; the image itself is fetched when into is called.
            @Override
            protected Map<String, RequestCreator> doInBackground(Void... params) {
                Log.d(TAG, "loadCoverImages(), begin caching...");
                Map<String, RequestCreator> creators = new HashMap<>();
                for (String name : coverResIds.keySet()) {
                    int resId = coverResIds.get(name);
                    RequestCreator creator = Picasso.with(BinderAppDelegate.getAppContext()).load(resId);

                    creator.placeholder(R.drawable.cover_image_place_holder);
                    creators.put(name, creator);
                }
                Log.d(TAG, "loadCoverImages(), cache done.");
                return creators;
            }

            // Back on the main thread, each tile gets the request for its tag, and only while the
            // fragment is not detached.
            @Override
            protected void onPostExecute(Map<String, RequestCreator> creators) {
                if (creators == null)
                    return;
                Log.d(TAG, "loadCoverImages(), begin showing into views...");
                if (!isDetached()) {
                    for (ImageView v : imageViewList) {
                        String tag = (String) v.getTag();
                        if (tag != null) {
                            RequestCreator creator = creators.get(tag);
                            creator.into(v);
                        }
                    }
                }
                Log.d(TAG, "loadCoverImages(), show done");
            }
        };

        task.execute();
    }

    @Override
    public void onClick(View v) {
        // Back pops this fragment; the two layout ids open the binder picker or the gallery.
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            UiUtils2.popFragment(getActivity());
        } else if (id == R.id.layout_choose_from_binder) {
            openBinderPicker();
        } else if (id == R.id.layout_choose_from_photos) {
            pickPhotoFromGallery();
        }
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Choose_Cover);
                actionbar.setLeftBackText(R.string.Back);
                actionbar.hideRight();
            }
        };
    }

    private void openBinderPicker() {
        // Passed as arguments to SelectBinderFragment in the launched activity.
        Bundle args = new Bundle();
        args.putInt("page_choice_mode", 1);
        args.putBoolean("show_create_binder", false);
        args.putBoolean("show_current_binder", false);
        args.putBoolean("show_pages", true);
        // The target fragment is passed as the starter for request code 102.
        UiUtils2.startActivityForResultFromFragmentWithTag(getActivity(), getTargetFragment(),
                102,
                Navigator.getActivityClass(8),
                SelectBinderFragment.class.getName(),
                args,
                "select_binder_fragment");
    }

    private void pickPhotoFromGallery() {
        // Without storage read permission the request is made first with code 107, and
        // onRequestPermissionsResult retries this method when granted.
        if (UiUtils.lacksPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            super.requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    107);
        } else {
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setType("image/*");
            // Started from the target fragment, so its onActivityResult receives code 101 with the
            // picked image; the target must be set before this runs.
            getTargetFragment().startActivityForResult(pickIntent, 101);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 107 is handled; a denied or cancelled request does nothing, so no gallery
        // opens.
        switch (requestCode) {
            case 107: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPhotoFromGallery();
                }
                break;
            }
            default:
                break;
        }
    }

}
