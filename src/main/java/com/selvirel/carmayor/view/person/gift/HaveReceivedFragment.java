/*
 * Supplies the received gift list (type 1) from the "Data_Gift_HaveReceived" cache entry. When a
 * "Pro_Gift_HaveReceived" event arrives (case ignored), it hides the loading indicator and redraws
 * the rows.
 */
package com.selvirel.carmayor.view.person.gift;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.model.GiftModel;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class HaveReceivedFragment extends BaseGiftListFragment {

    @Override
    protected List<GiftModel> getDataSource() {
        // Null until something is cached, which the adapter treats as zero rows.
        List<GiftModel> items = (List<GiftModel>) App.getInstance().getDataCacheService()
                .get("Data_Gift_HaveReceived");
        return items;
    }

    @Override
    protected int getType() {
        return 1;
    }

    @Override
    public void propertyChange(PropertyChangeEvent arg0) {
        super.propertyChange(arg0);
        if ("Pro_Gift_HaveReceived".equalsIgnoreCase(arg0
                .getPropertyName())) {
            closeLoading();
            getAdapter().notifyDataSetChanged();
        }
    }
}
