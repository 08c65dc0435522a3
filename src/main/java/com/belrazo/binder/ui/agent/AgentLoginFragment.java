/*
 * Screen that lists the user's agents and opens a file browser on the one chosen. The presenter is
 * created and bound in onCreate and attached once the views exist. It then pushes agents through
 * showAgents, addAgents, updateAgents and removeAgents, which edit the adapter, reload the table
 * and switch a ViewSwitcher between the list and its other child. Tapping an online agent makes
 * DesktopManager the file source for that agent before the FileBrowserFragment is shown.
 */
package com.belrazo.binder.ui.agent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.filebrowser.FileBrowserFragment;
import com.belrazo.binder.ui.filebrowser.FileSourceRegistry;
import com.belrazo.binder.ui.util.EmailUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.UITableView;
import com.belrazo.binder.model.entity.Agent;

import java.util.List;

public class AgentLoginFragment extends PresenterFragment<AgentLoginPresenter> implements View.OnClickListener,
        ActionBarProvider, OnCellClickListener, AgentListView {

    private AgentLoginPresenter presenter;
    private ViewSwitcher viewSwitcher = null;
    private AgentListAdapter adapter = null;
    private UITableView tableView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is typed as AgentLoginPresenter while the instance is an AgentListPresenter,
        // bound to a null contact.
        presenter = new AgentListPresenter();
        presenter.bindModel((Contact) null);
    }

    @Override
    public void onDestroy() {
        // The presenter outlives view recreation: it is made once in onCreate, attached again in
        // each onViewCreated and destroyed only here.
        if (presenter != null) {
            presenter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_agent_login, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        viewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.layout_switcher);

        View btnEmailDownloadLink = rootView.findViewById(R.id.btn_email_download_link);
        if (btnEmailDownloadLink != null) {
            btnEmailDownloadLink.setOnClickListener(this);
            // The email-link button gets its click listener but starts hidden.
            btnEmailDownloadLink.setVisibility(View.GONE);
        }

        tableView = (UITableView) rootView.findViewById(R.id.lv_computers);
        if (tableView != null) {
            tableView.setOnCellClickListener(this);

            // The adapter survives view recreation, so agents already loaded appear again when the
            // new table is attached.
            if (adapter == null) {
                adapter = new AgentListAdapter();
            }
            tableView.setAdapter(adapter);
        }

        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    private void setListVisible(boolean visible) {
        if (viewSwitcher != null) {
            // Child 1 holds the agent list; child 0 is shown whenever there is nothing to list.
            viewSwitcher.setDisplayedChild(visible ? 1 : 0);
        }
    }

    @Override
    public ActionBarCallback provideActionBar(boolean alone) {
        return new ActionBarCallback() {

            @Override
            public void attachActionBar(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Desktops);
                actionBar.hideLeft();
                // onClick treats the btn_right_text id as the back action.
                actionBar.setRightText(R.string.Cancel);
            }

        };

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_right_text) {
            goBack();
        } else if (viewId == R.id.btn_email_download_link) {
            if (presenter != null) {
                presenter.onDownloadLinkClicked();
            }
        }
    }

    @Override
    public void showAgentLink(String link) {
        String subject = getString(R.string.Download_link_for_Belrazo_Desktop_App);
        // The link fills the string resource's format argument, and null is passed as the email
        // recipient.
        String body = getString(R.string.Belrazo_Desktop_App_is_available_for_download_from, link);
        EmailUtils.sendEmail(BinderAppDelegate.getAppContext(), null, subject, body);
    }

    private void goBack() {
        UiUtils2.finishWithTransition(getActivity());
    }

    @Override
    public void onCellClick(View view, IndexPath indexPath) {
        if (adapter != null) {
            // Rows outside the list give null and the tap is ignored.
            Agent agent = adapter.getAgentAt(indexPath.getRow());
            if (null != agent) {
                if (agent.isOnline()) {
                    // The agent must be set before the browser opens, because
                    // DesktopManager.createFileProvider builds its AgentFileBrowser from the agent
                    // set at that moment.
                    FileSourceRegistry.getInstance().register(DesktopManager.getInstance());
                    DesktopManager.getInstance().setAgent(agent);

                    // The browser fragment receives this fragment's own arguments.
                    UiUtils2.showFragmentInstance(getActivity(), new FileBrowserFragment(), super.getArguments(), true);
                } else {
                    UiUtils2.showToast(getActivity(), getString(R.string.This_computer_is_offline));
                }
            }
        }
    }

    @Override
    public void showAgents(List<Agent> agents) {
        // A null or empty list only switches to child 0 and leaves the adapter and table as they
        // were, so old rows stay in the adapter.
        if (null != agents && !agents.isEmpty()) {
            setListVisible(true);
            if (null != adapter) {
                // The adapter is cleared first so the new list replaces the old one rather than
                // extending it.
                adapter.clearAgents();

                adapter.addAgents(agents);
                if (tableView != null) {
                    tableView.reloadData();
                }
            }
        } else {
            setListVisible(false);
        }
    }

    @Override
    public void addAgents(List<Agent> agents) {
        if (null == agents) {
            return;
        }
        for (Agent agent : agents) {
            // Null agents are skipped; the list is shown again as soon as the adapter holds any
            // agent.
            if (adapter != null && agent != null) {
                adapter.addAgent(agent);
            }
        }
        if (tableView != null) {
            tableView.reloadData();
        }
        setListVisible(adapter.getAgentCount() > 0);
    }

    @Override
    public void updateAgents(List<Agent> agents) {
        // The table is redrawn from the adapter's current agents, so changes made to those Agent
        // objects show up in their rows.
        if (tableView != null) {
            tableView.reloadData();
        }
        setListVisible(adapter.getAgentCount() > 0);
    }

    @Override
    public void removeAgents(List<Agent> agents) {
        if (null == agents) {
            return;
        }
        for (Agent agent : agents) {
            if (adapter != null && agent != null) {
                // Matching uses Agent equality, and an agent the adapter does not hold is ignored.
                adapter.removeAgent(agent);
            }
        }
        if (tableView != null) {
            tableView.reloadData();
        }
        setListVisible(adapter.getAgentCount() > 0);
    }
}
