package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.entity.OrgUnit;

import java.util.Collection;
import java.util.List;

/**
 * Organization unit and member lookups. Results and errors arrive only through the callback.
 * OrgUnitServiceImpl accepts a null unit: a member search then becomes recursive, while a unit
 * search sends an empty item id.
 */
public interface OrgUnitService extends AsyncCallbacks {

    /**
     * Retrieve all units in current organization.
     *
     * @param callback The listener to receive this operation complete.
     */
    public void retrieveRootUnits(final Callback<Collection<OrgUnit>> callback);

    /**
     * Get group members.
     *
     * @param unit      The unit.
     * @param startFrom The start row.
     * @param limit     The max count returned.
     * @param callback  The callback to receive members.
     */
    public void retrieveGroupMembers(final OrgUnit unit,
            final int startFrom, final int limit,
            final Callback<List<CheckableMember>> callback);

    /**
     * Search units by unit name.
     *
     * @param unit     The unit to search.
     * @param keyword  The keyword.
     * @param callback The callback to process the retrieved units.
     */
    public void searchGroupUnits(final OrgUnit unit, final String keyword,
            final Callback<List<OrgUnit>> callback);

    /**
     * Search members with full name.
     *
     * @param unit      The unit to search.
     * @param keyword   The keyword.
     * @param startFrom The start row.
     * @param limit     The max count returned.
     * @param callback  The listener.
     */
    public void searchGroupMembers(final OrgUnit unit, final String keyword, final int startFrom,
            final int limit, final Callback<List<CheckableMember>> callback);
}
