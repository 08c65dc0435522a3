/*
 * Single shared file source that opens an AgentFileBrowser on whichever agent was last passed to
 * setAgent. It also holds the current board and board id in static fields for use elsewhere. The
 * agent has to be set before createFileProvider runs, because the browser takes the agent as it is
 * at that moment. getInstance builds the instance lazily with double-checked locking on a volatile
 * field.
 */
package com.belrazo.binder.ui.agent;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.filebrowser.DownloadApi;
import com.belrazo.binder.ui.filebrowser.FileListFragment;
import com.belrazo.binder.ui.filebrowser.FileSourceRegistry;
import com.belrazo.binder.ui.util.UiUtils2;

public class DesktopManager implements FileSourceRegistry.FileSourceProvider {
    private static Userboard currentBoard;
    private static volatile DesktopManager instance = null;
    /**
     * -1 until setBoardId is called; AgentFileBrowser sends this value in each TaggedRequest.
     */
    private static int boardId = -1;

    private Agent agent = null;

    public static Userboard getBoard() {
        return currentBoard;
    }

    public static void setBoard(Userboard board) {
        if (currentBoard != board) {
            currentBoard = board;
        }
    }

    public static int getBoardId() {
        return boardId;
    }

    public static void setBoardId(int boardId) {
        DesktopManager.boardId = boardId;
    }

    public static DesktopManager getInstance() {
        if (instance == null) {
            synchronized (DesktopManager.class) {
                if (instance == null) {
                    instance = new DesktopManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void startSession(FragmentManager supportFragmentManager,
            Context context,
            String appDataFolder,
            String requestFrom) {
    }

    @Override
    public String getTitle() {
        // Falls back to the branded Desktops title while no agent is set.
        return agent != null ? agent.getName() : BinderAppDelegate.getBrandedString(R.string.Desktops);
    }

    @Override
    public int getSignOutTextRes() {
        return R.string.Back;
    }

    @Override
    public void signOut(Activity activity) {
        UiUtils2.popFragment(activity);
    }

    @Override
    public DownloadApi createFileProvider(FileListFragment ui) {
        return new AgentFileBrowser(agent, ui);
    }

    public void setAgent(Agent agent) {
        this.agent = agent;
    }
}
