/*
 * Base fragment that inflates the layout from getLayoutId, hands the new view to initView, and
 * calls releaseView after the view is destroyed; push and pop requests go to the hosting
 * AppActivity's fragment stack.
 */
package sh.diqi.fadaojia.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AppFragment extends Fragment {

    public AppActivity getHoldingActivity() {
        // The cast throws ClassCastException if the host is not an AppActivity, and a detached
        // fragment gets null here.
        return (AppActivity) getActivity();
    }

    public void pushFragment(AppFragment fragment) {
        if (fragment == null) {
            return;
        }
        getHoldingActivity().pushFragment(fragment);
    }

    public void popFragment() {
        getHoldingActivity().popFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view, savedInstanceState);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseView();
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view, Bundle savedInstanceState);

    public abstract void releaseView();
}
