/*
 * Paints one calendar day cell from its CalendarItem. On its first pass onDraw records the view
 * size and screen density, then fills the cell white and hands over to drawView. drawView picks
 * text and background colors by comparing the item's midnight timestamp with today's midnight. It
 * then places the day number in the center, the month label top left, the description bottom left,
 * a today or festival label top right, a remark bottom right and, on marked days, a flag bitmap
 * bottom left. setCalendarItem swaps the item and requests a redraw.
 */
package com.telvetec.childwatch.view.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.telvetec.childwatch.R;

import java.util.Calendar;

public class CalendarItemView extends View {

    private Context mContext;
    private Paint textPaint = new Paint();
    private Paint mPaint = new Paint();
    private int mWidth = 0, mHeight = 0;
    /**
     * Starts at 2 px, but initPaint replaces it with 4 dp rounded, for example 8 px at density
     * 2.0.
     */
    private int padding = 2;
    private CalendarItem calendarItem;
    private Bitmap mBitMap;
    private int offsetX = 0;
    private int offsetY = 0;
    private float mDensity = 1.0f;

    /*
     * 重载构造函数
     */
    public CalendarItemView(Context context) {
        this(context, null);
    }

    public CalendarItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /* (non-Javadoc)
     * @see android.view.View#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /* (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    private void drawView(Canvas c) {
        if (calendarItem == null) {
            return;
        }
        // Today's midnight is built the same way CalendarHelper builds dateTime, so the equality
        // tests below pick out today exactly.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0); // 忽略时分秒
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long currentTime = cal.getTimeInMillis();
        // Future days get gray text and a light gray fill only when selected. Otherwise a selected
        // day gets white text on blue, and an unselected day gets black text, with a pale blue
        // fill only if it is today.
        if (calendarItem.dateTime > currentTime) {
            textPaint.setColor(Color.GRAY);
            if (calendarItem.selected) {
                mPaint.setColor(0xffdddddd);
                c.drawRect(0, 0, mWidth, mHeight, mPaint);
            }

        }
        else {
            if (calendarItem.selected) {
                textPaint.setColor(Color.WHITE);
                mPaint.setColor(0xff70c3f2);
                c.drawRect(0, 0, mWidth, mHeight, mPaint);
            }
            else {
                textPaint.setColor(Color.BLACK);
                if (calendarItem.dateTime == currentTime) {
                    mPaint.setColor(0xffddf1fc);
                    c.drawRect(0, 0, mWidth, mHeight, mPaint);
                }
            }
        }
        if (calendarItem.marked != 0) {
            // Decoded on the first marked draw and kept for later draws.
            if (mBitMap == null) {
                mBitMap = BitmapFactory.decodeResource(getResources(), R.mipmap.calendar_log_flag);
            }
            // Drawn at the left edge with its bottom on the cell's bottom edge.
            c.drawBitmap(mBitMap, 0, mHeight - mBitMap.getHeight(), mPaint);
        }
        if (calendarItem.day != null && calendarItem.day.length() > 0) {
            textPaint.setTextSize(18.0f * mDensity);
            textPaint.setTextAlign(Align.CENTER); // 文字居中
            FontMetrics fontMetrics0 = textPaint.getFontMetrics();
            // The baseline puts the text's vertical middle at mHeight / 2. With height 100, ascent
            // -20 and descent 5, y = 50 + 20 - 12.5 = 57.5, so the text spans 37.5 to 62.5.
            c.drawText(calendarItem.day,
                    offsetX + mWidth / 2,
                    offsetY + mHeight / 2 - fontMetrics0.ascent - (fontMetrics0.descent - fontMetrics0.ascent) / 2,
                    textPaint);
        }
        // The 8 dp size set here applies to every small label below, including the today and
        // festival text when no month label is drawn.
        textPaint.setTextSize(8.0f * mDensity);
        if (calendarItem.month != null && calendarItem.month.length() > 0) {
            textPaint.setTextAlign(Align.LEFT); // 文字左对齐
            FontMetrics fontMetrics1 = textPaint.getFontMetrics();
            // Subtracting ascent puts the top of the text padding pixels below the cell's top
            // edge.
            c.drawText(calendarItem.month,
                    offsetX + padding,
                    offsetY - fontMetrics1.ascent + padding,
                    textPaint);
        }
        if (calendarItem.description != null && calendarItem.description.length() > 0) {
            textPaint.setTextAlign(Align.LEFT); // 文字左对齐
            FontMetrics fontMetrics2 = textPaint.getFontMetrics();
            // This reduces to mHeight - descent - padding, so the text's lowest point sits padding
            // pixels above the bottom. For example, height 100, descent 2 and padding 8 give a
            // baseline of 90.
            c.drawText(calendarItem.description,
                    offsetX + padding,
                    offsetY + mHeight - fontMetrics2.ascent - (fontMetrics2.descent - fontMetrics2.ascent) - padding,
                    textPaint);
        }
        // The today label takes the top right corner ahead of a festival, so at most one of the
        // two is drawn.
        if (calendarItem.dateTime == currentTime) {
            textPaint.setTextAlign(Align.RIGHT); // 文字右对齐
            c.drawText(mContext.getString(R.string.today),
                    offsetX + mWidth - padding,
                    offsetY - textPaint.getFontMetrics().ascent + padding,
                    textPaint);
        }
        else if (calendarItem.festival != null && calendarItem.festival.length() > 0) {
            textPaint.setTextAlign(Align.RIGHT); // 文字右对齐
            c.drawText(calendarItem.festival,
                    offsetX + mWidth - padding,
                    offsetY - textPaint.getFontMetrics().ascent + padding,
                    textPaint);
        }
        if (calendarItem.remark != null && calendarItem.remark.length() > 0) {
            textPaint.setTextAlign(Align.RIGHT); // 文字右对齐
            FontMetrics fontMetrics3 = textPaint.getFontMetrics();
            c.drawText(calendarItem.remark,
                    offsetX + mWidth - padding,
                    offsetY + mHeight - fontMetrics3.ascent - (fontMetrics3.descent - fontMetrics3.ascent) - padding,
                    textPaint);
        }
    }

    /**
     * Called once from onDraw. The + 0.5 then cast rounds the padding: density 1.5 gives (int) 6.5
     * = 6.
     */
    private void initPaint() {
        mDensity = this.getResources().getDisplayMetrics().density;
        padding = (int) (4.0f * mDensity + 0.5f);
        textPaint.setAntiAlias(true);
        mPaint.setStyle(Style.FILL);
    }

    public CalendarItem getCalendarItem() {
        return calendarItem;
    }

    /* (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The size is taken once, at the first draw; a later resize is not picked up, because
        // mWidth is then nonzero.
        if (mWidth == 0) {
            mWidth = this.getWidth();
            mHeight = this.getHeight();
            initPaint();
        }
        // The white fill clears the cell before drawView paints any state background over it.
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, mWidth, mHeight, mPaint);
        drawView(canvas);
        super.onDraw(canvas);
    }

    public void setCalendarItem(CalendarItem calendarItem) {
        this.calendarItem = calendarItem;
        // 重绘
        invalidate();
    }
}
