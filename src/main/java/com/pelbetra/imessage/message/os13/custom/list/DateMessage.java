/*
 * Header shown above a message with its time and a day label relative to today. init lays out two
 * text views side by side in the theme's date colour. setDate fills them from a time in
 * milliseconds: the time of day comes first, then today, yesterday, a weekday name within the last
 * week, or a full date. The year is added when it differs from the current one.
 */
package com.pelbetra.imessage.message.os13.custom.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.pelbetra.imessage.message.os13.MainActivity;
import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.custom.TextB;
import com.pelbetra.imessage.message.os13.custom.TextL;
import com.pelbetra.imessage.message.os13.util.OtherUtils;

import java.util.Calendar;

public class DateMessage extends LinearLayout {
    private TextL tvTime;
    private TextB tvDate;

    public DateMessage(Context context) {
        super(context);
        init();
    }

    public DateMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DateMessage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        int padding = (int) getResources().getDimension(R.dimen.margin_top_tv_date);
        // The bottom padding is a third of the top padding.
        setPadding(0, padding, 0, padding / 3);

        tvTime = new TextL(getContext());
        tvTime.setTextColor(Color.parseColor(MainActivity.themeMessage.mediaTab.colorTvDate));
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        addView(tvTime, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tvDate = new TextB(getContext());
        tvDate.setTextColor(Color.parseColor(MainActivity.themeMessage.mediaTab.colorTvDate));
        tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvDate.setTypeface(tvDate.getTypeface(), Typeface.BOLD);
        addView(tvDate, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDate(long time) {
        Calendar today = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        // Hour of day and minute are joined by a colon, with a trailing comma and space before the
        // day label.
        tvTime.setText(OtherUtils.setNum(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + OtherUtils.setNum(calendar.get(Calendar.MINUTE)) + ", ");
        /* Ngày */
        if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            // With today at day 100, a message on day 99 reads yesterday, day 95 shows its weekday
            // name, and day 90 shows weekday, day and month. A later day in the same year gives a
            // negative gap and also shows a weekday name.
            if (calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                // Hôm nay
                tvDate.setText(getResources().getString(R.string.today));
            } else if (today.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR) == 1) {
                // Hôm qua
                tvDate.setText(getResources().getString(R.string.yesterday));
            } else if (today.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR) < 7) {
                // Trong vòng 1 tuần
                tvDate.setText(OtherUtils.dayToString(getContext(), calendar.get(Calendar.DAY_OF_WEEK)));
            } else {
                // hiển thị ngày/tháng
                tvDate.setText(OtherUtils.dayToString(getContext(), calendar.get(Calendar.DAY_OF_WEEK))
                        + ", " + OtherUtils.setNum(calendar.get(Calendar.DAY_OF_MONTH)) + " "
                        + OtherUtils.monthToString(getContext(), calendar.get(Calendar.MONTH)));
            }
        } else {
            // Calendar.MONTH is zero-based and is passed to monthToString as it is.
            tvDate.setText(OtherUtils.dayToString(getContext(), calendar.get(Calendar.DAY_OF_WEEK))
                    + ", " + OtherUtils.setNum(calendar.get(Calendar.DAY_OF_MONTH)) + " "
                    + OtherUtils.monthToString(getContext(), calendar.get(Calendar.MONTH))
                    + " " + calendar.get(Calendar.YEAR));
        }
    }
}
