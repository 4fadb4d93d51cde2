/*
 * Binds ShopFragment's search button, list container, floating cart and empty view to its fields,
 * and wires click handlers on the search button, cart and reload views. inject runs the base
 * fragment's bindings first, and reset runs the base reset before clearing its own fields.
 */
package sh.diqi.fadaojia.fragment.market;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment$$ViewInjector;
import sh.diqi.fadaojia.widget.FloatCart;

public class ShopFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ShopFragment target, Object source) {
    // The base fragment's own views are bound first, so the inherited fields are set before this
    // class's fields.
    BaseFragment$$ViewInjector.inject(finder, target, source);

    View view;
    // The view is cast to its field type and then reused as the click target. The same local is
    // reassigned for each binding.
    view = finder.findRequiredView(source, R.id.nav_right_image_button, "field 'mSearchButton' and method 'onSearchButtonClicked'");
    target.mSearchButton = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(
          View clicked
        ) {
          target.onSearchButtonClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.list_container, "field 'mListContainer'");
    target.mListContainer = (PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.float_cart, "field 'mFloatCart' and method 'onCartButtonClicked'");
    target.mFloatCart = (FloatCart) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(
          View clicked
        ) {
          target.onCartButtonClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmptyView'");
    target.mEmptyView = view;
    // The reload view is only given a click handler and never stored, so reset has no field to
    // clear for it.
    view = finder.findRequiredView(source, R.id.reload, "method 'onReloadButtonClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(
          View clicked
        ) {
          target.onReloadButtonClicked();
        }
      });
  }

  public static void reset(ShopFragment target) {
    // The click listeners stay on the views. Only the field references are nulled here.
    BaseFragment$$ViewInjector.reset(target);
    target.mSearchButton = null;
    target.mListContainer = null;
    target.mFloatCart = null;
    target.mEmptyView = null;
  }
}
