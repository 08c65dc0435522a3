/*
 * Lets the user replace or remove their profile picture by taking a photo, picking an image or
 * deleting the current one. A camera shot or a picked image first goes through a crop step. The
 * cropped bitmap is then saved in three sizes, and the file paths go to
 * ProfileAvatarPresenterImpl, which updates the profile and refreshes the screen through
 * showAvatar or showInitials. The presenter lives from onCreate to onDestroy, while its link to
 * this view lasts from onViewCreated to onDestroyView. The camera file path is kept in a field so
 * the camera result can find it later.
 */
package com.belrazo.binder.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.util.BitmapUtils;
import com.belrazo.binder.ui.util.CameraHelper;
import com.belrazo.binder.ui.util.CameraResultHandler;
import com.belrazo.binder.ui.util.MediaUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.util.Log;
import com.soundcloud.android.crop.Crop;

import app.state.FragmentStateHelper;

import java.io.File;
import java.io.IOException;

/**
 * A fragment to change the avatar.
 */
public class ProfileAvatarFragment extends BaseFragment2 implements View.OnClickListener, ActionBarProvider, ProfileAvatarView {
    private static final String TAG = ProfileAvatarFragment.class.getSimpleName();

    /**
     * Created and bound in onCreate, attached in onViewCreated, detached in onDestroyView, then
     * destroyed and nulled in onDestroy; every use checks it for null first.
     */
    private ProfileAvatarPresenter presenter;

    private MXAvatarImageView avatarView = null;

    private Button takePhotoButton = null;

    private Button pickPhotoButton = null;

    private Button deletePhotoButton = null;

    /**
     * Absolute path of the file the camera writes into. takePhoto sets it before the camera
     * starts, and the request code 3 branch of onActivityResult reads it. The fragment itself is
     * handed to FragmentStateHelper on save and on restore.
     */
    String photoTakenPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindModel must run before attachView, because the presenter's attachView reads the owner
        // from the interactor that bindModel sets.
        this.presenter = new ProfileAvatarPresenterImpl();
        this.presenter.bindModel(null);
        FragmentStateHelper.restoreInstanceState(this, savedInstanceState);
        Log.i(TAG, "onCreate(), mPhotoTakenPath={}", photoTakenPath);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState(), mPhotoTakenPath={}", photoTakenPath);
        FragmentStateHelper.saveInstanceState(this, outState);
    }

    @Override
    public void onDestroyView() {
        if (this.presenter != null) {
            // Detaching before the widgets are released keeps presenter callbacks such as
            // onStarted from reaching this fragment's views.
            this.presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.presenter != null) {
            // destroy passes the presenter to the interactor's archive call, which pairs with the
            // addDownloadListener registration in bindModel; nulling the field makes the later
            // null checks skip it.
            this.presenter.destroy();
            this.presenter = null;
        }
        if (this.avatarView != null) {
            this.avatarView.setAvatarPictureResource(0);
        }
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                // The left side gets Back text and the right button is hidden; onClick pops this
                // fragment when the clicked id is btn_left_text.
                actionbar.setTitle(R.string.Change);
                actionbar.setLeftBackText(R.string.Back);
                actionbar.hideRight();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile_avatar, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        avatarView = view.findViewById(R.id.iv_avatar);
        takePhotoButton = view.findViewById(R.id.btn_take_photo);
        takePhotoButton.setOnClickListener(this);
        pickPhotoButton = view.findViewById(R.id.btn_pick_photo);
        pickPhotoButton.setOnClickListener(this);
        deletePhotoButton = view.findViewById(R.id.btn_delete_photo);
        deletePhotoButton.setOnClickListener(this);

        // Attaching here, after the widgets have been looked up, lets the presenter's immediate
        // showAvatar call reach a non-null avatarView.
        if (this.presenter != null) {
            this.presenter.attachView(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_take_photo) {
            takePhoto();
        } else if (id == R.id.btn_pick_photo) {
            pickPhoto();
        } else if (id == R.id.btn_delete_photo) {
            deletePhoto();
        } else if (id == R.id.btn_left_text) {
            UiUtils2.popFragment(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(), requestCode={}, resultCode={}", requestCode, resultCode);
        // Results other than RESULT_OK, such as a cancelled camera or picker, are ignored and
        // leave the avatar unchanged. Code 3 comes from takePhoto and code 2 from pickPhoto; both
        // lead to the crop screen, and its Crop.REQUEST_CROP result finally loads the bitmap.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3) {
                // If no path was recorded, the camera result is dropped and no crop starts.
                if (!android.text.TextUtils.isEmpty(photoTakenPath)) {
                    CameraHelper.startCropFromPath(getActivity(), this, photoTakenPath);
                }
            } else if (requestCode == 2) {
                CameraHelper.startCrop(getActivity(), this, data.getData());
            } else if (requestCode == Crop.REQUEST_CROP) {
                Log.d(TAG, "crop completed");
                try {
                    // The cropped image is read back from the URI the crop step reports; if
                    // reading fails, the error is only logged and the avatar stays as it was.
                    Bitmap bmp = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),
                            Crop.getOutput(data));
                    saveCroppedAvatar(bmp);
                } catch (IOException e) {
                    Log.e(TAG, "Error when get bitmap from data.", e);
                }
            }
        }
    }

    @Override
    public void showAvatar(Contact owner) {
        // A null owner yields a null URL and null initials, and both are passed to the widget as
        // they are.
        String contactURL = null;
        String initials = null;
        if (owner != null) {
            contactURL = owner.getPicture4x();
            initials = NameUtils.getInitials(owner.getFirstName(), owner.getLastName());
        }
        if (avatarView != null) {
            avatarView.setAvatarOrInitial(contactURL, initials);
        }
    }

    @Override
    public void showInitials(Contact owner) {
        if (avatarView != null) {
            String initials = null;
            if (owner != null) {
                initials = NameUtils.getInitials(owner.getFirstName(), owner.getLastName());
            }
            // Used after a delete: passes resource id 0 together with the owner's initials, or
            // null initials when the owner is null.
            avatarView.showAvatar(0, initials);
        }
    }

    private void saveCroppedAvatar(Bitmap bmpSelected) {
        // A null bitmap stops here, so nothing is saved and nothing is recycled.
        if (bmpSelected == null) {
            Log.e(TAG, "onSelectPhoto(), REQUEST_CODE_CROP_FROM_CAMERA does not work");
            return;
        }

        // The same bitmap is written at small, medium and large size, and the paths are passed in
        // 1x, 2x, 4x order to match the presenter's parameters.
        String filePathAvatar1x = BitmapUtils.saveSmall(bmpSelected);
        String filePathAvatar2x = BitmapUtils.saveMedium(bmpSelected);
        String filePathAvatar4x = BitmapUtils.saveLarge(bmpSelected);
        // hand the new avatar files to the presenter
        if (this.presenter != null) {
            // Only file paths reach the presenter; the bitmap is recycled right after this,
            // whether or not a presenter exists, so it must not be used once this method returns.
            this.presenter.saveAvatar(filePathAvatar1x, filePathAvatar2x, filePathAvatar4x);
        }

        // recycle the bmp
        ViewRecycler.recycleBitmap(bmpSelected);
    }

    private void deletePhoto() {
        Log.d(TAG, "clickOnDeletePhoto()");
        if (this.presenter != null) {
            presenter.deleteAvatar();
        }

    }

    private void pickPhoto() {
        Log.d(TAG, "clickOnPickPhoto");
        // Request code 2 links the picker result to the crop branch in onActivityResult.
        MediaUtils.pickImage(this, 2);
    }

    private void takePhoto() {
        Log.d(TAG, "clickOnTakePhoto()");

        // When no file can be created, the camera is not started and photoTakenPath keeps its
        // earlier value.
        File file = CameraResultHandler.createPhotoFile();
        if (file != null) {
            // The path is stored before the camera launches because onActivityResult starts
            // cropping from this field, not from the returned Intent.
            photoTakenPath = file.getAbsolutePath();
            Log.i(TAG, "clickOnTakePhoto(), mPhotoTakenPath={}", photoTakenPath);

            CameraHelper.startCameraCapture(this, 3,
                    CameraHelper.getUriForFile(file));
        } else {
            Log.e(TAG, "Failed to call createPhotoFile()");
        }
    }
}
