/*
 * Browses the folders of the current file source and copies the chosen files into a downloads
 * path. An api from FileSourceRegistry's current source is created on attach, and onCreate reads
 * the downloads path, REQUEST_FROM and flattened flag from the arguments. Listings start from the
 * root in onViewCreated, and later from openFolder or a refresh, each through a new FileListLoader
 * whose results come back to onFilesLoaded or onError. Chosen items start a DownloadTask;
 * onSuccess posts the copied paths on the bus as a TaggedRequest and finishes the activity with
 * RESULT_OK. The loader and copyTask fields hold the latest requests, and onDestroy cancels them.
 */
package com.belrazo.binder.ui.filebrowser;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.ui.adapter.NamedEntryAdapter;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.common.BaseSwipeListFragment;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;
import com.bumptech.glide.Glide;

public class FileListFragment extends BaseSwipeListFragment<FileEntry>
		implements DownloadTask.DownloadListener, FileListLoader.Listener {

	private static final String TAG = FileListFragment.class.getSimpleName();

	/**
	 * Path used for the first listing and whenever no folder entry with a path is on screen; it is
	 * always sent with a null token.
	 */
	private final String rootPath = "/";
	/**
	 * Download error text treated as a cancel: onDownloadError shows no toast for it.
	 */
	private final String cancelText = "Cancel";
	private String requestFrom = null;
	private String downloads = null;
	/**
	 * Set from the flattened argument; when true, isSupported also requires a supported file
	 * extension.
	 */
	private boolean flattened = false;
	/**
	 * Copied into each new DownloadTask, so it only affects copies started after it is set.
	 */
	private boolean indeterminate = false;
	/**
	 * The copy started by onItemsLoaded; onFileDownloaded forwards to it and onDestroy cancels it.
	 */
	DownloadTask copyTask = null;
	/**
	 * Latest listing request; each new listing replaces it, and onDestroy or the left image button
	 * cancels the one held here.
	 */
	FileListLoader loader = null;
	FileEntryAdapter adapter = null;
	DownloadApi api = null;

	/**
	 * With no current source the api stays null, and FileListLoader.start then does nothing.
	 */
	protected void attachApi(Activity activity) {
		if (FileSourceRegistry.getCurrent() != null) {
			api = FileSourceRegistry.getCurrent().createFileProvider(this);
		}
		if (api != null) {
			api.init(activity);
		}
	}

	public void setIndeterminate(boolean indeterminate) {
		this.indeterminate = indeterminate;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		attachApi(activity);
	}

	@Override
	public void onDetach() {
		// Stops the api's work before the fragment leaves its activity.
		if (api != null) {
			api.cancelAll();
		}
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// Paired with unregister in onDestroy, so bus events reach the fragment for its whole
		// created life.
		BusProvider.getBus().register(this);
		downloads = getDownloadsPath();
		requestFrom = getRequestFrom();
		flattened = isFlattened();
	}

	@Override
	public void onViewCreated(View view, Bundle saveInstaceState) {
		super.onViewCreated(view, saveInstaceState);
		// Clears the Glide request on a row's icon when the row goes to the scrap heap, so an
		// image still loading does not land in the row after it is reused.
		getListView().setRecyclerListener(new AbsListView.RecyclerListener() {

			@Override
			public void onMovedToScrapHeap(View view) {
				if (view != null) {
					FileEntryAdapter.ViewHolder holder = (FileEntryAdapter.ViewHolder) view.getTag();
					if (holder != null && holder.iconView != null) {
						Glide.with(BinderAppDelegate.getAppContext()).clear(holder.iconView);
					}
				}
			}
		});
		// The first listing starts here, after the list view exists, because its result goes to
		// setItems.
		loadRootFolder();
	}

	@Override
	public void onResume() {
		super.onResume();
		super.onStateChanged();
	}

	@Override
	public void onDestroy() {
		BusProvider.getBus().unregister(this);
		if (loader != null) {
			loader.cancel(true);
		}
		if (copyTask != null) {
			copyTask.cancel(true);
		}
		super.onDestroy();
	}


	public void signOut() {
		FileSourceRegistry.getCurrent().signOut(getActivity());
	}

	/**
	 * Reloads the folder on screen. It falls back to the root path with no token when there is no
	 * folder adapter or its entry has no path.
	 */
	public void reloadCurrentFolder() {
		adapter.clearEmptyTags();
		String path = rootPath;
		Object token = null;
		// currentAdapter is kept by the base class; its entry's source object is handed to the api
		// as the folder token.
		if (currentAdapter != null) {
			FileEntry tag = currentAdapter.getEntry();
			if (tag != null && tag.path != null) {
				path = tag.path;
				token = tag.source;
			}
		}
		loader = new FileListLoader(api, path, token, this);
		loader.start();
	}

	/**
	 * A lapsed Resumable api asks for its passcode instead of starting a copy. Otherwise orientation stays
	 * locked until onSuccess or onDownloadError unlocks it.
	 */
	@Override
	protected void onItemsLoaded(List<FileEntry> selectedFiles) {
		if (api instanceof Resumable && ((Resumable) api).unlockAgent()) {
			((Resumable) api).requestPasscode();
		} else {
			UiUtils.lockOrientation(true, getActivity());
			copyTask = new DownloadTask(getActivity(), api, downloads, selectedFiles, this, getArguments());
			copyTask.setIndeterminate(indeterminate);
			copyTask.start();
		}
	}

	@Override
	protected boolean isSupported(FileEntry item) {
		// Example: with flattened set, a selectable entry named notes has an empty extension and
		// is rejected; without flattened, only selectable counts.
		return item.selectable && (!flattened || isAllowedExtension(item));
	}

	@Override
	protected boolean exceedsSizeLimit(FileEntry item) {
		// 100 MB
		return item.size > 104857600L;
	}

	@Override
	protected void openFolder(FileEntry item) {
		adapter.clearEmptyTags();
		ProgressHelper.show(getActivity());
		// The unlock result is ignored here; only onItemsLoaded acts on it.
		if (api instanceof Resumable) {
			((Resumable) api).unlockAgent();
		}
		// The folder name is pushed before its listing starts, and the progress dialog stays up
		// until onFilesLoaded or onError dismisses it.
		super.pushFolder(item.name);
		loader = new FileListLoader(api, item.path, item.source, this);
		loader.start();
	}

	@Override
	protected boolean isFile(FileEntry item) {
		return !item.isFolder();
	}


	@Override
	protected void reloadRoot() {
		// Pushes the source's title rather than starting a load; with no current source the
		// fragment is popped instead.
		if (FileSourceRegistry.getCurrent() != null) {
			ProgressHelper.show(getActivity());
			super.pushFolder(FileSourceRegistry.getCurrent().getTitle());
		} else {
			UiUtils2.popFragment(getActivity());
		}
	}

	@Override
	protected NamedEntryAdapter<FileEntry> createAdapter(String s) {
		// The adapter is kept in a field that reloadCurrentFolder, openFolder and the download
		// callbacks use, so those rely on createAdapter having run.
		adapter = new FileEntryAdapter(getActivity(), api, downloads, this);
		adapter.setEntryName(s);
		return adapter;
	}

	@Override
	protected void onSignOut() {
		signOut();
	}

	private String getDownloadsPath() {
		// A missing bundle or key yields null, which is then passed on to each DownloadTask and
		// adapter.
		Bundle b = super.getArguments();
		if (b != null && b.containsKey("downloads")) {
			return b.getString("downloads");
		}
		return null;
	}

	private String getRequestFrom() {
		Bundle b = super.getArguments();
		if (b != null && b.containsKey("REQUEST_FROM")) {
			return b.getString("REQUEST_FROM");
		}
		return null;
	}

	private boolean isFlattened() {
		Bundle b = super.getArguments();
		if (b != null && b.containsKey("flattened")) {
			return b.getBoolean("flattened");
		}
		return false;
	}

	private void loadRootFolder() {
		loader = new FileListLoader(api, rootPath, null, this);
		loader.start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The left image button also cancels a running listing before the base class handles the
		// click.
		switch (id) {
			case R.id.btn_left_image:
				if (loader != null) {
					loader.cancel(true);
				}
				break;
		}
		super.onClick(v);
	}

	/**
	 * Only sets the left button: Back inside a folder, the source's sign-out at the top. onResume
	 * calls the base version directly, and loading itself starts in onRefresh or loadRootFolder.
	 */
	@Override
	protected void onStateChanged() {
		super.updateLeftButton(true);
	}

	@Override
	protected int getSignOutTextRes() {
		return FileSourceRegistry.getCurrent().getSignOutTextRes();
	}

	@Override
	public void onFilesLoaded(ArrayList<FileEntry> files) {
		// Dismisses the progress shown by openFolder or reloadRoot and ends any swipe refresh.
		ProgressHelper.dismiss2();
		super.setItems(files);
		super.setRefreshing(false);
	}

	@Override
	public void onError(String message) {
		ProgressHelper.dismiss2();
		UiUtils2.showToast(BinderAppDelegate.getAppContext(), BinderAppDelegate.getBrandedString(R.string.Unable_to_access_files));
		// The toast shows even when the fragment is detached; resetting the refresh state and
		// signing in again only run while it is attached.
		if (!isDetached()) {
			super.setRefreshing(false);
			// INVALID_TOKEN restarts the source's session with the same downloads path and
			// REQUEST_FROM, then closes this activity.
			if (message.equals("INVALID_TOKEN")) {
				FileSourceRegistry.getCurrent().startSession(getActivity().getSupportFragmentManager(), getActivity(), downloads, requestFrom);
				UiUtils2.finishWithTransition(getActivity());
			}
		}
	}

	@Override
	public void onSuccess(List<String> filePath) {
		// Releases the orientation lock taken in onItemsLoaded before either branch runs.
		UiUtils.lockOrientation(false, getActivity());
		// A null list only refreshes the rows; otherwise the paths travel as the tag of a
		// TaggedRequest for the folder named in the arguments. Both ways end with RESULT_OK.
		if (filePath == null) {
			adapter.notifyDataSetChanged();
		} else {
			TaggedRequest request = new TaggedRequest(getBinderFolder(), 123);
			Bundle b = new Bundle();
			b.putString("REQUEST_FROM", requestFrom);
			request.setArguments(b);
			request.setTag(filePath);
			BusProvider.getBus().post(request);
		}
		UiUtils2.setResultAndFinishNoTransition(getActivity(), Activity.RESULT_OK, null);
	}

	@Override
	public void onDownloadError(String msg) {
		UiUtils.lockOrientation(false, getActivity());
		adapter.notifyDataSetChanged();
		// Cancels also reach here; they restore the rows but show no toast.
		if (!msg.equals(cancelText)) {
			UiUtils2.showToast(getActivity(), getString(R.string.Download_failed_please_try_again, msg));
		}
	}

	private boolean isAllowedExtension(FileEntry f) {
		String extension = FileUtils.getExtension(f.name);
		// A name with no extension gives an empty string and fails before the supported-extension
		// check.
		return !TextUtils.isEmpty(extension) && FileUtils.isSupportedExtension(extension);
	}

	public void onFileDownloaded() {
		// No-op when no copy has been started.
		if (copyTask != null) {
			copyTask.onFileFinished(false);
		}
	}

	@Override
	public void showDialog(DialogFragment manager, String tag) {
		super.showDialog(manager, tag);
	}

	public void dismissProgress() {
		ProgressHelper.dismiss2();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// The base refresh runs first, then the folder on screen is listed again.
		reloadCurrentFolder();
	}

	private Folder2 getBinderFolder() {
		Folder2 folder = null;
		// A missing BinderFolderVO argument yields a null folder in the TaggedRequest that
		// onSuccess posts.
		BinderFolderVO vo = Parcels.unwrap(super.getArguments().getParcelable("BinderFolderVO"));
		if (vo != null) {
			folder = vo.toBinderFolder();
		}
		return folder;
	}
}
