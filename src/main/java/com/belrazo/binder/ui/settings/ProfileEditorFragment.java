/*
 * Edit screen for the signed-in user's name, email, phone and position, plus the profile picture.
 * ProfilePresenterImpl is created in onCreate and attached once the form fields have been found.
 * showUser and updateUser are the ProfileView entry points that fill the form and refresh the
 * picture. Done on the action bar, or the keyboard done action on the phone field, collects the
 * fields into a ContactInfo for presenter.saveProfile, and onProfileSaved closes the screen.
 * Picture changes go from camera or picker, to crop, to a three-size save, and then through
 * presenter.saveAvatar.
 */
package com.belrazo.binder.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.util.BitmapUtils;
import com.belrazo.binder.ui.util.CameraHelper;
import com.belrazo.binder.ui.util.CameraResultHandler;
import com.belrazo.binder.ui.util.MediaUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.util.Log;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;

/**
 * A fragment to update owner's profile information.
 */
public class ProfileEditorFragment extends BaseFragment2 implements View.OnClickListener,
        TextView.OnEditorActionListener, ActionBarProvider, ProfileView {
    private static final String TAG = ProfileEditorFragment.class.getSimpleName();

    private MXAvatarImageView avatarView;
    private View avatarLayout;

    private EditText firstNameEdit = null;

    private EditText lastNameEdit = null;

    private EditText positionEdit = null;

    private EditText emailEdit = null;

    private EditText phoneEdit = null;

    private EditText workPhoneEdit = null;

    private EditText extPhoneEdit = null;

    private View workPhoneRow = null;

    private View extPhoneRow = null;

    private EditText orgNameEdit = null;

    private ProfilePresenter presenter;

    /**
     * Camera output path set by takePhoto and read when request code 3 returns; if it is empty at
     * that point, the photo is not cropped.
     */
    String photoTakenPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = new ProfilePresenterImpl();
        // The presenter is bound here but attached only in onViewCreated, after every form field
        // has been looked up, so any ProfileView call it makes can reach them.
        this.presenter.bindModel(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_editor, container, false);
        rootView = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = view.findViewById(R.id.iv_avatar);

        avatarLayout = view.findViewById(R.id.avatar_layout);
        avatarLayout.setOnClickListener(this);
        firstNameEdit = view.findViewById(R.id.edt_first_name);
        lastNameEdit = view.findViewById(R.id.edt_last_name);
        emailEdit = view.findViewById(R.id.edit_profile_email);
        phoneEdit = view.findViewById(R.id.edit_profile_phone);
        // Only the phone field gets the editor action listener, so the keyboard done action saves
        // from that field alone.
        phoneEdit.setOnEditorActionListener(this);
        workPhoneRow = view.findViewById(R.id.row_work_phone);
        workPhoneEdit = view.findViewById(R.id.edit_profile_work_phone);
        extPhoneRow = view.findViewById(R.id.row_ext_phone);
        extPhoneEdit = view.findViewById(R.id.edit_profile_ext_phone);
        positionEdit = view.findViewById(R.id.edt_position_name);
        orgNameEdit = view.findViewById(R.id.edt_org_name);

        if (this.presenter != null) {
            this.presenter.attachView(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume: when isProfileEditable() returns true the email field is
        // disabled, and otherwise it is enabled.
        if (presenter != null && emailEdit != null) {
            if (presenter.isProfileEditable()) {
                emailEdit.setEnabled(false);
            } else {
                emailEdit.setEnabled(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (this.presenter != null) {
            this.presenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Edit_Profile);
                actionbar.setLeftBackText(R.string.Back);
                // onClick routes btn_right_text to saveProfile and btn_left_text to
                // onProfileSaved, which closes the screen without saving.
                actionbar.setRightText(R.string.Done);
            }
        };
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_DONE saves and consumes the event; any other action returns false so the
        // default handling continues.
        boolean ret = false;
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                saveProfile();
                ret = true;
                break;
        }
        return ret;
    }

    @Override
    public void showUser(Contact userEntity) {
        // userEntity must be non-null. The names are copied into final locals for the download
        // callback, which fills the avatar with the 2x picture or, on failure, falls back to
        // initials only.
        final String firstName = userEntity.getFirstName();
        final String lastName = userEntity.getLastName();
        if (avatarView != null) {
            userEntity.downloadPicture2x(new EntityBase.ChangeListener() {
                @Override
                public void onPropertyLoaded(String item, String value) {
                    avatarView.setAvatarOrInitial(value, NameUtils.getInitials(firstName, lastName));
                }

                @Override
                public void onPropertyProgress(String item, long value, long maxValue) {

                }

                @Override
                public void onPropertyFailed(String item, int errorCode, String value) {
                    avatarView.setAvatarOrInitial(null, NameUtils.getInitials(firstName, lastName));
                }
            });

        }
        // Email, first name and last name are always overwritten. Phone, position and organisation
        // name change only when the new value is non-empty; otherwise the old text stays in the
        // field.
        emailEdit.setText(userEntity.getEmail());
        String pNumber = userEntity.getPhoneNumber();
        if (!android.text.TextUtils.isEmpty(pNumber)) {
            phoneEdit.setText(pNumber);
        }
        firstNameEdit.setText(userEntity.getFirstName());
        lastNameEdit.setText(userEntity.getLastName());

        boolean isWorkPhoneSupported = false;
        // Work and extension phones are shown read-only, and each row appears only when the
        // contact has a value; for example, an empty work phone hides row_work_phone entirely.
        if (!android.text.TextUtils.isEmpty(userEntity.getWorkPhoneNumber())) {
            isWorkPhoneSupported = true;
        }
        if (isWorkPhoneSupported) {
            workPhoneRow.setVisibility(View.VISIBLE);
            workPhoneEdit.setEnabled(false);

            workPhoneEdit.setText(userEntity.getWorkPhoneNumber());
        } else {
            workPhoneRow.setVisibility(View.GONE);
        }

        boolean isExtPhoneSupported = false;
        if (!android.text.TextUtils.isEmpty(userEntity.getExtensionPhoneNumber())) {
            isExtPhoneSupported = true;
        }
        if (isExtPhoneSupported) {
            extPhoneRow.setVisibility(View.VISIBLE);
            extPhoneEdit.setEnabled(false);

            extPhoneEdit.setText(userEntity.getExtensionPhoneNumber());
        } else {
            extPhoneRow.setVisibility(View.GONE);
        }

        String position = userEntity.getTitle();
        if (!android.text.TextUtils.isEmpty(position)) {
            positionEdit.setText(position);
        }

        // The organisation field is filled from the profile interactor's getOrgName(), not from
        // userEntity, and stays untouched when that is empty.
        String orgName = MyProfileInteractorImpl.getInstance().getOrgName();
        if (!android.text.TextUtils.isEmpty(orgName)) {
            orgNameEdit.setText(orgName);
        }
    }

    @Override
    public void onClick(View viewClicked) {
        int id = viewClicked.getId();
        if (id == R.id.btn_left_text) {
            // The left button closes the screen through onProfileSaved without calling
            // saveProfile, so edits are not sent.
            onProfileSaved();
        } else if (id == R.id.btn_right_text) {
            saveProfile();
        } else if (id == R.id.avatar_layout) {
            showAvatarMenu(avatarView);
        }
    }

    @Override
    public void updateUser(Contact user) {
        if (user != null) {
            // A null user leaves the avatar as it is. Otherwise the 4x picture or the initials are
            // shown, whereas showUser downloads the 2x picture.
            String contactURL = user.getPicture4x();
            if (avatarView != null) {
                avatarView.setAvatarOrInitial(contactURL, NameUtils.getInitials(user.getFirstName(), user.getLastName()));
            }
        }
    }

    private void showAvatarMenu(View anchorView) {
        // The popup is anchored to the avatar and takes its items from R.menu.change_avatar. Each
        // item maps to one private action, and the listener returns false whichever item was
        // picked.
        PopupMenu popup = new PopupMenu(getContext(), anchorView);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();
                if (id == R.id.take_photo) {
                    takePhoto();
                } else if (id == R.id.choose_picture) {
                    pickPhoto();
                } else if (id == R.id.delete_photo) {
                    deletePhoto();
                }
                return false;
            }
        });
        popup.inflate(R.menu.change_avatar);
        popup.show();
    }

    private void pickPhoto() {
        Log.d(TAG, "clickOnPickPhoto");
        MediaUtils.pickImage(this, 2);
    }

    private void takePhoto() {
        Log.d(TAG, "clickOnTakePhoto()");

        File file = CameraResultHandler.createPhotoFile();
        if (file != null) {
            photoTakenPath = file.getAbsolutePath();
            Log.i(TAG, "clickOnTakePhoto(), mPhotoTakenPath={}", photoTakenPath);

            CameraHelper.startCameraCapture(this, 3,
                    CameraHelper.getUriForFile(file));
        } else {
            Log.e(TAG, "Failed to call createPhotoFile()");
        }
    }

    private void deletePhoto() {
        Log.d(TAG, "clickOnDeletePhoto()");
        // Removal is left entirely to the presenter; nothing here redraws the avatar.
        presenter.removeAvatar();
    }

    private void saveCroppedAvatar(Bitmap bmpSelected) {
        // A null bitmap returns before anything is saved or recycled.
        if (bmpSelected == null) {
            Log.e(TAG, "onSelectPhoto(), REQUEST_CODE_CROP_FROM_CAMERA does not work");
            return;
        }

        String filePathAvatar1x = BitmapUtils.saveSmall(bmpSelected);
        String filePathAvatar2x = BitmapUtils.saveMedium(bmpSelected);
        String filePathAvatar4x = BitmapUtils.saveLarge(bmpSelected);
        // hand the new avatar files to the presenter
        if (this.presenter != null) {
            // Files are saved at three sizes and passed in 1x, 2x, 4x order; the bitmap is
            // recycled afterwards even when there is no presenter.
            this.presenter.saveAvatar(filePathAvatar1x, filePathAvatar2x, filePathAvatar4x);
        }

        // recycle the bmp
        ViewRecycler.recycleBitmap(bmpSelected);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 105 and 120 call takePhoto and pickPhoto again once permission is granted. Only
        // grantResults[0] is checked, so the first permission in the request decides.
        switch (requestCode) {
            case 105: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                }
                break;
            }
            case 120: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPhoto();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(), requestCode={}, resultCode={}", requestCode, resultCode);
        // Non-OK results are ignored. Codes 3 (camera, from takePhoto) and 2 (picker, from
        // pickPhoto) both lead to cropping. Crop.REQUEST_CROP then loads the cropped image and
        // saves it as the new avatar; if the read fails, the error is only logged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3) {
                if (!android.text.TextUtils.isEmpty(photoTakenPath)) {
                    CameraHelper.startCropFromPath(getActivity(), this, photoTakenPath);
                }
            } else if (requestCode == 2) {
                CameraHelper.startCrop(getActivity(), this, data.getData());
            } else if (requestCode == Crop.REQUEST_CROP) {
                Log.d(TAG, "crop completed");
                try {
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
    public void onProfileSaved() {
        // In a two-pane layout only this fragment is popped; otherwise the whole hosting activity
        // finishes with a transition.
        if (UiUtils.isTwoPanes(getContext())) {
            UiUtils2.popFragment(getActivity());
        } else {
            UiUtils2.finishWithTransition(getActivity());
        }
    }

    private void saveProfile() {
        // The keyboard is hidden before any field is read.
        UiUtils.hideKeyboard(getActivity(), getView());

        ContactInfo contactInfo = new ContactInfo();
        String firstName = firstNameEdit.getText().toString();
        String lastName = lastNameEdit.getText().toString();
        contactInfo.setFirstName(firstName);
        contactInfo.setLastName(lastName);

        String newPhoneNumber = phoneEdit.getText().toString();
        // Only the phone number is trimmed; names, email and position go into ContactInfo exactly
        // as typed, so " 555 " becomes "555" but " Ann" stays " Ann".
        newPhoneNumber = newPhoneNumber.trim();
        contactInfo.setPhoneNum(newPhoneNumber);
        String newEmail = emailEdit.getText().toString();
        contactInfo.setEmail(newEmail);

        String newPosition = positionEdit.getText().toString();
        contactInfo.setPosition(newPosition);

        // ContactInfo gets no work phone, extension or organisation value, because those fields
        // are not read here.
        if (this.presenter != null) {
            this.presenter.saveProfile(contactInfo);
        }
    }
}
