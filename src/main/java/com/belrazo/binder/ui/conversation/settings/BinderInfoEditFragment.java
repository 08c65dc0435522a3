/*
 * Edit screen for one binder's cover, name and description. onCreate turns the "vo" argument into
 * a Userboard and binds it to a new presenter. onViewCreated makes the three rows clickable and
 * attaches this fragment to the presenter as its view. Row clicks open the image picker or a name
 * or description editor, each targeted at this fragment. The editors call back setName or
 * setDescription, and a picked image comes back through onActivityResult and handleChooseResult to
 * setCover; all of these forward the change to the presenter.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.common.ImageSource;
import com.belrazo.binder.ui.timeline.createbinder.ImagePickerFragment;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.MediaUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * Binder Settings Fragment Class to modify the User Binder details
 */
public class BinderInfoEditFragment extends PresenterFragment<BinderInfoEditPresenter> implements
        View.OnClickListener, ActionBarProvider, BinderInfoEditView {
    protected BinderCoverContainer coverView;
    private RelativeLayout coverLayout;

    private TextView nameText;
    private TextView descriptionText;

    /**
     * Null when the arguments hold no UserBinderViewItem under "vo". In that case bindModel sets
     * up no interactor, so attachView in onViewCreated throws IllegalStateException.
     */
    private Userboard binder;

    /**
     * The right slot is hidden, so this screen has no Done action; each change is sent when its
     * sub-editor or the picker finishes.
     */
    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView ab) {
                ab.setLeftBackText(R.string.Back);
                ab.setTitle(getString(R.string.Edit));
                ab.hideRight();
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Any object other than a UserBinderViewItem leaves binder null.
            Object vo = Parcels.unwrap(getArguments().getParcelable("vo"));
            if (vo instanceof UserBinderViewItem) {
                binder = ((UserBinderViewItem) vo).toUserBinder();
            }
        }

        // Built before any view exists, so bindModel can create the interactor and the bus
        // registration that attachView needs.
        presenter = new BinderInfoEditPresenterImpl();
        presenter.bindModel(binder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_binder_info_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        coverLayout = (RelativeLayout) view.findViewById(R.id.layout_binder_cover);
        // The row layouts, not their inner text views, take the clicks; onClick tells them apart
        // by view id.
        coverLayout.setOnClickListener(this);
        coverView = (BinderCoverContainer) view.findViewById(R.id.binder_cover);

        nameText = (TextView) view.findViewById(R.id.tv_binder_name);
        view.findViewById(R.id.layout_binder_name).setOnClickListener(this);

        descriptionText = (TextView) view.findViewById(R.id.tv_description);
        view.findViewById(R.id.layout_description).setOnClickListener(this);

        // Attaching starts loadBinder. showBinderInfo is called back when the binder loads or
        // updates.
        if (null != presenter) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showBinderInfo(Userboard newBinder) {
        if (null != coverView) {
            coverView.setShowBackground(false);
            coverView.setBinder(newBinder);
        }

        if (null != nameText) {
            nameText.setText(BinderUiUtils.getUserBinderTitle(newBinder));
        }

        // Read from the presenter, which takes it from the interactor's binder rather than from
        // newBinder. Null and "" both show the R.string.Description placeholder.
        final String description = presenter.getDescription();

        if (null != descriptionText) {
            if (!TextUtils.isEmpty(description)) {
                descriptionText.setText(description);
            } else {
                descriptionText.setText(getString(R.string.Description));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.layout_binder_cover) {
            pickCover();
        } else if (id == R.id.layout_binder_name) {
            editName();
        } else if (id == R.id.layout_description) {
            editDescription();
        } else if (R.id.btn_left_text == id) {
            closeEditor();
        }
    }

    private void pickCover() {
        // The picker gets no arguments and request code 103, one of the codes handleChooseResult
        // accepts, so the picked image returns to onActivityResult.
        Fragment newFragment = Fragment.instantiate(getActivity(), ImagePickerFragment.class.getName(), null);
        newFragment.setTargetFragment(BinderInfoEditFragment.this, 103);
        UiUtils2.showFragmentInstance(getActivity(), newFragment, null, false);
    }

    private void editDescription() {
        String description = presenter.getDescription();
        // Null becomes "" so the editor always gets a string. The editor's Done casts its target
        // fragment to this class and calls setDescription.
        description = TextUtils.isEmpty(description) ? "" : description;

        DescriptionEditFragment fragment = new DescriptionEditFragment();
        Bundle args = new Bundle();
        args.putString("description", description);
        fragment.setTargetFragment(this, 0);
        UiUtils2.showFragmentInstanceWithTag(getActivity(), fragment,
                args, true, "BinderDescriptionEditorFragment");
    }

    private void editName() {
        BinderNameEditFragment fragment = new BinderNameEditFragment();
        Bundle args = new Bundle();
        // Passed under "binder_name", the key BinderNameEditFragment reads; binder must be
        // non-null here.
        args.putString("binder_name", binder.getName());
        fragment.setTargetFragment(this, 0);
        UiUtils2.showFragmentInstanceWithTag(getActivity(), fragment,
                args, true, "BinderNameEditorFragment");
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultcode, final Intent data) {
        super.onActivityResult(requestCode, resultcode, data);
        // A cancelled pick is dropped without logging.
        if (resultcode == Activity.RESULT_OK) {
            handleChooseResult(requestCode, resultcode, data);
        }
    }

    private void handleChooseResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            Log.e("binder_info_edit_fragment", "onChooseBinderCoverResult(), requestCode={}, resultCode={}, data={}",
                    requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 101:
            case 102:
            case 103: {
                // close the file picker screen
                UiUtils2.popFragment(getActivity());

                // data must be non-null for a RESULT_OK pick; a null URI skips the update.
                Uri uri = data.getData();
                if (uri != null) {
                    String scheme = uri.getScheme();
                    Log.i("binder_info_edit_fragment", "onActivityResult(), scheme = " + scheme);

                    String path;
                    if (scheme != null) {
                        if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                            path = MediaUtils.getFilePathFromUri(BinderAppDelegate.getAppContext(), uri);
                        } else {
                            path = uri.getPath();
                        }
                    } else {
                        path = uri.getPath();
                    }
                    Log.i("binder_info_edit_fragment", "onActivityResult(), path = " + path);
                    // The preview is set from a file URI before setCover starts the upload, so it
                    // shows at once and stays if the upload fails. A null or empty path only logs
                    // a warning.
                    if (!TextUtils.isEmpty(path)) {
                        coverView.setCover(Uri.parse(ImageSource.FILE.toUriString(path)));
                        setCover(path);
                    } else {
                        Log.w("binder_info_edit_fragment", "onActivityResult(), path is empty");
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The label is not touched here; the new text appears when the presenter next calls
     * showBinderInfo.
     */
    public void setDescription(String newDescription) {
        if (null != presenter) {
            presenter.setDescription(newDescription);
        }
    }

    /**
     * Unlike setDescription, the label changes at once, before the rename completes.
     */
    public void setName(String newName) {
        if (null != presenter) {
            presenter.setName(newName);
        }

        if (null != nameText) {
            nameText.setText(newName);
        }
    }

    /**
     * Takes the local path from handleChooseResult; the presenter skips null or empty paths.
     */
    public void setCover(String coverPath) {
        if (null != presenter) {
            presenter.setCover(coverPath);
        }
    }

    private void closeEditor() {
        UiUtils2.popFragment(getActivity());
    }
}
