/*
 * Stores the history of each key as one JSON array string in a private preferences file.
 * getHistory parses that string, updateHistory and clearHistory rewrite it, and both call
 * refreshSuggestions so the drop-down follows every write. Nothing in this class calls
 * updateHistory, so an entry is saved only when a caller asks for it.
 */
package sh.diqi.fadaojia.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sh.diqi.fadaojia.R;

/**
 * Text field that remembers what was entered in it and offers those entries as suggestions.
 * Entries are kept in SharedPreferences under the view's historyKey attribute, or under its id
 * name when the attribute is absent, so fields that share a key share their history.
 */
public class HistoryEditText extends AutoCompleteTextView {
    private static final String PREFS = "widget_history";
    /**
     * When an eleventh entry is added, the oldest one is dropped.
     */
    private static final int MAX_ENTRIES = 10;

    private final String mKey;
    private final ArrayAdapter<String> mAdapter;

    public HistoryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.widget_HistoryEditText);
        String key = a.getString(R.styleable.widget_HistoryEditText_historyKey);
        a.recycle();
        if (key == null) {
            // Fields with neither the attribute nor an id all share the "default" key, and so
            // share their history.
            key = getId() == NO_ID ? "default" : getResources().getResourceEntryName(getId());
        }
        mKey = key;
        // A threshold of 1 starts suggesting after the first typed character.
        setThreshold(1);
        // A growable ArrayList is passed in, so clear and addAll in refreshSuggestions can change
        // the adapter's contents.
        mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
        setAdapter(mAdapter);
        refreshSuggestions();
    }

    /**
     * The remembered entries, oldest first.
     */
    public List<String> getHistory() {
        List<String> history = new ArrayList<>();
        try {
            // An absent key reads as an empty array.
            JSONArray array = new JSONArray(prefs().getString(mKey, "[]"));
            for (int i = 0; i < array.length(); i++) {
                history.add(array.getString(i));
            }
        } catch (JSONException e) {
            // A damaged entry reads as no history.
        }
        return history;
    }

    /**
     * Remembers the current text as the newest entry. Blank text is ignored; a repeated entry
     * moves to the end; only the newest MAX_ENTRIES are kept.
     */
    public void updateHistory() {
        String text = getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        List<String> history = getHistory();
        // Removing by value drops the earlier copy before the text is appended: [a, b, c] with
        // text a becomes [b, c, a].
        history.remove(text);
        history.add(text);
        // Entries are trimmed from the front, where the oldest ones are.
        while (history.size() > MAX_ENTRIES) {
            history.remove(0);
        }
        // apply updates the in-memory preferences at once, so the refresh that follows already
        // reads the new list.
        prefs().edit().putString(mKey, new JSONArray(history).toString()).apply();
        refreshSuggestions();
    }

    public void clearHistory() {
        prefs().edit().remove(mKey).apply();
        refreshSuggestions();
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Suggestions list the newest entry first.
     */
    private void refreshSuggestions() {
        List<String> history = getHistory();
        // getHistory returns a new list each time, so reversing it leaves the stored order alone.
        Collections.reverse(history);
        mAdapter.clear();
        mAdapter.addAll(history);
    }
}
