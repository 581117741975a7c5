/*
 * Compound toolbar button that shows a centred icon above a label, both inflated from a layout. It
 * is configured once from XML attributes at construction and later through the setters.
 * setSelected keeps the icon, the label and the container in the same selected state, so
 * state-list resources switch together.
 */
package com.telvetec.childwatch.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvetec.childwatch.R;

public class ToolbarButton extends LinearLayout {
    private ImageView mImage;
    private TextView mText;

    public ToolbarButton(Context context) {
        super(context);
        initView(context, null);
    }

    public ToolbarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Runs from both constructors. With null attrs, as from the code-only constructor, the button
     * keeps whatever the inflated layout supplies.
     */
    private void initView(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.layout_toolbar_button, this);
        mImage = (ImageView) findViewById(R.id.item_ic);
        mText = (TextView) findViewById(R.id.item_text);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.mToolbarStylealbe);
            if (typedArray != null) {
                // getIndexCount counts only the attributes actually given in the XML, so an unset
                // attribute never reaches the switch and the view keeps its layout default.
                int count = typedArray.getIndexCount();
                for (int i = 0; i < count; i++) {
                    int index = typedArray.getIndex(i);
                    // indices follow the attribute order of the mToolbarStylealbe styleable
                    switch (index) {
                        case 0:
                            Drawable drawable = typedArray.getDrawable(index);
                            mImage.setImageDrawable(drawable);
                            break;
                        case 1:
                            CharSequence charSequence = typedArray.getString(index);
                            mText.setText(charSequence);
                            break;
                        case 2:
                            // A size of zero or less is skipped, including the default 0 returned
                            // when the value is missing, so the label keeps its current size.
                            int TextSize = typedArray.getDimensionPixelSize(index, 0);
                            if (TextSize > 0) {
                                paintTxt(mText, TextSize);
                            }
                            break;
                        case 3:
                            ColorStateList colorStateList = typedArray.getColorStateList(index);
                            if (colorStateList != null) {
                                mText.setTextColor(colorStateList);
                            }
                            break;
                        case 4:
                            // The top padding replaces all four text paddings and sets left, right
                            // and bottom to 0.
                            int paddingTop = typedArray.getDimensionPixelSize(index, 6);
                            mText.setPadding(0, paddingTop, 0, 0);
                            break;
                    }
                }
                // Returns the TypedArray to the shared pool; it must not be read after this point.
                typedArray.recycle();
            }
        }
    }

    /**
     * Writes the size straight into the label's TextPaint, in the pixels read above. For example,
     * a requested 36 against a current 42 sets 36, while an equal size does nothing. Layout is
     * redone only once the TextView already has a Layout, since before the first measure pass
     * there is nothing stale to rebuild.
     */
    private void paintTxt(TextView textView, float textSize) {
        // 设置TextSize
        TextPaint paint = textView.getPaint();
        float curTextSize = paint.getTextSize();
        if (textSize != curTextSize) {
            paint.setTextSize(textSize);
            if (textView.getLayout() != null) {
                textView.requestLayout();
                textView.invalidate();
            }
        }
    }

    public void setItemIcon(int resId) {
        mImage.setImageResource(resId);
    }

    public void setItemText(int resId) {
        mText.setText(resId);
    }

    public void setItemText(String str) {
        mText.setText(str);
    }

    public void setItemTextColor(int resId) {
        // Resolves the colour resource into a ColorStateList so per-state colours still apply.
        setItemTextColor(getResources().getColorStateList(resId));
    }

    public void setItemTextColor(ColorStateList colorStateList) {
        mText.setTextColor(colorStateList);
    }

    @Override
    public void setSelected(boolean selected) {
        // The children get the flag as well, so their selector drawables and colours change
        // together with the container's own state.
        mImage.setSelected(selected);
        mText.setSelected(selected);
        super.setSelected(selected);
    }
}
