/*
 * Shows a list of type names passed in through the fragment arguments, and opens a post list for
 * the tapped one. newInstance packs the category number and the type names into a Bundle, and
 * onCreate reads them back into mCategory and mTypes. initView binds mTypes to the list through
 * EasyAdapter, with TypeViewHolder drawing each row. A tap pushes a PostListFragment built from
 * mCategory, PostActivity.API_TYPE and the tapped name.
 */
package sh.diqi.fadaojia.fragment.post;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.PostActivity;
import sh.diqi.fadaojia.base.BaseFragment;

import uk.co.ribot.easyadapter.EasyAdapter;
import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

/**
 * The post types; a tap opens the posts of that type.
 */
public class PostTypeListFragment extends BaseFragment {
    private static final String ARG_CATEGORY = "post_category";
    private static final String ARG_TYPES = "post_types";

    private int mCategory;
    /**
     * Starts as an empty list, so the adapter has data even when no types were passed.
     */
    private ArrayList<String> mTypes = new ArrayList<>();

    public static PostTypeListFragment newInstance(int category, ArrayList<String> types) {
        PostTypeListFragment fragment = new PostTypeListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, category);
        args.putStringArrayList(ARG_TYPES, types);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCategory = getArguments().getInt(ARG_CATEGORY);
            // A missing list keeps the empty default, so the screen shows no rows instead of
            // failing on null.
            if (getArguments().getStringArrayList(ARG_TYPES) != null) {
                mTypes = getArguments().getStringArrayList(ARG_TYPES);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_post_type_list;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // The navigation title is fixed here and does not depend on the category.
        mNavTitle.setText("分类");
        ListView listView = (ListView) view.findViewById(R.id.list);
        // The adapter is built from mTypes as it stands at this point, so the arguments must
        // already have been read into it.
        listView.setAdapter(new EasyAdapter<>(getActivity(), TypeViewHolder.class, mTypes));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The tapped name is read from the adapter by row position.
                String type = (String) parent.getAdapter().getItem(position);
                // The type name fills both string arguments of PostListFragment.newInstance, and
                // the category read in onCreate goes with it.
                pushFragment(PostListFragment.newInstance(mCategory, PostActivity.API_TYPE, type, type));
            }
        });
    }

    /**
     * EasyAdapter builds one row per type from the item_list_post_type layout, finds mName through
     * its ViewId annotation and sets the type name into it in onSetValues.
     */
    @LayoutId(R.layout.item_list_post_type)
    public static class TypeViewHolder extends ItemViewHolder<String> {
        @ViewId(R.id.name)
        TextView mName;

        public TypeViewHolder(View view) {
            super(view);
        }

        public TypeViewHolder(View view, String item) {
            super(view, item);
        }

        @Override
        public void onSetValues(String type, PositionInfo positionInfo) {
            mName.setText(type);
        }
    }
}
