/*
 * Lets the user set an avatar by taking a photo or picking an image, cropping it, saving it at
 * three sizes and passing the file paths to an AvatarPresenter. The take-photo button creates a
 * file, records its path and starts the camera with request 3. The choose button starts an image
 * picker with request 2. onActivityResult turns either result into a crop request and loads the
 * cropped output as a bitmap for onPhotoSelected, which writes the files and calls
 * presenter.saveAvatar. showAvatar, the AvatarView callback, displays the large image and flips
 * avatarSet, which makes the action bar show Done instead of Skip when it is attached afterwards.
 */
package com.belrazo.binder.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.billing.YourPlanActivity;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.util.BitmapUtils;
import com.belrazo.binder.ui.util.CameraHelper;
import com.belrazo.binder.ui.util.CameraResultHandler;
import com.belrazo.binder.ui.util.MediaUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import icepick.Icepick;

public class AddAvatarFragment extends PresenterFragment<AvatarPresenter> implements View.OnClickListener, ActionBarProvider, AvatarView {
   private static final String TAG = AddAvatarFragment.class.getSimpleName();
   /**
    * Package-private so the generated Icepick class in this package can read and write it. It
    * holds the file the camera writes into until the crop starts.
    */
   String photoTakenPath;
   private MXAvatarImageView avatarView;
   /**
    * Stays false until showAvatar accepts a non-empty path. It only affects the right action-bar
    * label.
    */
   private boolean avatarSet = false;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Restores photoTakenPath before anything else, so a camera result that arrives after the
      // fragment was recreated still finds its file.
      Icepick.restoreInstanceState(this, savedInstanceState);
      this.presenter = new AvatarPresenterImpl();
      this.presenter.bindModel(null);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_add_avatar, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      this.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
      this.avatarView.setAvatarPictureResource(R.drawable.meet_attendees_avatar);
      view.findViewById(R.id.take_photo_btn).setOnClickListener(this);
      view.findViewById(R.id.choose_picture_btn).setOnClickListener(this);
      // The presenter gets the view only after avatarView is found, so showAvatar has an image
      // view to fill.
      if (this.presenter != null) {
         this.presenter.attachView(this);
      }

   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      Log.i(TAG, "onSaveInstanceState(), mPhotoTakenPath={}", this.photoTakenPath);
      // Writes photoTakenPath into outState through the generated AddAvatarFragment$$Icepick
      // class.
      Icepick.saveInstanceState(this, outState);
   }

   @Override
   public void onClick(View v) {
      int viewId = v.getId();
      if (viewId == R.id.take_photo_btn) {
         this.takePhoto();
      }
      else if (viewId == R.id.btn_right_text) {
          if (FeatureFlags.getInstance().isEnabled(R.bool.enable_plan_information)) {
              Intent intent = new Intent(getActivity(), YourPlanActivity.class);
              startActivity(intent);
          }
          this.exitFragment();
       } else if (viewId == R.id.choose_picture_btn) {
         this.pickPhoto();
      }

   }

   public void exitFragment() {
      UiUtils2.finishWithTransition(this.getActivity());
   }

   @Override
   public ActionBarCallback provideActionBar(boolean isRootView) {
      return new ActionBarCallback() {
         @Override
         public void attachActionBar(ActionBarView actionbar) {
            actionbar.setTitle(R.string.add_avatar);
            actionbar.hideLeft();
            // Read at attach time, so a bar attached before any avatar is shown reads Skip.
            if (AddAvatarFragment.this.avatarSet)
               actionbar.setRightText(R.string.Done);
            else
               actionbar.setRightText(R.string.Skip);
         }
      };
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      Log.d(TAG, "onActivityResult(), requestCode={}, resultCode={}", Integer.valueOf(requestCode), Integer.valueOf(resultCode));
      // Any result other than RESULT_OK is ignored. A cancelled camera leaves photoTakenPath set
      // but unused.
      if (resultCode == Activity.RESULT_OK) {
         // Request 3 comes from takePhoto. The camera wrote into the file at photoTakenPath, so
         // data is not read here. An empty path skips the crop.
         if (requestCode == 3) {
            if (!TextUtils.isEmpty(this.photoTakenPath)) {
               CameraHelper.startCropFromPath(this.getActivity(), this, this.photoTakenPath);
            }
         } else if (requestCode == 2) {
            // Request 2 comes from pickPhoto, and the chosen image's URI is carried in data.
            CameraHelper.startCrop(this.getActivity(), this, data.getData());
         } else if (requestCode == com.soundcloud.android.crop.Crop.REQUEST_CROP) {
            Log.d(TAG, "crop completed");

            Bitmap selectedImage;
            try {
               // Loads the crop output URI as a bitmap. On IOException the error is only logged
               // and no avatar is saved.
               selectedImage = MediaStore.Images.Media.getBitmap(this.getActivity().getContentResolver(), com.soundcloud.android.crop.Crop.getOutput(data));
               onPhotoSelected(selectedImage);
            } catch (IOException e) {
               Log.e(TAG, "Error when get bitmap from data.", e);
            }
         }
      }

   }

   private void takePhoto() {
      Log.d(TAG, "clickOnTakePhoto()");
      // A null file means nothing is started and photoTakenPath keeps its previous value.
      File f = CameraResultHandler.createPhotoFile();
      if (f != null) {
         // Recorded before the camera starts so the request-3 result can locate the image.
         this.photoTakenPath = f.getAbsolutePath();
         Log.i(TAG, "clickOnTakePhoto(), mPhotoTakenPath={}", this.photoTakenPath);
         CameraHelper.startCameraCapture(this, 3, CameraHelper.getUriForFile(f));
      } else {
         Log.e(TAG, "Failed to call createPhotoFile()");
      }

   }

   private void pickPhoto() {
      Log.d(TAG, "clickOnPickPhoto");
      MediaUtils.pickImage(this, 2);
   }

   private void onPhotoSelected(Bitmap bmpSelected) {
      // A null bitmap is only logged, so the presenter is not called.
      if (bmpSelected == null) {
         Log.e(TAG, "onSelectPhoto(), REQUEST_CODE_CROP_FROM_CAMERA does not work");
      } else {
         // The same bitmap is written at small, medium and large sizes. The presenter receives the
         // paths in that order as 1x, 2x and 4x.
         String tempFilePath1x = BitmapUtils.saveSmall(bmpSelected);
         String tempFilePath2x = BitmapUtils.saveMedium(bmpSelected);
         String tempFilePath4x = BitmapUtils.saveLarge(bmpSelected);
         if (this.presenter != null) {
            this.presenter.saveAvatar(tempFilePath1x, tempFilePath2x, tempFilePath4x);
         }

         // Recycled only after all three saves and the presenter call, so the bitmap must not be
         // touched after this.
         ViewRecycler.recycleBitmap(bmpSelected);
      }

   }

   @Override
   public void showAvatar(String path4x) {
      // An empty path or a missing view leaves the image and avatarSet unchanged.
      if (!TextUtils.isEmpty(path4x) && this.avatarView != null) {
         this.avatarView.setAvatar(path4x, null);
         this.avatarSet = true;
      }

   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Request 105 retries takePhoto and 120 retries pickPhoto, and each retry happens only when
      // the first permission was granted. An empty grant array, as from an interrupted request,
      // does nothing.
      switch (requestCode) {
         case 105:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               this.takePhoto();
            }
            break;
         case 120:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               this.pickPhoto();
            }
            break;
         default:
            break;
      }
   }
}
