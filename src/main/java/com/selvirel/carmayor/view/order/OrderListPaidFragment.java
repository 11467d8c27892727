/*
 * Order-list page for paid orders. It gives type code 1 to the base list fragment and reads its
 * rows from the cache under "Data_OrderList_Paid". On a "Pro_Order_Paid" change, after the base
 * handler, it redraws the list and closes the loading indicator.
 */
package com.selvirel.carmayor.view.order;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.model.OrderModel;

import java.beans.PropertyChangeEvent;
import java.util.List;

/**
 * 已支付订单
 */
public class OrderListPaidFragment extends BaseOrderListFragment {

    public OrderListPaidFragment() {

    }

    @Override
    protected int getType() {

        return 1;
    }

    @Override
    protected List<OrderModel> getDataSource() {

        return (List<OrderModel>) App.getInstance().getDataCacheService()
                .get("Data_OrderList_Paid");
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {

        super.propertyChange(event);
        if ("Pro_Order_Paid".equals(event.getPropertyName())) {
            getAdapter().notifyDataSetChanged();
            closeLoading();
        }
    }

}
