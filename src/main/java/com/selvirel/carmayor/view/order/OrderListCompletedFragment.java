/*
 * Order-list page for completed orders. It gives type code 4 to the base list fragment and reads
 * its rows cached under "Data_OrderList_Completed". When a "Pro_Order_Completed" change arrives,
 * after the base handler runs, it redraws the list and closes the loading indicator.
 */
package com.selvirel.carmayor.view.order;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.model.OrderModel;

import java.beans.PropertyChangeEvent;
import java.util.List;

/**
 * 已完成订单列表
 */
public class OrderListCompletedFragment extends BaseOrderListFragment {

    public OrderListCompletedFragment() {

    }

    @Override
    protected int getType() {

        return 4;
    }

    @Override
    protected List<OrderModel> getDataSource() {

        return (List<OrderModel>) App.getInstance().getDataCacheService()
                .get("Data_OrderList_Completed");
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {

        super.propertyChange(event);
        if ("Pro_Order_Completed".equals(event.getPropertyName())) {
            getAdapter().notifyDataSetChanged();
            closeLoading();
        }
    }

}
