/*
 * Order-list page for all orders. It gives type code 3 to the base list fragment and reads its
 * rows from the data cache under "Data_OrderList_All". On a "Pro_Order_All" change, after the base
 * handler, it redraws the list and closes the loading indicator.
 */
package com.selvirel.carmayor.view.order;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.model.OrderModel;

import java.beans.PropertyChangeEvent;
import java.util.List;

/**
 * 所有订单
 */
public class OrderListAllFragment extends BaseOrderListFragment {

    public OrderListAllFragment() {

    }

    @Override
    protected int getType() {

        return 3;
    }

    @Override
    protected List<OrderModel> getDataSource() {

        return (List<OrderModel>) App.getInstance().getDataCacheService()
                .get("Data_OrderList_All");
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {

        super.propertyChange(event);
        if ("Pro_Order_All".equals(event.getPropertyName())) {
            getAdapter().notifyDataSetChanged();
            closeLoading();
        }
    }
}
