/*
 * Backs a one-section table of agents. createCell turns the agent at a row into an AccessoryCell
 * model, and getCellView copies that model onto a reusable TableCellView. The agent list is
 * changed through the add, remove and clear methods, and the fragment reloads its table after each
 * change so the rows are rebuilt.
 */
package com.belrazo.binder.ui.agent;

import android.content.Context;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.ui.widget.uitableview.adapter.TableCellSource;
import com.belrazo.binder.ui.widget.uitableview.item.AccessoryCell;
import com.belrazo.binder.ui.widget.uitableview.item.AccessoryType;
import com.belrazo.binder.ui.widget.uitableview.item.BlankCell;
import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.TableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.TableHeaderCell;

import java.util.ArrayList;
import java.util.List;

public class AgentListAdapter extends TableCellSource<TableCellView> {
    /**
     * Created in the constructor and never reassigned, so the null checks below always pass.
     */
    private List<Agent> agents = null;

    public AgentListAdapter() {
        agents = new ArrayList<Agent>();
    }

    public void addAgent(Agent agent) {
        if (null != agents) {
            agents.add(agent);
        }
    }

    /**
     * Null or empty input leaves the list unchanged; duplicates are not filtered.
     */
    public void addAgents(List<Agent> objects) {
        if (null != objects && !objects.isEmpty()) {
            agents.addAll(objects);
        }
    }

    /**
     * Removes only the first element equal to the given agent, by Agent's equals.
     */
    public void removeAgent(Agent agent) {
        if (null != agents) {
            agents.remove(agent);
        }
    }

    public void clearAgents() {
        if (null != agents) {
            agents.clear();
        }
    }

    public int getAgentCount() {
        return agents != null ? agents.size() : 0;
    }

    @Override
    public BlankCell createSectionCell(Context context, IndexPath indexPath) {
        return new BlankCell();
    }

    @Override
    public AccessoryCell createCell(Context context, IndexPath indexPath) {
        // Rows outside the agent list get a blank AccessoryCell with no title or image.
        int row = indexPath.getRow();
        AccessoryCell cell = new AccessoryCell();

        if (row >= 0 && row < agents.size()) {
            Agent agent = agents.get(row);
            // Desktop agents use the Windows image and web agents the Mac image, and both switch
            // to the same locked image when a passcode is set; any other agent always shows the
            // cloud image.
            if (AgentTypes.isDesktopAgent(agent)) {
                cell.setImageRes(agent.hasPasscode() ? R.drawable.selector_computer_win_locked
                        : R.drawable.selector_computer_win);
            } else if (AgentTypes.isWebAgent(agent)) {
                cell.setImageRes(agent.hasPasscode() ? R.drawable.selector_computer_win_locked
                        : R.drawable.selector_computer_mac);
            } else {
                cell.setImageRes(R.drawable.selector_computer_cloud);
            }
            // Offline agents are shown disabled and without a disclosure arrow, matching the
            // fragment, which only shows a toast for them.
            cell.setEnabled(agent.isOnline());
            cell.setTitle(agent.getName());

            cell.setAccessory(agent.isOnline() ? AccessoryType.DISCLOSURE : AccessoryType.NONE);

        }
        return cell;
    }

    @Override
    public TableHeaderCell getHeaderView(Context context, IndexPath indexPath, BlankCell cellItem, TableHeaderCell convertView) {
        TableHeaderCell cell = null;
        if (null == convertView) {
            cell = new TableHeaderCell(context, indexPath);
        } else {
            cell = convertView;
        }
        return cell;
    }

    @Override
    public TableCellView getCellView(Context context, IndexPath indexPath, AccessoryCell cellItem, TableCellView convertView) {

        // A recycled view is reused as it is; title, image, enabled state and accessory are all
        // overwritten from the cell model, so none of those values carry over from its previous
        // row.
        TableCellView contentView = null;
        if (null == convertView) {
            contentView = new TableCellView(context, indexPath);
        } else {
            contentView = convertView;
        }

        contentView.setTitle(cellItem.getTitle());
        contentView.setImage(cellItem.getImageRes());
        contentView.setEnabled(cellItem.isEnabled());
        contentView.setAccessory(cellItem.getAccessory());
        return contentView;
    }

    @Override
    public int getSectionCount() {
        return 1;
    }

    @Override
    public int getRowCount(int section) {
        return agents.size();
    }

    @Override
    public int getIndexRowCount(IndexPath path) {
        return super.getIndexRowCount(path);
    }

    /**
     * Out-of-range positions, including -1, return null rather than throwing.
     */
    public Agent getAgentAt(int position) {
        return position > -1 && position < agents.size() ? agents.get(position) : null;
    }
}
