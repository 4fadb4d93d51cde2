/*
 * Extends ScrollView to report each scroll change as a pair of offsets to registered listeners.
 * Listeners are notified in registration order, right after the superclass handles the change.
 */
package sh.diqi.fadaojia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;

public class ObservableScrollView extends ScrollView {
    private ArrayList<ObservableScrollViewListener> listeners = new ArrayList<ObservableScrollViewListener>();

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (ObservableScrollViewListener listener : listeners) {
            // Listeners get deltas, not positions: moving from top 100 to 130 sends dy 30, and
            // scrolling back gives a negative dy.
            listener.onScrollChanged(l - oldl, t - oldt);
        }
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
    }

    public void addListener(ObservableScrollViewListener listener) {
        // A repeated listener is ignored, so each is notified once per change; nothing here
        // removes one.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public interface ObservableScrollViewListener {
        void onScrollChanged(int dx, int dy);
    }
}
