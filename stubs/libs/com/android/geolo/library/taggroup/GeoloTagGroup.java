// Stand-in for GeoloTagGroup (com.android.geolo.library.taggroup): shows tags in wrapping rows; a tap (or
// setCheckedTags) checks one tag and tells the listeners.
package com.android.geolo.library.taggroup;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

public class GeoloTagGroup extends FlexboxLayout {
    public interface OnTagChangeListener {
        void onAppend(GeoloTagGroup tagGroup, String tag);

        void onDelete(GeoloTagGroup tagGroup, String tag);

        void onCheckedChanged(GeoloTagGroup tagGroup, String tag, boolean isChecked);
    }

    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    private OnTagChangeListener onTagChangeListener;
    private OnTagClickListener onTagClickListener;
    private int checked = -1;

    public GeoloTagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlexWrap(FlexWrap.WRAP);
    }

    public void setOnTagChangeListener(OnTagChangeListener listener) {
        onTagChangeListener = listener;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setTags(List<String> tags) {
        removeAllViews();
        checked = -1;
        int space = (int) (4 * getResources().getDisplayMetrics().density);
        for (String tag : tags) {
            TextView view = new TextView(getContext());
            view.setText(tag);
            view.setPadding(3 * space, space, 3 * space, space);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(space, space, space, space);
            view.setLayoutParams(params);
            view.setOnClickListener(v -> {
                if (onTagClickListener != null) onTagClickListener.onTagClick(tag);
                int index = indexOfChild(v);
                check(index, index != checked);
            });
            addView(view);
            paint(view, false);
        }
    }

    public void setCheckedTags(int index) {
        check(index, true);
    }

    private void check(int index, boolean isChecked) {
        if (checked >= 0) paint((TextView) getChildAt(checked), false);
        checked = isChecked ? index : -1;
        TextView view = (TextView) getChildAt(index);
        paint(view, isChecked);
        if (onTagChangeListener != null) onTagChangeListener.onCheckedChanged(this, view.getText().toString(), isChecked);
    }

    private void paint(TextView view, boolean isChecked) {
        view.setBackgroundColor(isChecked ? 0xFF1976D2 : 0xFFE0E0E0);
        view.setTextColor(isChecked ? Color.WHITE : 0xDE000000);
    }
}
