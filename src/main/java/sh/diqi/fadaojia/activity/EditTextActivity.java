/*
 * Single-field text editor that is opened for a result. The caller passes a tag, optional tips, a
 * hint, initial content, a length limit and an input type as extras, and onCreate applies them to
 * the views. The commit button returns the tag with the edited text as RESULT_OK. The tag is
 * handed back unchanged so the caller can tell which value was edited. Up navigation either pops a
 * fragment or finishes the activity.
 */
package sh.diqi.fadaojia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.app.DLActivity;

public class EditTextActivity extends DLActivity {

    /**
     * These are the extra keys, and the same ARG_TAG and ARG_CONTENT keys carry the result back.
     */
    public static final String ARG_TAG = "tag";
    public static final String ARG_TIPS = "tips";
    public static final String ARG_HINT = "hint";
    public static final String ARG_CONTENT = "content";
    public static final String ARG_CAPACITY = "capacity";
    public static final String ARG_INPUT_TYPE = "input_type";

    String mTag;
    String mTips;
    String mHint;
    String mContent;
    int mCapacity;
    int mInputType;

    @InjectView(R.id.tips)
    TextView mTipsTextView;
    @InjectView(R.id.edit_text)
    EditText mEditText;
    @InjectView(R.id.commit)
    TextView mCommitButton;

    @OnClick(R.id.commit)
    void onCommitClicked() {
        Intent intent = new Intent();
        intent.putExtra(ARG_TAG, mTag);
        intent.putExtra(ARG_CONTENT, mEditText.getEditableText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            mTag = getIntent().getStringExtra(ARG_TAG);
            mTips = getIntent().getStringExtra(ARG_TIPS);
            mHint = getIntent().getStringExtra(ARG_HINT);
            mContent = getIntent().getStringExtra(ARG_CONTENT);
            // A missing capacity reads as 0, which skips the length filter below, and a missing
            // input type falls back to plain text.
            mCapacity = getIntent().getIntExtra(ARG_CAPACITY, 0);
            mInputType = getIntent().getIntExtra(ARG_INPUT_TYPE, InputType.TYPE_CLASS_TEXT);
        }


        setContentView(R.layout.activity_edit_text);
        ButterKnife.inject(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (TextUtils.isEmpty(mTips)) {
            mTipsTextView.setVisibility(View.GONE);
        } else {
            mTipsTextView.setVisibility(View.VISIBLE);
            mTipsTextView.setText(mTips);
        }

        if (!TextUtils.isEmpty(mHint)) {
            mEditText.setHint(mHint);
        }

        mEditText.setText(mContent);
        mEditText.setInputType(mInputType);

        // Only a positive capacity limits the length: a capacity of 20 lets at most 20 characters
        // be typed.
        if (mCapacity > 0) {
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mCapacity)});
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // With more than one fragment stacked, Up pops one; otherwise the super call reaches
        // getSupportParentActivityIntent below.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
            return true;
        }
        return super.onSupportNavigateUp();
    }

    @Override
    public Intent getSupportParentActivityIntent() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            return super.getSupportParentActivityIntent();
        }
        // With one or no fragment stacked there is no parent screen to build, so Up simply closes
        // this activity.
        finish();
        return null;
    }
}
