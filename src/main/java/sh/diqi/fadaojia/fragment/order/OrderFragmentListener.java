package sh.diqi.fadaojia.fragment.order;

import sh.diqi.fadaojia.data.order.Order;

/**
 * Host activity contract that gives OrderFragment access to the current order.
 */
public interface OrderFragmentListener {
    Order getOrder();
    void setOrder(Order orderInfo);
}
