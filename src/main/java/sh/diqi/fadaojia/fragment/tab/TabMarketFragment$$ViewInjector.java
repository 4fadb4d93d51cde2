/*
 * Binds TabMarketFragment's views from a layout source, wires its click handlers, and later clears
 * those references. inject first lets the base fragment bind its own views. It then looks up each
 * id through the Finder and casts the result to the field's type. reset mirrors this by calling
 * the base reset and nulling the same ten fields. The two calls are meant to pair up: inject once
 * the view hierarchy exists, reset when it goes away.
 */
package sh.diqi.fadaojia.fragment.tab;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment$$ViewInjector;

public class TabMarketFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TabMarketFragment target, Object source) {
    // The base bindings are made before the subclass bindings, and reset keeps the same order.
    BaseFragment$$ViewInjector.inject(finder, target, source);

    View view;
    // findRequiredView fails when the id is missing from the source. The quoted text names the
    // field or method in that failure message.
    view = finder.findRequiredView(source, R.id.empty_hint, "field 'mEmptyHint'");
    target.mEmptyHint = view;
    view = finder.findRequiredView(source, R.id.category_list, "field 'mCategoryListView' and method 'onCategoryItemClicked'");
    target.mCategoryListView = (ListView) view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public final void onItemClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          // Only the row position reaches the fragment; the parent, the row view and the row id
          // are dropped.
          target.onCategoryItemClicked(position);
        }
      });
    view = finder.findRequiredView(source, R.id.item_container, "field 'mItemContainer'");
    target.mItemContainer = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.item_layout, "field 'mItemListLayout'");
    target.mItemListLayout = (PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.list_empty, "field 'mItemEmptyHint'");
    target.mItemEmptyHint = (TextView) view;
    view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
    target.mTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.nav_back_button, "field 'mBackButton'");
    target.mBackButton = (TextView) view;
    // This single view both fills mSearchButton and receives the click that opens search.
    view = finder.findRequiredView(source, R.id.nav_right_image_button, "field 'mSearchButton' and method 'onSearchButtonClicked'");
    target.mSearchButton = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(
          View v
        ) {
          target.onSearchButtonClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.target, "field 'mTarget'");
    target.mTarget = view;
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmptyView'");
    target.mEmptyView = view;
    // The reload view is looked up only to attach its click listener. No field holds it, so reset
    // has nothing to clear for it.
    finder.findRequiredView(source, R.id.reload, "method 'onReloadButtonClicked'")
        .setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(
          View v
        ) {
          target.onReloadButtonClicked();
        }
      });
  }

  public static void reset(TabMarketFragment target) {
    BaseFragment$$ViewInjector.reset(target);

    target.mEmptyHint = null;
    target.mCategoryListView = null;
    target.mItemContainer = null;
    target.mItemListLayout = null;
    target.mItemEmptyHint = null;
    target.mTitle = null;
    target.mBackButton = null;
    target.mSearchButton = null;
    target.mTarget = null;
    target.mEmptyView = null;
  }
}
