/*
 * The near-member page for maintenance, page 3 of the member pager, shown while the saved code is
 * 2. It reads the "NearFriList_Mantance" cache entry and, on the "Pro_Near_Member_Mantance" event,
 * redraws the shared adapter and hides the progress view.
 */
package com.selvirel.carmayor.view.home.near;

import android.view.View;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.service.DataCacheService;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class NearMaintenanceFragment extends BaseNeaRequirementFragment {

    @Override
    protected List getDataList() {
        DataCacheService dataCacheService = App.getInstance().getService("DataCache_Service", DataCacheService.class);

        return (List) dataCacheService.get("NearFriList_Mantance");
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Calling the base first keeps failure and member-info handling on this page.
        super.propertyChange(event);

        if ("Pro_Near_Member_Mantance".equalsIgnoreCase(event.getPropertyName())) {
            getAdapter().notifyDataSetChanged();
            mProgressContainer.setVisibility(View.GONE);
        }
    }
}
