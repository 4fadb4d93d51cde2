/*
 * Binds OrderFragment's list view, its three cart-bar total labels and its submit button from a
 * view source, after the base fragment's own bindings have run. inject wires a click on the submit
 * view to target.onSubmitClicked. reset clears the same four fields after the base fields, but it
 * leaves the click listener on the submit view in place.
 */
package sh.diqi.fadaojia.fragment.order;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment$$ViewInjector;

/**
 * Code manipulating {@link OrderFragment} Views.
 */
public class OrderFragment$$ViewInjector {
    public static void inject(final ButterKnife.Finder finder, final OrderFragment target, Object source) {
        BaseFragment$$ViewInjector.inject(finder, target, source);
        // findRequiredView fails at once, with the quoted field name in its message, if the layout
        // lacks the id. A missing view is caught at binding time instead of as a null later.
        target.mListView = (ListView) finder.findRequiredView(source, R.id.list, "field 'mListView'");
        target.cartShopTotalPrice = (TextView) finder.findRequiredView(source, R.id.cart_bar_total_price,
                "field 'cartShopTotalPrice'");
        target.cartShopTotalQuantity = (TextView) finder.findRequiredView(source, R.id.cart_bar_total_quantity,
                "field 'cartShopTotalQuantity'");
        target.cartShopTotalExpress = (TextView) finder.findRequiredView(source, R.id.cart_bar_total_express,
                "field 'cartShopTotalExpress'");
        View view;
        // The submit view is kept only in a local. It is reached again only through the listener
        // set on it.
        view = finder.findRequiredView(source, R.id.submit, "method 'onSubmitClicked'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        target.onSubmitClicked();
                    }
                });
    }

    public static void reset(OrderFragment target) {
        // The base fields are cleared first, in the same order that inject bound them.
        BaseFragment$$ViewInjector.reset(target);
        target.mListView = null;
        target.cartShopTotalPrice = null;
        target.cartShopTotalQuantity = null;
        target.cartShopTotalExpress = null;
    }
}
