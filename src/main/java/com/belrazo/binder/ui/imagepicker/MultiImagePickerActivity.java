/*
 * Lets the user pick several images from the device and returns their file paths to the caller.
 * Loading starts only once read-storage permission is held: requestPermissionAndLoad() either asks
 * for it or starts a loader whose cursor becomes the grid's adapter and scroll listener. Taps
 * toggle entries in the adapter's selectedPaths and refresh the size shown on the original-size
 * checkbox; OK packs the selection and the checkbox state into a PickerResultIntent and finishes
 * with RESULT_OK.
 */
package com.belrazo.binder.ui.imagepicker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.util.FileSizeFormatter;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.ViewRecycler;

public class MultiImagePickerActivity extends BaseActivity {

    private GridView gridView;
    private ImageGridAdapter adapter;
    private CheckBox originalSizeCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photos);
        contentView = super.findViewById(R.id.MX_RootView);

        gridView = (GridView) findViewById(R.id.gridView);

        Button ok = (Button) findViewById(R.id.buttonOk);
        ok.setOnClickListener(new OkClickListener());

        Button cancel = (Button) findViewById(R.id.buttonCancel);
        cancel.setOnClickListener(new CancelClickListener());

        originalSizeCheckBox = (CheckBox) super.findViewById(R.id.chk_original_size);

        requestPermissionAndLoad();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles every row view the adapter registered in newView(), then drops the adapter so
        // no listener uses it after destruction.
        ViewRecycler.recycleTrackedViews(adapter);
        adapter = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // 107 is the request code passed in requestPermissionAndLoad(); on a grant the same
            // method runs again and now starts the loader, while a denial leaves the grid empty.
            case 107:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPermissionAndLoad();
                }
                break;
        }
    }

    private void requestPermissionAndLoad() {
        if (UiUtils.lacksPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 107);
        } else {
            // initLoader with id 1 reuses an existing loader of that id, so a repeated call
            // delivers the existing cursor instead of querying again.
            getSupportLoaderManager().initLoader(1, null, new CursorLoaderCallbacks());
        }
    }

    private final class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    private final class OkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // With no adapter yet or nothing selected, OK does nothing and the activity stays
            // open.
            if (adapter != null && adapter.hasSelection()) {
                PickerResultIntent wrapper = new PickerResultIntent(new Intent());
                wrapper.setPathList(adapter.getSelectedPaths());
                if (originalSizeCheckBox != null) {
                    wrapper.setOriginalSize(originalSizeCheckBox.isChecked());
                }
                setResult(RESULT_OK, wrapper.getIntent());
                finish();
            }
        }
    }

    private final class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter != null) {
                // Tapping a selected cell removes it and any other tap adds its path, so each
                // position toggles.
                if (adapter.selectedPaths.containsKey(position)) {
                    adapter.selectedPaths.remove(position);
                } else {
                    adapter.selectedPaths.put(position, adapter.getPathAt(position));
                }
                if (adapter.getSelectedPaths().size() > 0) {
                    // The total size of all selected files is appended to the label in square
                    // brackets with an M suffix; with nothing selected, the label falls back to
                    // the plain text.
                    originalSizeCheckBox.setText(BinderAppDelegate.getBrandedString(R.string.ORIGINAL_SIZE) +
                            " [ " + FileSizeFormatter.getTotalSizeInMB(adapter.getSelectedPaths()) + "M ]");
                } else {
                    originalSizeCheckBox.setText(BinderAppDelegate.getBrandedString(R.string.ORIGINAL_SIZE));
                }
                // Rebinds the rows so the changed cell shows or hides its tick and dimming.
                adapter.notifyDataSetChanged();
            }
        }
    }

    private final class CursorLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new ImageCursorLoader(getApplicationContext());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null cursor leaves adapter null, so taps and OK have no effect. Each delivered
            // cursor builds a new adapter, which starts with no selection.
            if (data != null) {
                adapter = new ImageGridAdapter(MultiImagePickerActivity.this, data);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new ItemClickListener());
                gridView.setOnScrollListener(adapter);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }
}
