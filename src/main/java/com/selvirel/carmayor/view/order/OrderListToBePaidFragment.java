/*
 * Order-list page for orders still to be paid. It gives type code 0 to the base list fragment and
 * reads its rows cached under "Data_OrderList_ToBePaid". When a "Pro_Order_ToBePaid" change
 * arrives, after the base handler runs, it redraws the list and closes the loading indicator.
 */
package com.selvirel.carmayor.view.order;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.model.OrderModel;

import java.beans.PropertyChangeEvent;
import java.util.List;

/**
 * 未支付订单列表
 */
public class OrderListToBePaidFragment extends BaseOrderListFragment {

    public OrderListToBePaidFragment() {

    }

    @Override
    protected int getType() {

        return 0;
    }

    @Override
    protected List<OrderModel> getDataSource() {

        return (List<OrderModel>) App.getInstance().getDataCacheService()
                .get("Data_OrderList_ToBePaid");
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {

        super.propertyChange(event);
        if ("Pro_Order_ToBePaid".equals(event.getPropertyName())) {
            getAdapter().notifyDataSetChanged();
            closeLoading();
        }
    }

}
