/*
 * Provides a helper that filters a binder member list in place.
 */
package com.belrazo.binder.model.util;

import com.belrazo.binder.model.entity.BinderMember;

import java.util.Iterator;
import java.util.List;

public class BinderMemberUtils {

    // Removes the members whose type is 100 from the given list
    public static List<BinderMember> removeHiddenMembers(List<BinderMember> binderMembers) {
        // Removes through the iterator, so the caller's own list shrinks and is the one returned;
        // that list must support removal.
        Iterator<BinderMember> iter = binderMembers.iterator();
        while(iter.hasNext()) {
            BinderMember bm = iter.next();
            if(bm.getType() == 100) {
                iter.remove();
            }
        }
        return binderMembers;
    }
}
