/*
 * Fragment that reports itself to a BackEventInterface host each time it attaches, so the host
 * holds the most recently attached instance and can call its onBackPressed.
 */
package sh.diqi.fadaojia.base;

import android.app.Activity;

public abstract class BackEventFragment extends BaseFragment {

    public interface BackEventInterface {
        public void setSelectedFragment(BackEventFragment backEventFragment);
    }

    public abstract boolean onBackPressed();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BackEventInterface) {
            ((BackEventInterface) activity).setSelectedFragment(this);
        }
    }
}
