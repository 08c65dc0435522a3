/*
 * Display contract for the agent list: showAgents replaces the whole list and receives null when
 * loading fails, while the others apply incremental changes.
 */
package com.belrazo.binder.ui.agent;

import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

public interface AgentListView extends BaseView {
    void showAgentLink(String link);
    void showAgents(List<Agent> agents);
    void addAgents(List<Agent> agents);
    void updateAgents(List<Agent> agents);
    void removeAgents(List<Agent> agents);
}
