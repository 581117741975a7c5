/*
 * Builds a settings row as a LinearLayout that inflates its own child views and offers setters for
 * a title, an optional icon, a secondary content text, a summary line, an arrow and a selectable
 * switch image. The two-argument constructor inflates the layout, hides the content and summary
 * views, and then applies any XML attributes. After that, each public setter changes one child
 * view directly. Content and summary stay hidden until they get non-empty text, and the switch's
 * on/off state exists only as the selected flag of the switch image.
 */
package com.telvetec.childwatch.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvetec.childwatch.R;

public class SettingItemView extends LinearLayout {
    private TextView title;
    private TextView titleContent;
    private TextView summary;
    private ImageView titleIcon;
    private ImageView arrow;
    private ImageView switchbtn;
    private LinearLayout rightLayout;
    /**
     * Kept only for the setTextAppearance calls in the style setters.
     */
    private Context mContext;
    /**
     * Last switch drawable read from XML; it becomes the switch view's background, not its image.
     */
    private Drawable mDrawable;

    public SettingItemView(Context context) {
        // Passing null attrs makes initView skip all attribute parsing, so the row shows only the
        // layout's defaults.
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // inflate attaches the layout to this view and returns this, so view.findViewById and
        // findViewById below search the same tree; every setter dereferences these fields, so this
        // must run first.
        View view = inflate(context, R.layout.setting_item_layout, this);
        title = (TextView) view.findViewById(R.id.title);
        titleContent = (TextView) view.findViewById(R.id.title_content);
        // Hidden from the start, so a row with no content text takes no space until setContent or
        // setContentHint shows it.
        titleContent.setVisibility(View.GONE);
        summary = (TextView) view.findViewById(R.id.summary);
        summary.setVisibility(View.GONE);
        arrow = (ImageView) view.findViewById(R.id.arrow);
        switchbtn = (ImageView) view.findViewById(R.id.switch_btn);
        titleIcon = (ImageView) view.findViewById(R.id.title_icon);
        rightLayout = (LinearLayout) findViewById(R.id.right_layout);

        mContext = context;

        if (attrs != null) {
            TypedArray a = mContext.obtainStyledAttributes(attrs,
                    R.styleable.settingItemViewStylealbe);
            if (a != null) {
                CharSequence charSequence = null;
                // getIndexCount counts only attributes actually set in XML, so unset ones leave
                // the layout's defaults untouched.
                int cnt = a.getIndexCount();
                for (int i = 0; i < cnt; i++) {
                    int attr = a.getIndex(i);
                    // indices follow the order of the settingItemViewStylealbe attributes
                    switch (attr) {
                        case 0: // title text
                            // charSequence is reused by the content case below; each case
                            // overwrites it before use.
                            charSequence = a.getText(attr);
                            setTitle(charSequence);
                            break;
                        case 1: // title size
                            // default value 0
                            int titleSize = a.getDimensionPixelSize(attr, 0);
                            if (titleSize > 0) {
                                setTViewSize(title, titleSize);
                            }
                            break;
                        case 2: // title color
                            ColorStateList colors = a.getColorStateList(attr);
                            if (colors != null) {
                                title.setTextColor(colors);
                            }
                            break;
                        case 3: // summary text
                            setSummary(a.getText(attr));
                            break;
                        case 4: // summary size
                            int summarySize = a.getDimensionPixelSize(attr, 0);
                            if (summarySize > 0) {
                                setTViewSize(summary, summarySize);
                            }
                            break;
                        case 5: // summary color
                            ColorStateList summaryColors = a.getColorStateList(attr);
                            if (summaryColors != null) {
                                summary.setTextColor(summaryColors);
                            }
                            break;
                        case 6: // content text
                            charSequence = a.getText(attr);
                            setContent(charSequence);
                            break;
                        case 7: // content size
                            int contentSize = a.getDimensionPixelSize(attr, 0);
                            if (contentSize > 0) {
                                setTViewSize(titleContent, contentSize);
                            }
                            break;
                        case 8: // content color
                            ColorStateList contentColors = a.getColorStateList(attr);
                            if (contentColors != null) {
                                titleContent.setTextColor(contentColors);
                            }
                            break;
                        case 9: // title icon
                            Drawable drawable = a.getDrawable(attr);
                            if (drawable != null) {
                                titleIcon.setVisibility(View.VISIBLE);
                                titleIcon.setImageDrawable(drawable);
                            }
                            break;
                        case 10: // arrow icon
                            Drawable arrowIcon = a.getDrawable(attr);
                            // A null drawable here clears the arrow image rather than keeping the
                            // layout's default.
                            arrow.setImageDrawable(arrowIcon);
                            break;
                        case 11: // switch drawable
                            mDrawable = a.getDrawable(attr);
                            // The switch is shown only when a drawable is given; a null value
                            // hides it and clears its background.
                            if (mDrawable == null) {
                                switchbtn.setVisibility(GONE);
                            } else {
                                switchbtn.setVisibility(VISIBLE);
                            }

                            // As a background, the drawable receives the view's state, so a
                            // state-list drawable follows setSwitchSelected.
                            switchbtn.setBackgroundDrawable(mDrawable);
                            break;
                        default:
                            break;
                    }
                }
                // Recycled once after the loop; the TypedArray must not be read after this.
                a.recycle();
            }
        }
    }

    /**
     * Sets the size straight on the paint in raw pixels, with no unit conversion. A relayout is
     * requested only when the TextView already has a layout; before the first layout, the next
     * measure uses the new size anyway.
     */
    private void setTViewSize(TextView tView, float textSize) {
        TextPaint tp = tView.getPaint();
        if (textSize != tp.getTextSize()) {
            tp.setTextSize(textSize);
            if (tView.getLayout() != null) {
                tView.requestLayout();
                tView.invalidate();
            }
        }
    }

    /**
     * This selected flag is the only switch state. Nothing in this class toggles it on click, so
     * callers must flip it themselves.
     */
    public void setSwitchSelected(boolean isSelected) {
        switchbtn.setSelected(isSelected);
    }

    /**
     * Returns the shown text, not the hint, so it is empty when only a hint is set.
     */
    public String getContent() {
        return titleContent.getText().toString();
    }

    public boolean getCurSwitchStatus() {
        return switchbtn.isSelected();
    }

    public LinearLayout getRightLayout() {
        return rightLayout;
    }

    public void setArrorImage(int resId) {
        arrow.setImageResource(resId);
    }

    public void setArrowVisable(int value) {
        arrow.setVisibility(value);
    }

    public void setContent(int stringId) {
        // Unlike the CharSequence overload, this always shows the view, even if the resource text
        // is empty.
        setContentVisiable(View.VISIBLE);
        titleContent.setText(stringId);
    }

    public void setContent(CharSequence content) {
        titleContent.setText(content);
        // Null or empty text hides the view, so clearing the content also collapses its space.
        if (TextUtils.isEmpty(content)) {
            setContentVisiable(View.GONE);
        } else {
            setContentVisiable(View.VISIBLE);
        }
    }

    public void setContentColor(int color) {
        titleContent.setTextColor(color);
    }

    public void setContentHint(int stringId) {
        setContentVisiable(View.VISIBLE);
        titleContent.setHint(stringId);
    }

    public void setContentHint(CharSequence hint) {
        // Mirrors setContent: an empty hint hides the view even if it still holds text.
        titleContent.setHint(hint);
        if (TextUtils.isEmpty(hint)) {
            setContentVisiable(View.GONE);
        } else {
            setContentVisiable(View.VISIBLE);
        }
    }

    public void setContentInputType(int type) {
        titleContent.setInputType(type);
    }

    /**
     * TextView.setTextSize(float) treats the value as sp, unlike the pixel sizes applied from XML
     * through setTViewSize.
     */
    public void setContentSize(float size) {
        titleContent.setTextSize(size);
    }

    public void setContentStyle(int resId) {
        titleContent.setTextAppearance(mContext, resId);
    }

    public void setContentViewGravity(int gravity) {
        titleContent.setGravity(gravity);
    }

    public void setContentVisiable(int value) {
        // Calls setVisibility only when the value differs from the current one.
        if (value != titleContent.getVisibility())
            titleContent.setVisibility(value);
    }

    public void setItemBackgorund(int drawableId) {
        setBackgroundResource(drawableId);
    }

    public void setItemOnClicListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setRightLayoutView(View view) {
        // removeAllViewsInLayout does not request a layout by itself; addView then does, so
        // exactly the new view remains and the layout refreshes.
        rightLayout.removeAllViewsInLayout();
        rightLayout.addView(view);
    }

    public void setSummary(int stringId) {
        // Ids of zero or less only hide the summary; any text set earlier stays in the view.
        if (stringId <= 0) {
            setSummaryVisiable(View.GONE);
        } else {
            summary.setText(stringId);
            setSummaryVisiable(View.VISIBLE);
        }
    }

    public void setSummary(CharSequence value) {
        summary.setText(value);
        // Null or empty text hides the summary row, so it takes no space.
        if (TextUtils.isEmpty(value)) {
            setSummaryVisiable(View.GONE);
        } else {
            setSummaryVisiable(View.VISIBLE);
        }
    }

    public void setSummaryColor(int color) {
        summary.setTextColor(color);
    }

    /**
     * Size is in sp, for the same reason as setContentSize.
     */
    public void setSummarySize(int size) {
        summary.setTextSize(size);
    }

    public void setSummaryStyle(int resId) {
        summary.setTextAppearance(mContext, resId);
    }

    public void setSummaryVisiable(int value) {
        if (value != summary.getVisibility())
            summary.setVisibility(value);
    }

    public void setTitle(int id) {
        title.setText(id);
    }

    public void setTitle(CharSequence value) {
        title.setText(value);
    }

    public void setTitleColor(int color) {
        title.setTextColor(color);
    }

    public void setTitleImage(int resId) {
        // Forces the icon visible even when resId points to no image, so hiding it again needs the
        // view's own visibility.
        titleIcon.setVisibility(View.VISIBLE);
        titleIcon.setImageResource(resId);
    }

    public void setTitleImage(Drawable drawable) {
        titleIcon.setVisibility(View.VISIBLE);
        titleIcon.setImageDrawable(drawable);
    }

    public void setTitleSize(int size) {
        // Interpreted as sp, while the XML title size is applied in pixels through setTViewSize.
        title.setTextSize(size);
    }

    public void setTitleStyle(int resId) {
        title.setTextAppearance(mContext, resId);
    }

}
