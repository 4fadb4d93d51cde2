/*
 * Binds the views of a SearchFragment's layout to its fields and wires its two click handlers, and
 * reset drops those references again. inject binds the base fragment's views first, then looks up
 * each id in source; reset mirrors that order, base first, then nulls each field.
 */
package sh.diqi.fadaojia.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment$$ViewInjector;
import sh.diqi.fadaojia.widget.FloatCart;
import sh.diqi.fadaojia.widget.HistoryEditText;

public class SearchFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final sh.diqi.fadaojia.fragment.SearchFragment target, Object source) {
    BaseFragment$$ViewInjector.inject(finder, target, source);

    View view;
    // findRequiredView fails with the quoted description when the id is absent from source, so a
    // layout missing any of these ids stops binding at that point.
    view = finder.findRequiredView(source, R.id.editText, "field 'mEditText'");
    target.mEditText = (HistoryEditText) view;
    view = finder.findRequiredView(source, R.id.result_container, "field 'mResultContainer'");
    target.mResultContainer = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.list, "field 'mListView'");
    target.mListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.list_history, "field 'mHistoryListView'");
    target.mHistoryListView = (ListView) view;
    // The floating cart is both stored in a field and clickable, while the search button below
    // only gets a listener and is kept in no field.
    view = finder.findRequiredView(source, R.id.float_cart, "field 'mFloatCart' and method 'onFloatCartClicked'");
    target.mFloatCart = (FloatCart) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(View p0) {
          target.onFloatCartClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.search, "method 'onSearchButtonClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(View p0) {
          target.onSearchButtonClicked();
        }
      });
  }

  public static void reset(sh.diqi.fadaojia.fragment.SearchFragment target) {
    BaseFragment$$ViewInjector.reset(target);

    target.mEditText = null;
    target.mResultContainer = null;
    target.mListView = null;
    target.mHistoryListView = null;
    target.mFloatCart = null;
  }
}
