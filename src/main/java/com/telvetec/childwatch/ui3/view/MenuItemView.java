/*
 * A compound menu row that inflates a layout of one icon and two text views into itself, then
 * fills them from XML attributes when it is built. All three constructors lead into the
 * three-argument one, which runs init once. The public setters write straight to the inflated
 * children, so they work only after that inflation and can be called later to change the row.
 */
package com.telvetec.childwatch.ui3.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvetec.childwatch.R;

public class MenuItemView extends RelativeLayout {
    private String mMenuName;
    private String mMenuExt;
    private Drawable mMenuIcon;
    private Context context;

    private ImageView menuIcon;
    private TextView menuName;
    private TextView menuExt;

    public MenuItemView(Context context) {
        this(context, null);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stored before init, because init inflates through this field.
        this.context = context;
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Attaching to this view makes the inflated children its own, so the findViewById calls
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.menu_item, this, true);
        menuIcon = (ImageView) findViewById(R.id.menu_icon);
        menuName = (TextView) findViewById(R.id.menu_name);
        menuExt = (TextView) findViewById(R.id.menu_ext);
        // Load attributes: index 0 is the name, 1 the extra text, 2 the icon
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.MenuItemView, defStyle, 0);

        mMenuName = a.getString(0);
        mMenuExt = a.getString(1);

        if (a.hasValue(2)) {
            mMenuIcon = a.getDrawable(
                    2);
            mMenuIcon.setCallback(this);
        }
        a.recycle();

        setMenuIcon(mMenuIcon);
        setMenuName(mMenuName);
        // Extra text is written only when it is set and non-empty; otherwise the layout's own text
        // for that view stays.
        if (mMenuExt != null && !mMenuExt.equals("")) {
            setMenuExt(mMenuExt);
        }
    }

    public void setMenuIcon(Drawable drawable) {
        menuIcon.setImageDrawable(drawable);
    }

    public void setMenuName(String menuName) {
        this.menuName.setText(menuName);
    }

    public void setMenuExt(String menuExt) {
        this.menuExt.setText(menuExt);
    }
}
