package com.belrazo.binder.ui.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.common.MXFileBrowserActivity;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.dropbox.DropboxManager;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.util.UiUtils2;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.v2.DbxClientV2;
import com.squareup.otto.Subscribe;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * The browser that Dropbox and Google Drive open: FileListFragment lists the registered source's
 * folders, opens one, and copies the picked file into the "downloads" folder before handing its
 * path on as a TaggedRequest 123. The source here serves a folder of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class FileListFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<TaggedRequest> posted = new ArrayList<>();

    @Subscribe
    public void onRequest(TaggedRequest request) {
        posted.add(request);
    }

    /** Lists and copies the files of a folder of this machine, as DropboxFileProvider does remotely. */
    private static class FolderApi implements DownloadApi {
        private final File root;

        FolderApi(File root) {
            this.root = root;
        }

        @Override
        public void init(Context context) {
        }

        @Override
        public ArrayList<FileEntry> listFiles(String parent, Object query) {
            ArrayList<FileEntry> entries = new ArrayList<>();
            File[] files = new File(root, parent).listFiles();
            Arrays.sort(files);
            for (File f : files) {
                FileEntry e = new FileEntry();
                e.name = f.getName();
                e.path = parent + f.getName() + "/";
                e.folder = f.isDirectory();
                e.type = f.isDirectory() ? FileEntry.EntryType.ENTRY_FOLDER : FileEntry.EntryType.ENTRY_FILE;
                e.size = f.length();
                entries.add(e);
            }
            return entries;
        }

        @Override
        public void downloadFile(FileEntry fileEntry, String appFolder, DownloadCallback callback) {
        }

        @Override
        public void downloadFileWithProgress(FileEntry fileEntry, String target, ProgressListener progress, Bundle args)
                throws DownloadException {
            try {
                Files.copy(new File(root, fileEntry.path).toPath(), new File(target).toPath());
            } catch (IOException e) {
                throw new DownloadException(e.getMessage());
            }
        }

        @Override
        public void cancelAll() {
        }

        @Override
        public ExecutionMode getMode() {
            return ExecutionMode.Synchronous;
        }

        @Override
        public ExecutionMode getFallbackMode() {
            return ExecutionMode.Synchronous;
        }
    }

    /**
     * The same folder served as AgentFileBrowser serves its agent: listings reach the fragment
     * through onFilesLoaded, and a copy is finished through onFileDownloaded.
     */
    private static class AsyncFolderApi extends FolderApi {
        FileListFragment fragment;

        AsyncFolderApi(File root) {
            super(root);
        }

        @Override
        public ArrayList<FileEntry> listFiles(String parent, Object query) {
            fragment.onFilesLoaded(super.listFiles(parent, query));
            return null;
        }

        @Override
        public ExecutionMode getMode() {
            return ExecutionMode.Asynchronous;
        }
    }

    /** Registers the "Remote" file source; each file list gets the provider that files gives it. */
    private static void registerRemote(final Function<FileListFragment, DownloadApi> files) {
        FileSourceRegistry.getInstance().register(new FileSourceRegistry.FileSourceProvider() {
            @Override
            public String getTitle() {
                return "Remote";
            }

            @Override
            public int getSignOutTextRes() {
                return R.string.Sign_Out;
            }

            @Override
            public void signOut(Activity activity) {
                activity.finish();
            }

            @Override
            public DownloadApi createFileProvider(FileListFragment fragment) {
                return files.apply(fragment);
            }

            @Override
            public void startSession(FragmentManager fragmentManager, Context context, String appDataFolder, String requestFrom) {
            }
        });
    }

    /** Opens the browser on the source and imports notes.txt from its root. */
    private MXFileBrowserActivity importNotes(final AsyncFolderApi api, File downloads) throws Exception {
        registerRemote(fragment -> {
            api.fragment = fragment;
            return api;
        });
        Bundle args = new Bundle();
        args.putString("downloads", downloads.getAbsolutePath());
        UiUtils2.startActivityWithFragmentName(RuntimeEnvironment.getApplication(), MXFileBrowserActivity.class,
                FileListFragment.class.getName(), args);
        MXFileBrowserActivity activity = SignedIn.next(MXFileBrowserActivity.class);
        ListView list = ((FileListFragment) activity.getSupportFragmentManager().getFragments().get(0)).getListView();
        waitFor(list, 1);
        shadowOf(list).performItemClick(0);
        activity.findViewById(R.id.btn_right_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void waitFor(ListView list, int count) throws InterruptedException {
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getCount() != count); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, list.getAdapter().getCount());
    }

    private static String nameAt(ListView list, int position) {
        return ((FileEntry) list.getAdapter().getItem(position)).name;
    }

    @Test
    public void opensFolderAndHandsDownloadedFileOn() throws Exception {
        final File remote = tmp.newFolder("remote");
        new File(remote, "Reports").mkdirs();
        FileOutputStream out = new FileOutputStream(new File(remote, "Reports/q3.pdf"));
        out.write(new byte[]{'%', 'P', 'D', 'F', '-', '1'});
        out.close();
        new File(remote, "notes.txt").createNewFile();
        File downloads = tmp.newFolder("downloads");

        registerRemote(fragment -> new FolderApi(remote));

        Application app = RuntimeEnvironment.getApplication();
        Bundle args = new Bundle();
        args.putString("downloads", downloads.getAbsolutePath());
        args.putString("REQUEST_FROM", "CHAT");
        UiUtils2.startActivityWithFragmentName(app, MXFileBrowserActivity.class, FileListFragment.class.getName(), args);
        MXFileBrowserActivity activity = SignedIn.next(MXFileBrowserActivity.class);

        FileListFragment browser = (FileListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ListView list = browser.getListView();
        waitFor(list, 2);
        assertEquals("Reports", nameAt(list, 0));
        assertEquals("notes.txt", nameAt(list, 1));
        TextView left = (TextView) activity.findViewById(R.id.btn_left_text);
        assertEquals(app.getString(R.string.Sign_Out), left.getText().toString());

        shadowOf(list).performItemClick(0);
        waitFor(list, 1);
        assertEquals("q3.pdf", nameAt(list, 0));
        assertEquals(app.getString(R.string.Back), left.getText().toString());

        TextView right = (TextView) activity.findViewById(R.id.btn_right_text);
        shadowOf(list).performItemClick(0);
        assertEquals(app.getString(R.string.Import), right.getText().toString());

        BusProvider.getBus().register(this);
        try {
            right.performClick();
            for (int i = 0; i < 500 && posted.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            BusProvider.getBus().unregister(this);
        }
        assertEquals(1, posted.size());
        assertEquals(123, posted.get(0).getId());
        assertEquals("CHAT", posted.get(0).getArguments().getString("REQUEST_FROM"));
        File copied = new File(downloads, "q3.pdf");
        assertEquals(copied.getAbsolutePath(), ((List<?>) posted.get(0).getTag()).get(0));
        assertEquals("%PDF-1", new String(Files.readAllBytes(copied.toPath()), "US-ASCII"));
        assertTrue(activity.isFinishing());
    }

    /** Answers the Dropbox client's listing calls: the root folder comes in two pages. */
    private static class TwoPageListing extends HttpRequestor {
        private static String file(String name) {
            return "{\".tag\":\"file\",\"name\":\"" + name + "\",\"id\":\"id:" + name + "\","
                    + "\"client_modified\":\"2020-01-01T00:00:00Z\",\"server_modified\":\"2020-01-01T00:00:00Z\","
                    + "\"rev\":\"0123456789\",\"size\":1,\"path_lower\":\"/" + name + "\",\"path_display\":\"/" + name + "\"}";
        }

        @Override
        public Response doGet(String url, Iterable<Header> headers) throws IOException {
            throw new IOException(url);
        }

        @Override
        public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
            throw new IOException(url);
        }

        @Override
        public Uploader startPost(final String url, Iterable<Header> headers) {
            return new Uploader() {
                @Override
                public java.io.OutputStream getBody() {
                    return new ByteArrayOutputStream();
                }

                @Override
                public void close() {
                }

                @Override
                public void abort() {
                }

                @Override
                public Response finish() throws IOException {
                    String body = url.endsWith("/files/list_folder")
                            ? "{\"entries\":[" + file("a.txt") + "],\"cursor\":\"page2\",\"has_more\":true}"
                            : "{\"entries\":[" + file("b.txt") + "],\"cursor\":\"end\",\"has_more\":false}";
                    return new Response(200, new ByteArrayInputStream(body.getBytes("UTF-8")),
                            Collections.<String, List<String>>emptyMap());
                }
            };
        }
    }

    @Test
    public void listsEveryPageOfADropboxFolder() throws Exception {
        DropboxManager.getInstance().setClient(new DbxClientV2(
                DbxRequestConfig.newBuilder("test").withHttpRequestor(new TwoPageListing()).build(), "token"));
        FileSourceRegistry.getInstance().register(DropboxManager.getInstance());
        Bundle args = new Bundle();
        args.putString("downloads", tmp.newFolder("downloads").getAbsolutePath());
        args.putString("REQUEST_FROM", "CHAT");
        UiUtils2.startActivityWithFragmentName(RuntimeEnvironment.getApplication(), MXFileBrowserActivity.class,
                FileListFragment.class.getName(), args);
        MXFileBrowserActivity activity = SignedIn.next(MXFileBrowserActivity.class);

        ListView list = ((FileListFragment) activity.getSupportFragmentManager().getFragments().get(0)).getListView();
        waitFor(list, 2);
        assertEquals("a.txt", nameAt(list, 0));
        assertEquals("b.txt", nameAt(list, 1));
    }

    /** A file that can't be copied ends the asynchronous copy with the failure toast. */
    @Test
    public void aFailedAsynchronousCopyEndsWithTheFailureToast() throws Exception {
        File remote = tmp.newFolder("remote");
        new File(remote, "notes.txt").createNewFile();
        File downloads = tmp.newFolder("downloads");
        // the copy target already exists, so the copy fails
        new File(downloads, "notes.txt").createNewFile();

        MXFileBrowserActivity activity = importNotes(new AsyncFolderApi(remote), downloads);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.Download_failed_please_try_again, ""), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /** A copy cancelled in its progress dialog reports no success when the file then finishes. */
    @Test
    public void aCancelledAsynchronousCopyDoesNotFinishTheBrowser() throws Exception {
        File remote = tmp.newFolder("remote");
        new File(remote, "notes.txt").createNewFile();
        File downloads = tmp.newFolder("downloads");
        AsyncFolderApi api = new AsyncFolderApi(remote);

        MXFileBrowserActivity activity = importNotes(api, downloads);
        assertTrue(new File(downloads, "notes.txt").exists());
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        api.fragment.onFileDownloaded();
        assertFalse(activity.isFinishing());
    }
}
