// Stand-in for Android-PickerView 1.x's OptionsPopupWindow (com.bigkoo.pickerview, not served): a popup list of options with a confirm button.
package com.bigkoo.pickerview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One column of options. The chosen row is reported by index when the confirm button is pressed;
 * a tap outside closes the popup without a choice. There is no second or third column, so those
 * indexes are reported as 0.
 */
public class OptionsPopupWindow extends PopupWindow {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Activity mActivity;
    private final ListView mList;
    private int mSelected;
    private OnOptionsSelectListener mListener;

    public OptionsPopupWindow(Activity activity) {
        super(activity);
        mActivity = activity;

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        Button confirm = new Button(activity);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check() marks row 0 by default once options are set, so a choice is reported
                // whenever the list has rows; with no adapter or no rows the button only closes
                // the popup.
                int chosen = mList.getCheckedItemPosition();
                dismiss();
                if (mListener != null && chosen != ListView.INVALID_POSITION) {
                    mListener.onOptionsSelect(chosen, 0, 0);
                }
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.END;
        content.addView(confirm, buttonParams);

        mList = new ListView(activity);
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        content.addView(mList, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setPicker(ArrayList<String> options) {
        mList.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_single_choice, options) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(Color.BLACK); // readable on the white popup whatever the theme
                return view;
            }
        });
        check();
    }

    public void setSelectOptions(int option1, int option2) {
        // option2 is ignored because the stub has one column, where the real picker would also
        // preselect a second wheel.
        mSelected = option1;
        check();
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        mListener = listener;
    }

    private void check() {
        if (mList.getAdapter() != null && mSelected >= 0 && mSelected < mList.getAdapter().getCount()) {
            mList.setItemChecked(mSelected, true);
            mList.setSelection(mSelected);
        }
    }
}
