/*
 * Hosts the post screens: a list of post types, a list of posts, or the detail of one post, chosen
 * by the integer target in the intent. handleIntent reads only the extras that the chosen target
 * uses, and getFirstFragment builds the matching fragment from them. onSaveInstanceState and
 * onRestoreInstanceState carry every field across recreation. The current post is held here and
 * exposed through OnPostListener, so fragments can read it and replace it.
 */
package sh.diqi.fadaojia.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import sh.diqi.fadaojia.base.BaseActivity;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.data.post.Post;
import sh.diqi.fadaojia.fragment.post.OnPostListener;
import sh.diqi.fadaojia.fragment.post.PostDetailFragment;
import sh.diqi.fadaojia.fragment.post.PostListFragment;
import sh.diqi.fadaojia.fragment.post.PostTypeListFragment;

public class PostActivity extends BaseActivity implements OnPostListener {
    public static final String TAG = "PostActivity";

    public static final String ARG_TARGET = "post_fragment";
    public static final String ARG_CATEGORY = "post_category";
    public static final String ARG_API = "post_api";
    public static final String ARG_VALUE = "post_value";
    public static final String ARG_TITLE = "post_title";
    public static final String ARG_TYPES = "post_types";
    public static final String ARG_CURRENT = "post_current";

    public static final String API_QUERY = "query";
    public static final String API_TYPE = "type";

    public static final int CATEGORY_NORMAL = 0;
    public static final int CATEGORY_MINE = 1;
    public static final int CATEGORY_COLLECT = 2;

    /**
     * Only TYPE_LIST, POST_LIST and POST_VIEW are read in handleIntent and mapped to a fragment in
     * getFirstFragment; any other target yields null.
     */
    public static final int TARGET_TYPE_LIST = 0;
    public static final int TARGET_POST_LIST = 1;
    public static final int TARGET_POST_SEND = 2;
    public static final int TARGET_POST_EDIT = 3;
    public static final int TARGET_POST_VIEW = 4;

    int mTarget;
    String mAPI;
    String mValue;
    String mTitle;
    ArrayList<String> mTypes;
    int mCategory;
    Post mCurrentPost;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        Bundle args = intent.getExtras();
        if (args != null) {
            // A missing ARG_TARGET reads as 0, which is TARGET_TYPE_LIST.
            mTarget = args.getInt(ARG_TARGET);
            if (mTarget == TARGET_TYPE_LIST) {
                mCategory = args.getInt(ARG_CATEGORY);
                mTypes = args.getStringArrayList(ARG_TYPES);
            } else if (mTarget == TARGET_POST_LIST) {
                mCategory = args.getInt(ARG_CATEGORY);
                mAPI = args.getString(ARG_API);
                mValue = args.getString(ARG_VALUE);
                mTitle = args.getString(ARG_TITLE);
            } else if (mTarget == TARGET_POST_VIEW) {
                mCategory = args.getInt(ARG_CATEGORY);
                mCurrentPost = (Post)args.getSerializable(ARG_CURRENT);
            }
        }
    }

    @Override
    protected BaseFragment getFirstFragment() {
        // For example, target 1 builds a PostListFragment from category, api, value and title,
        // while target 4 builds the detail fragment.
        return mTarget == TARGET_TYPE_LIST ? PostTypeListFragment.newInstance(mCategory, mTypes) :
                (mTarget == TARGET_POST_LIST ? PostListFragment.newInstance(mCategory, mAPI, mValue, mTitle) :
                        (mTarget == TARGET_POST_VIEW ? PostDetailFragment.newInstance() : null));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // All fields are saved whatever the target; fields the target does not use are saved as
        // null or 0.
        outState.putInt(ARG_TARGET, mTarget);
        outState.putInt(ARG_CATEGORY, mCategory);
        outState.putString(ARG_API, mAPI);
        outState.putString(ARG_VALUE, mValue);
        outState.putStringArrayList(ARG_TYPES, mTypes);
        outState.putString(ARG_TITLE, mTitle);
        outState.putSerializable(ARG_CURRENT, mCurrentPost);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Mirrors onSaveInstanceState key by key, so a key added to one must also be added to the
        // other.
        mTarget = savedInstanceState.getInt(ARG_TARGET);
        mCategory = savedInstanceState.getInt(ARG_CATEGORY);
        mAPI = savedInstanceState.getString(ARG_API);
        mValue = savedInstanceState.getString(ARG_VALUE);
        mTypes = savedInstanceState.getStringArrayList(ARG_TYPES);
        mTitle = savedInstanceState.getString(ARG_TITLE);
        mCurrentPost = (Post)savedInstanceState.getSerializable(ARG_CURRENT);
    }

    @Override
    public Post getCurrentPost() {
        return mCurrentPost;
    }

    @Override
    public void setCurrentPost(Post post) {
        mCurrentPost = post;
    }
}
