/*
 * Focus arriving on the field calls beginEdit, and the cancel button calls endEdit. The mEditing
 * flag guards both, so each runs once per editing session, and it also decides whether text
 * changes are reported. Animators supplied from outside are played together on every begin or end.
 */
package sh.diqi.fadaojia.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

import sh.diqi.fadaojia.R;

/**
 * Search field with a cancel button. Touching the field begins editing: the "in" animators run
 * and the listener hears of it. Cancel clears the field, runs the "out" animators and ends
 * editing. While editing, every text change is reported.
 */
public class SearchBar extends LinearLayout {
    private final EditText mEditText;
    private final TextView mCancelButton;
    private final List<Animator> mInAnimators = new ArrayList<>();
    private final List<Animator> mOutAnimators = new ArrayList<>();
    private SearchBarListener mListener;
    /**
     * True from beginEdit until endEdit, and text changes are reported only while it is true.
     */
    private boolean mEditing;

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The bar takes the screen's first focus itself, so the field gains focus only when
        // touched.
        setFocusable(true);
        setFocusableInTouchMode(true);
        // A background set in the layout XML is kept, and the default colour is used otherwise.
        if (getBackground() == null) {
            setBackgroundResource(R.color.widget_search_bar_bg);
        }
        // Inflating with attach true adds the layout's views to this bar, so the lookups below
        // find them.
        LayoutInflater.from(context).inflate(R.layout.widget_search_bar, this, true);
        mEditText = (EditText) findViewById(R.id.widget_search_edit);
        mCancelButton = (TextView) findViewById(R.id.widget_search_cancel);

        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus begins an edit. Losing focus does not end one, so editing
                // ends only through the cancel button.
                if (hasFocus) {
                    beginEdit();
                }
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes made while not editing, such as text set before the field is touched,
                // are not reported.
                if (mEditing && mListener != null) {
                    mListener.onSearchBarTextChanged(s.toString());
                }
            }
        });
        mCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                endEdit();
            }
        });
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
    }

    /**
     * Added animators are kept and replayed on every begin, and the same instances are reused each
     * time.
     */
    public void addInAnimator(ValueAnimator animator) {
        mInAnimators.add(animator);
    }

    public void addOutAnimator(ValueAnimator animator) {
        mOutAnimators.add(animator);
    }

    public void setListener(SearchBarListener listener) {
        mListener = listener;
    }

    private void beginEdit() {
        // Further focus gains while already editing change nothing.
        if (mEditing) {
            return;
        }
        mEditing = true;
        mCancelButton.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(mInAnimators);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mListener != null) {
                    mListener.onInAnimationEnd();
                }
            }
        });
        set.start();
        // This call happens at once, while onInAnimationEnd comes only after the animators finish,
        // so the listener hears of the begin first.
        if (mListener != null) {
            mListener.onSearchBarBeginEdit();
        }
    }

    private void endEdit() {
        if (!mEditing) {
            return;
        }
        // Editing ends before the field is cleared, so clearing it is not reported as a search.
        mEditing = false;
        mEditText.setText("");
        mCancelButton.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the field's window token.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        // Focus moves back to the focusable bar and leaves the field, so the next touch on the
        // field gains focus again and begins a new edit.
        requestFocus();
        AnimatorSet set = new AnimatorSet();
        set.playTogether(mOutAnimators);
        set.start();
        if (mListener != null) {
            // The listener is told only after the field is cleared, the keyboard is hidden and the
            // out animators have started.
            mListener.onSearchBarEndEdit();
        }
    }

    public interface SearchBarListener {
        void onSearchBarBeginEdit();

        void onSearchBarEndEdit();

        void onSearchBarTextChanged(String text);

        void onInAnimationEnd();
    }
}
