/*
 * Activity whose first screen is the comment page, which it supplies to BaseActivity as its
 * opening fragment.
 */
package sh.diqi.fadaojia.activity;

import sh.diqi.fadaojia.base.BaseActivity;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.fragment.comment.CommentFragment;

public class CommentActivity extends BaseActivity {

    @Override
    protected BaseFragment getFirstFragment() {
        return CommentFragment.newInstance();
    }
}
