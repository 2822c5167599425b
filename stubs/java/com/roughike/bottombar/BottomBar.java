// Stand-in for the BottomBar tab bar library (not served here): a row of text tabs, one per
// <item> of a menu resource; the selected tab is blue, the others grey.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

public class BottomBar extends LinearLayout {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private OnTabSelectListener listener;
    private int selectedId = View.NO_ID;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomBar);
        int menuRes = a.getResourceId(R.styleable.BottomBar_bb_tabXmlResource, 0);
        a.recycle();
        if (menuRes != 0) {
            setItems(menuRes);
        }
    }

    /**
     * Replaces the tabs with the menu's items; the first one becomes selected.
     */
    public void setItems(int menuRes) {
        removeAllViews();
        XmlResourceParser parser = getResources().getXml(menuRes);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    int titleRes = parser.getAttributeResourceValue(ANDROID_NS, "title", 0);
                    addTab(parser.getAttributeResourceValue(ANDROID_NS, "id", 0),
                            titleRes != 0 ? getResources().getString(titleRes) : parser.getAttributeValue(ANDROID_NS, "title"));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("bad tab menu " + menuRes, e);
        } finally {
            parser.close();
        }
        selectedId = getChildCount() > 0 ? getChildAt(0).getId() : View.NO_ID;
        paint();
    }

    /**
     * Each tab is a plain TextView that shows only the item's title, with a fixed blue for the
     * selected tab and grey for the others; the menu's icons and any colour attributes are not
     * read, unlike the library, whose tabs show each item's icon.
     */
    private void addTab(final int id, String title) {
        TextView tab = new TextView(getContext());
        tab.setId(id);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(0, 24, 0, 24);
        tab.setOnClickListener(v -> select(id));
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    /**
     * Selects the tab and tells the listener.
     */
    public void setDefaultTab(int id) {
        if (findViewById(id) != null) {
            select(id);
        }
    }

    /**
     * Tells the new listener about the tab selected now.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        if (listener != null && selectedId != View.NO_ID) {
            listener.onTabSelected(selectedId);
        }
    }

    private void select(int id) {
        selectedId = id;
        paint();
        if (listener != null) {
            listener.onTabSelected(id);
        }
    }

    private void paint() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTextColor(tab.getId() == selectedId ? Color.parseColor("#00B4FB") : Color.GRAY);
        }
    }
}
