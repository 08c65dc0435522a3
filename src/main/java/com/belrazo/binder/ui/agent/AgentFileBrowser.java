/*
 * Lists and fetches files from a remote agent for a file-list fragment, and handles the agent's
 * passcode around each listing. listFiles starts an asynchronous service call and always returns
 * null. The service callbacks go to loadEntries, which converts Folder3 nodes to FileEntry rows
 * and hands them to the fragment, or to handleError, which reopens the passcode prompt when the
 * passcode was wrong. Passcode state lives in a PasscodeManager whose cache is static, so a
 * passcode entered in one browser can be reused by the next one for the same agent. The object
 * registers on the event bus when it is built and again in init, and cancelAll unregisters it and
 * drops the context.
 */
package com.belrazo.binder.ui.agent;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.service.AgentService;
import com.belrazo.binder.model.service.AgentServiceImpl;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.filebrowser.DownloadApi;
import com.belrazo.binder.ui.filebrowser.DownloadException;
import com.belrazo.binder.ui.filebrowser.DownloadException2;
import com.belrazo.binder.ui.filebrowser.FileEntry;
import com.belrazo.binder.ui.filebrowser.FileListFragment;
import com.belrazo.binder.ui.filebrowser.ProgressListener;
import com.belrazo.binder.ui.filebrowser.RequestException;
import com.belrazo.binder.ui.filebrowser.Resumable;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
public class AgentFileBrowser implements
        DownloadApi,
        Resumable {
    private final static String TAG = AgentFileBrowser.class.getSimpleName();

    /**
     * Service bound to the profile owner in the constructor; it carries the passcode sent for the
     * agent and performs every listing call.
     */
    private AgentService interactor;
    private Agent agent = null;
    private FileListFragment handler = null;

    /**
     * Entries whose thumbnail had no local path when downloadFile ran; each entry is added at most
     * once, compared by reference.
     */
    private List<FileEntry> pendingFiles = null;

    /**
     * Set by init and cleared by cancelAll; getContext falls back to the application context while
     * it is null.
     */
    private Context context;

    private PasscodeManager passcodeManager = null;

    /**
     * The fragment is switched to indeterminate progress at once, since listing results arrive
     * later through callbacks. A null agent makes every listFiles call return without a request.
     */
    AgentFileBrowser(Agent agent, FileListFragment fragment) {
        this.agent = agent;
        this.handler = fragment;
        if (fragment != null) {
            fragment.setIndeterminate(true);
        }

        pendingFiles = new ArrayList<FileEntry>();
        BusProvider.getBus().register(this);

        // Initialize the agent service interactor
        BinderService binderService = MyProfileInteractorImpl.getInstance();
        Contact user = binderService.getOwner();
        interactor = new AgentServiceImpl();
        interactor.setUser(user, null);
        passcodeManager = new PasscodeManager(agent, interactor);
    }

    @Override
    public ArrayList<FileEntry> listFiles(String path, Object source) throws RequestException {
        if (agent == null) {
            return null;
        }

        // The root is listed only for path "/" with no source; any other path needs the Folder3
        // from an earlier listing as its source, and with a null source nothing is requested and
        // the fragment gets no callback.
        if ("/".equals(path) && source == null) {
            interactor.listAgentRootFolder(agent, new AgentService.AgentCallback() {

                @Override
                public void onCompleted(Agent agent) {
                    // A null folder makes loadEntries read the agent's own root entries.
                    loadEntries((Folder3) null);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    handleError(errorCode, errorMessage);
                }
            });
        } else {
            if (source != null) {
                interactor.listFolder((Folder3) source, new AgentService.EntryCallback() {

                    @Override
                    public void onCompleted(Folder3 result) {
                        loadEntries(result);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        handleError(errorCode, errorMessage);
                    }
                });
            }
        }

        // results are delivered asynchronously through the handler
        return null;
    }

    @Override
    public ExecutionMode getMode() {
        return ExecutionMode.Asynchronous;
    }

    @Override
    public void downloadFileWithProgress(FileEntry entry, String path, ProgressListener listener, Bundle metadata)
            throws DownloadException {
        // The board id is the static value held by DesktopManager, -1 until one is set.
        TaggedRequest tagRequest = new TaggedRequest(agent, DesktopManager.getBoardId());
        tagRequest.setTag((Folder3) entry.source);

        BusProvider.getBus().post(tagRequest);

        // The fragment is told the download finished as soon as the request is posted to the bus.
        if (handler != null) {
            handler.onFileDownloaded();
        }
    }

    @Override
    public void downloadFile(FileEntry entry, String path, final DownloadCallback callback) throws DownloadException2 {
        // Only the thumbnail is fetched here; load, failure and progress events from the Folder3
        // are passed on to the callback unchanged.
        Folder3 file = (Folder3) entry.source;
        if (file != null) {
            // Read before downloadThumbnail, so this is the path the file had before that call
            // started.
            String thumbnailPath = file.getThumbnailPath();

            file.downloadThumbnail(new EntityBase.ChangeListener() {
                @Override
                public void onPropertyLoaded(String sender, String value) {
                    if (callback != null) {
                        callback.onMessage(sender, value);
                    }
                }

                @Override
                public void onPropertyFailed(String sender, int property, String value) {
                    if (callback != null) {
                        callback.onStatus(sender, property, value);
                    }
                }

                @Override
                public void onPropertyProgress(String sender, long property, long value) {
                    if (callback != null) {
                        callback.onProgress(sender, property, value);
                    }
                }

            });

            // With no thumbnail path yet, the entry is queued in pendingFiles and its localPath is
            // left untouched; otherwise localPath gets the path read before the download started.
            if (TextUtils.isEmpty(thumbnailPath)) {
                boolean existed = false;
                // Identity comparison, so two distinct FileEntry objects for the same node are
                // both kept.
                for (FileEntry pendingFile : pendingFiles) {
                    if (pendingFile == entry) {
                        existed = true;
                        break;
                    }
                }

                if (!existed) {
                    pendingFiles.add(entry);
                }
                return;
            }

            entry.localPath = thumbnailPath;
        }
    }

    @Override
    public ExecutionMode getFallbackMode() {
        return ExecutionMode.Asynchronous;
    }

    @Override
    public void init(Context context) {
        BusProvider.getBus().register(this);

        this.context = context;
    }

    @Override
    public void cancelAll() {
        BusProvider.getBus().unregister(this);

        context = null;
    }

    /**
     * Does nothing without a fragment. Error code 40301 marks the cached passcode as rejected
     * before the prompt opens, so showPasscodeDialog cannot take its shortcut and resend that
     * passcode; any other code shows the service message.
     */
    private void handleError(int errorCode, String messsage) {
        if (handler != null) {
            // wrong passcode
            if (errorCode == 40301) {
                passcodeManager.markPasscodeChecked(false);

                showPasscodeDialog();

                handler.dismissProgress();
            } else {
                handler.showError(messsage);
            }
        }
    }

    private void loadEntries(Folder3 currentFolder) {
        // Reaching this callback means the listing succeeded, so any cached passcode for the agent
        // is marked correct; this runs even when agent is null.
        passcodeManager.markPasscodeChecked(true);

        if (null == agent) {
            return;
        }

        List<Folder3> nodes = null;
        if (null == currentFolder) {
            nodes = agent.loadEntries();
        } else {
            nodes = currentFolder.loadEntries();
        }
        // A null node list leaves the fragment without a result.
        if (null == nodes) {
            return;
        }

        ArrayList<FileEntry> resultList = convertEntries(nodes);

        if (handler != null) {
            handler.onFilesLoaded(resultList);
        }
    }

    private ArrayList<FileEntry> convertEntries(List<Folder3> list) {
        ArrayList<FileEntry> resultList = new ArrayList<FileEntry>();
        for (Folder3 node : list) {
            FileEntry entry = new FileEntry();
            entry.name = node.getName();
            // Codes 10, 20 and 30 map to file, folder and drive; any other code keeps whatever
            // type a new FileEntry starts with.
            switch (node.getType()) {
            case 20: {
                entry.type = FileEntry.EntryType.ENTRY_FOLDER;
                break;
            }

            case 30: {
                entry.type = FileEntry.EntryType.ENTRY_DRIVE;
                break;
            }

            case 10: {
                entry.type = FileEntry.EntryType.ENTRY_FILE;
                break;
            }
            }
            // Drives count as folders here, so only ENTRY_FILE rows are treated as leaves.
            entry.folder = (entry.type != FileEntry.EntryType.ENTRY_FILE);
            entry.modifiedDate = UiUtils.formatDateTime(BinderAppDelegate.getAppContext(), node.getModifiedTime());
            entry.size = node.getLength();
            entry.shareable = node.isShareable();
            entry.checked = false;
            // The name is lower-cased first, so "Report.PDF" and "report.pdf" give getExtension
            // the same input.
            entry.extension = FileUtils.getExtension(node.getName().toLowerCase());
            entry.selectable = true;

            // The node is kept as source so a later listFiles or download call can cast it back to
            // Folder3.
            entry.source = node;

            resultList.add(entry);
        }

        return resultList;
    }

    @Override
    public boolean unlockAgent() {
        return passcodeManager.unlockAgent();
    }

    @Override
    public void requestPasscode() {
        showPasscodeDialog();
    }

    private void showPasscodeDialog() {

        if (agent == null) {
            return;
        }
        // Shortcut: when the agent has a passcode, a cached one is under five minutes old and the
        // last listing with it succeeded, it is sent again and the folder reloaded with no prompt.
        // After a 40301 error markPasscodeChecked(false) has already run, so isPasscodeUnlocked is
        // false and the dialog is shown instead.
        if (agent.hasPasscode()) {
            String passcode = passcodeManager.getValidPasscode();
            if (!StringUtils.isEmpty(passcode) && passcodeManager.isPasscodeUnlocked()) {
                interactor.setPasscode(agent, passcode);
                passcodeManager.refreshTimestamp();

                if (handler != null) {
                    handler.dismissProgress();
                    handler.reloadCurrentFolder();
                }

                return;
            }
        }

        // Agents without a passcode also fall through to here, so requestPasscode on such an agent
        // still shows the prompt.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.dialog_with_edit, null);

        final EditText edtPassword = (EditText) v.findViewById(R.id.editText);
        edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        MXAlertDialog.showCustomView(getContext(), BinderAppDelegate.getBrandedString(R.string.Enter_Passcode), v,
                R.string.Unlock, new MXAlertDialog.CustomConfirmListener() {

                    @Override
                    public void onConfirm() {
                        UiUtils2.hideSoftKeyboard(getContext(), edtPassword);

                        String passcode = edtPassword.getText().toString();
                        // Empty input saves and sends nothing, but progress is still hidden and
                        // reloadCurrentFolder still runs.
                        if (null != passcode && 0 != passcode.length()) {
                            // Saving resets the cache entry's timestamp and keeps its earlier
                            // correct flag, or starts a new entry marked not correct; the flag
                            // turns true only when a later listing reaches loadEntries.
                            passcodeManager.savePasscode(passcode);

                            interactor.setPasscode(agent, passcode);
                            passcodeManager.refreshTimestamp();
                        }

                        if (handler != null) {
                            handler.dismissProgress();
                            handler.reloadCurrentFolder();
                        }
                    }

                    @Override
                    public void onCancel() {
                        UiUtils2.hideSoftKeyboard(getContext(), edtPassword);
                    }

                });

    }

    private Context getContext() {
        return (context == null ? BinderAppDelegate.getAppContext() : context);
    }
}
