/*
 * Shows a month as a Sunday-first grid of six week rows under a weekday header, on two identical
 * pages inside a ViewFlipper, so one page can be filled while the other is on screen. init builds
 * both pages' empty cells and fills the first page. refreshDays writes the month held in
 * currentDate into whichever page currentPage points at, records each cell's yyyyMMdd string in
 * dateGrid, and adds a text view and a background image view to a cell the first time it needs
 * them. The month-navigation methods switch currentPage to the hidden page, refill it, flip to it
 * and then tell the date-changed listener. Per-date background resources and the maxDay cutoff are
 * shared state read on every refresh, and a cell click reports its row, column and dateGrid entry.
 */
package cn.calsavia.easyfm.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.utils.DisplayUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyCalendar extends ViewFlipper {
    /**
     * Opaque ARGB colours used for weekday titles, day numbers and the today cell.
     */
    public static final int COLOR_GRAY = Color.parseColor("#ff999999");
    public static final int COLOR_WHITE = Color.parseColor("#ffffffff");
    public static final int COLOR_DARK_GRAY = Color.parseColor("#ff666666");
    public static final int COLOR_GREEN = Color.parseColor("#ff008000");
    public static final int COLOR_LIGHT_GRAY=Color.parseColor("#ffcccccc");
    public static final int COLOR_OFF_WHITE=Color.parseColor("#fff8f8f8");

    /**
     * The two flipper pages are built alike by buildGrid: child 0 is the weekday header and child
     * 1 holds the date rows.
     */
    private LinearLayout firstPage;
    private LinearLayout secondPage;
    /**
     * The page that refreshDays and getDayCell write into; navigation toggles it to the hidden
     * page before refreshing, so the flip reveals freshly filled cells.
     */
    private LinearLayout currentPage;

    /**
     * Six rows fit any month: a 31-day month whose first day is a Saturday uses 6 + 31 = 37 of the
     * 42 cells, leaving 5 for next month.
     */
    private int rowCount = 6;
    private int columnCount = 7;

    /**
     * First day of the shown month, in Date's year-minus-1900 and zero-based month form;
     * refreshDays reads only this to decide what to draw.
     */
    private Date currentDate;

    /**
     * Holds the yyyyMMdd string of each cell from the last refresh, indexed [row][column]; only
     * rows 0 to 5 are ever written.
     */
    private String[][] dateGrid = new String[7][7];

    /**
     * Sunday comes first so that the column index equals Date.getDay(); the field initializer runs
     * after the ViewFlipper constructor, so getContext() is already set.
     */
    private String[] weekdayNames = {
            getContext().getString(R.string.sunday),
            getContext().getString(R.string.monday),
            getContext().getString(R.string.tuesday),
            getContext().getString(R.string.wednesday),
            getContext().getString(R.string.thursday),
            getContext().getString(R.string.friday),
            getContext().getString(R.string.saturday)
    };

    /**
     * Today as of construction; the cell matching its day, month and year shows the today label.
     */
    private Date thisDay = new Date();
    /**
     * calendarYear and thisYear are four-digit years, while calendarMonth and thisMonth are
     * zero-based; the this pair is set once in init and read by showThisMonth.
     */
    private int calendarYear;
    private int thisYear;
    private int calendarMonth;
    private int thisMonth;
    /**
     * Length of the shown month, recomputed by every refresh.
     */
    private int currentLastDay = 30;
    /**
     * Days whose midnight falls after this instant get no click listener; with the default of now,
     * today stays clickable and tomorrow does not.
     */
    private Date maxDay = null;
    private OnCalendarDateChangedListener onCalendarDateChangedListener;
    private OnCalendarClickListener onCalendarClickListener;

    /**
     * Marked dates keyed by yyyyMMdd string; isMarked reads it.
     */
    private Map<String, Integer> dayMarkMap = new HashMap<>();
    /**
     * Background resource id per yyyyMMdd date, drawn by the cell's image view for days of the
     * shown month.
     */
    private Map<String, Integer> dayBgColorMap = new HashMap<>();

    public MyCalendar(Context context) {
        super(context);
        init();
    }

    public MyCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Order matters: cells must exist before refreshDays looks them up, and maxDay must be set
     * first because refreshDays calls getTime on it.
     */
    public void init() {
        firstPage = new LinearLayout(getContext());
        firstPage.setOrientation(LinearLayout.VERTICAL);
        firstPage.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        secondPage = new LinearLayout(getContext());
        secondPage.setOrientation(LinearLayout.VERTICAL);
        secondPage.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        currentPage = firstPage;
        addView(currentPage);
        addView(secondPage);

        buildGrid(firstPage);
        buildGrid(secondPage);

        calendarYear = thisDay.getYear() + 1900;
        thisYear = thisDay.getYear() + 1900;

        calendarMonth = thisDay.getMonth();
        thisMonth = thisDay.getMonth();

        currentDate = new Date(calendarYear - 1900, calendarMonth, 1);
        getDefaultMaxDate();
        refreshDays();
    }

    /**
     * Sets the cutoff to the current instant; each later refresh compares every day's midnight
     * against it.
     */
    public void getDefaultMaxDate() {
        maxDay = new Date(System.currentTimeMillis());
    }

    /**
     * Builds a page as a header row with weight 0.5 and a date container with weight 7, split into
     * six equal rows of seven equal cells; getDayCell depends on the container being child 1.
     * Cells start empty and get their views in refreshDays.
     */
    private void buildGrid(LinearLayout gridLayout) {
        // 添加星期标题行
        LinearLayout weekdayRow = new LinearLayout(getContext());
        weekdayRow.setOrientation(LinearLayout.HORIZONTAL);
        weekdayRow.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0.5f
        ));
        gridLayout.addView(weekdayRow);

        for (int col = 0; col < columnCount; col++) {
            TextView dayName = new TextView(getContext());
            dayName.setGravity(Gravity.CENTER);
            dayName.setText(weekdayNames[col]);
            dayName.setTextColor(COLOR_GRAY);
            dayName.setTextSize(12);
            dayName.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1
            ));
            weekdayRow.addView(dayName);
        }

        // 添加日期行
        LinearLayout dateRows = new LinearLayout(getContext());
        dateRows.setOrientation(LinearLayout.VERTICAL);
        dateRows.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                7f
        ));
        gridLayout.addView(dateRows);

        for (int row = 0; row < rowCount; row++) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    1f
            ));
            dateRows.addView(rowLayout);

            for (int col = 0; col < columnCount; col++) {
                RelativeLayout dayLayout = new RelativeLayout(getContext());
                dayLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        1
                ));
                rowLayout.addView(dayLayout);

                // Every cell starts clickable; refreshDays later removes the listener from days
                // after maxDay.
                setDayClickListener(dayLayout);
            }
        }
    }

    // 设置日期点击事件
    public void setDayClickListener(RelativeLayout dayLayout) {
        dayLayout.setOnClickListener(v -> onDayClicked(v));
    }

    /**
     * Finds the cell's position from the view tree: its index in the row gives the column, and the
     * row's index in the date container gives the row, which together select the dateGrid entry
     * passed to the listener.
     */
    private void onDayClicked(View v) {
        ViewGroup viewGroup = (ViewGroup) v.getParent();
        int row = 0;
        int column = 0;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (v.equals(viewGroup.getChildAt(i))) {
                column = i;
                break;
            }
        }
        ViewGroup vg2 = (ViewGroup) viewGroup.getParent();
        for (int r = 0; r < vg2.getChildCount(); r++) {
            if (viewGroup.equals(vg2.getChildAt(r))) {
                row = r;
                break;
            }
        }
        if (onCalendarClickListener != null) {
            onCalendarClickListener.onDayClick(row, column, dateGrid[row][column]);
        }
    }

    public void refreshDays() {
        // Weekday of the 1st, 0 for Sunday, which equals the number of leading cells taken by the
        // previous month.
        int firstDayPosition = currentDate.getDay();

        currentLastDay = getDaysInMonth(currentDate.getYear(), currentDate.getMonth());

        int currentDayCount = 1;
        int nextDayCount = 1;

        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++) {
                // The first cell of a month that does not start on Sunday fills all the leading
                // cells at once. Example: a month starting on Wednesday (3) after a 30-day month
                // writes 28, 29 and 30 into columns 0, 1 and 2.
                if (row == 0 && col == 0 && firstDayPosition != 0) {
                    int previousMonthYear = currentDate.getYear();
                    int previousMonthMonth = currentDate.getMonth();
                    // The month before January is December of the prior year.
                    if (currentDate.getMonth() == 0) {
                        previousMonthYear = currentDate.getYear() - 1;
                        previousMonthMonth = 11;
                    } else {
                        previousMonthMonth = currentDate.getMonth() - 1;
                    }
                    int previousMonthLastDay = getDaysInMonth(previousMonthYear, previousMonthMonth);

                    for (int firstColumn = firstDayPosition - 1; firstColumn >= 0; firstColumn--) {
                        int previousDay = previousMonthLastDay - firstColumn;

                        RelativeLayout dayLayout = getDayCell(0, firstDayPosition - 1 - firstColumn);
                        dayLayout.setGravity(Gravity.CENTER);

                        TextView dayText;
                        // A reused cell holds either just a text view, or an image view at index 0
                        // with the text at index 1; in the second case the image is cleared so a
                        // previous-month day shows no background.
                        if (dayLayout.getChildCount() > 0) {
                            if (dayLayout.getChildAt(0) instanceof TextView) {
                                dayText = (TextView) dayLayout.getChildAt(0);
                            } else {
                                dayText = (TextView) dayLayout.getChildAt(1);
                                ((ImageView) dayLayout.getChildAt(0)).setImageResource(android.R.color.transparent);
                            }
                        } else {
                            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                            );
                            // 创建并添加 dayText
                            TextView textView = new TextView(getContext());
                            textView.setLayoutParams(llp);
                            textView.setGravity(Gravity.CENTER);
                            dayText = textView;
                            dayLayout.addView(dayText);
                        }

                        // 为日期文本视图设置文字和颜色
                        dayText.setText(String.format(Locale.CHINA, "%d", previousDay));
                        dayText.setTextColor(COLOR_DARK_GRAY);

                        dateGrid[0][firstDayPosition - 1 - firstColumn] = format(new Date(previousMonthYear, previousMonthMonth, previousDay));

                        if (new Date(previousMonthYear, previousMonthMonth, previousDay).getTime() > maxDay.getTime()) {
                            // 日期超出最大可选日期，显示为灰色并禁止点击
                            dayText.setTextColor(COLOR_DARK_GRAY);
                            dayLayout.setOnClickListener(null);
                        } else {
                            setDayClickListener(dayLayout);
                            // 未设置背景的显示默认外观
                            if (dayBgColorMap.get(dateGrid[0][firstDayPosition - 1 - firstColumn]) == null) {
                                dayText.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }
                    }
                    // Moves the loop forward so the following col++ resumes at the column of the
                    // 1st.
                    col = firstDayPosition - 1;

                } else {
                    RelativeLayout dayLayout = getDayCell(row, col);
                    dayLayout.setGravity(Gravity.CENTER);

                    ImageView bgImageView;
                    TextView dayText;
                    // Cells of the shown and next month need both views; a cell with fewer than
                    // two gets a text view if it has none, then an image view inserted at index 0
                    // so the text is drawn above it, inset 6dp on each side.
                    if (dayLayout.getChildCount() > 1) {
                        bgImageView = (ImageView) dayLayout.getChildAt(0);
                        dayText = (TextView) dayLayout.getChildAt(1);
                    } else {
                        // 上月日期格只含文本视图，需补上背景图
                        if (dayLayout.getChildCount() > 0) {
                            dayText = (TextView) dayLayout.getChildAt(0);
                        } else {
                            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                            );
                            TextView textView = new TextView(getContext());
                            textView.setLayoutParams(llp);
                            textView.setGravity(Gravity.CENTER);
                            dayText = textView;
                            dayLayout.addView(dayText);
                        }

                        bgImageView = new ImageView(getContext());
                        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        );
                        int margin = DisplayUtils.dp2px(getContext(), 6);
                        rlp.leftMargin = margin;
                        rlp.rightMargin = margin;
                        rlp.topMargin = margin;
                        rlp.bottomMargin = margin;
                        bgImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        bgImageView.setLayoutParams(rlp);
                        dayLayout.addView(bgImageView, 0);
                    }

                    // currentDayCount runs from 1 to currentLastDay over the shown month; cells
                    // past that belong to the next month, counted from 1 by nextDayCount.
                    if (currentDayCount <= currentLastDay) {
                        // 本月日期：重设日期格、文本、文本颜色、背景图
                        dateGrid[row][col] = format(new Date(currentDate.getYear(), currentDate.getMonth(), currentDayCount));
                        dayText.setText(String.format(Locale.CHINA, "%d", currentDayCount));

                        // Today's cell shows the today label in gray instead of its number.
                        if (thisDay.getDate() == currentDayCount && thisDay.getMonth() == currentDate.getMonth() && thisDay.getYear() == currentDate.getYear()) {
                            dayText.setText("今");
                            dayText.setTextColor(COLOR_GRAY);
                            dayText.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            dayText.setTextColor(COLOR_WHITE);
                            dayText.setBackgroundColor(Color.TRANSPARENT);
                        }

                        //日期超出最大可选日期，禁止点击
                        if (new Date(currentDate.getYear(), currentDate.getMonth(), currentDayCount).getTime() > maxDay.getTime()) {
                            dayLayout.setOnClickListener(null);
                        } else {
                            setDayClickListener(dayLayout);
                        }

                        // A background entry overrides the text colour set above, including on the
                        // today cell, and shows its resource in the image view; otherwise the
                        // image is cleared so a reused cell loses an earlier background.
                        if (dayBgColorMap.get(dateGrid[row][col]) != null) {
                            dayText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
                            bgImageView.setImageResource(dayBgColorMap.get(dateGrid[row][col]));
                        } else {
                            bgImageView.setImageResource(android.R.color.transparent);
                        }
                        currentDayCount++;
                    } else {
                        // 下月日期：重设日期格、文本、文本颜色
                        if (currentDate.getMonth() == 11) {
                            dateGrid[row][col] = format(new Date(currentDate.getYear() + 1, 0, nextDayCount));
                        } else {
                            dateGrid[row][col] = format(new Date(currentDate.getYear(), currentDate.getMonth() + 1, nextDayCount));
                        }
                        dayText.setText(String.format(Locale.CHINA, "%d", nextDayCount));
                        dayText.setTextColor(COLOR_DARK_GRAY);

                        if (dayBgColorMap.get(dateGrid[row][col]) == null) {
                            dayText.setBackgroundColor(Color.TRANSPARENT);
                        }
                        bgImageView.setImageResource(android.R.color.transparent);
                        // Here month + 1 may be 12; java.util.Date normalizes that to January of
                        // the following year, so December's trailing days still compare correctly.
                        if (new Date(currentDate.getYear(), currentDate.getMonth() + 1, nextDayCount).getTime() > maxDay.getTime()) {
                            dayLayout.setOnClickListener(null);
                        } else {
                            setDayClickListener(dayLayout);
                        }
                        nextDayCount++;
                    }
                }
            }
        }
    }

    /**
     * Takes a one-based month, so (2024, 3) shows March 2024; it refills the current page in
     * place, with no flip and no date-changed callback.
     */
    public void setYearMonth(int year, int month) {
        calendarYear = year;
        calendarMonth = month - 1;
        currentDate = new Date(calendarYear - 1900, calendarMonth, 1);
        refreshDays();
    }

    /**
     * Uses the clock at call time rather than thisDay, and like setYearMonth it neither flips nor
     * notifies.
     */
    public void resetToToday() {
        Date today = new Date();
        calendarYear = today.getYear() + 1900;
        calendarMonth = today.getMonth();
        currentDate = new Date(calendarYear - 1900, calendarMonth, 1);
        refreshDays();
    }

    /**
     * currentPage is toggled before refreshDays so the off-screen page gets filled, then showNext
     * brings it on screen; with two children the flipper alternates between them, so currentPage
     * stays equal to the shown page. The listener receives a one-based month: after December 2024
     * it gets (2025, 1).
     */
    public synchronized void nextMonth() {
        // 根据当前页面更新 currentPage
        currentPage = (currentPage == firstPage) ? secondPage : firstPage;
        if (calendarMonth == 11) {
            calendarYear++;
            calendarMonth = 0;
        } else {
            calendarMonth++;
        }

        currentDate = new Date(calendarYear - 1900, calendarMonth, 1);
        refreshDays();
        showNext();

        // 通知外部日期改变
        if (onCalendarDateChangedListener != null) {
            onCalendarDateChangedListener.onDateChanged(calendarYear, calendarMonth + 1);
        }
    }

    /**
     * Returns to the month captured in init, and flips even if that month is already shown.
     */
    public synchronized void showThisMonth() {
        currentPage = (currentPage == firstPage) ? secondPage : firstPage;
        calendarYear = thisYear;
        calendarMonth = thisMonth;
        currentDate = new Date(calendarYear - 1900, calendarMonth, 1);
        refreshDays();
        showNext();

        // 通知外部日期改变
        if (onCalendarDateChangedListener != null) {
            onCalendarDateChangedListener.onDateChanged(calendarYear, calendarMonth + 1);
        }
    }

    /**
     * Mirrors nextMonth, stepping back one month and wrapping January to December of the prior
     * year; with two pages, showPrevious lands on the same other page that showNext would.
     */
    public synchronized void previousMonth() {
        // 根据当前页面更新 currentPage
        currentPage = (currentPage == firstPage) ? secondPage : firstPage;
        if (calendarMonth == 0) {
            calendarYear--;
            calendarMonth = 11;
        } else {
            calendarMonth--;
        }

        currentDate = new Date(calendarYear - 1900, calendarMonth, 1);
        refreshDays();
        showPrevious();

        // 通知外部日期改变
        if (onCalendarDateChangedListener != null) {
            onCalendarDateChangedListener.onDateChanged(calendarYear, calendarMonth + 1);
        }
    }

    /**
     * Derived from currentDate, so the month returned is one-based.
     */
    public int getCalendarYear() {
        return currentDate.getYear() + 1900;
    }

    public int getCalendarMonth() {
        return currentDate.getMonth() + 1;
    }

    public void markDate(Date date, int res) {
        markDateString(format(date), res);
    }

    /**
     * Each mark method stores the resource and then refreshes the current page.
     */
    public void markDateString(String date, int res) {
        dayMarkMap.put(date, res);
        refreshDays();
    }

    public void markDates(Date[] dates, int res) {
        for (int i = 0; i < dates.length; i++) {
            dayMarkMap.put(format(dates[i]), res);
        }
        refreshDays();
    }

    public void markDateList(List<String> dates, int res) {
        for (int i = 0; i < dates.size(); i++) {
            dayMarkMap.put(dates.get(i), res);
        }
        refreshDays();
    }

    public void unmarkDate(Date date) {
        unmarkDateString(format(date));
    }

    public void unmarkDateString(String date) {
        dayMarkMap.remove(date);
        refreshDays();
    }

    public void clearMarkedDays() {
        dayMarkMap.clear();
        refreshDays();
    }

    public void setBgColor(Date date, int res) {
        setBgColorString(format(date), res);
    }

    /**
     * String keys must use the yyyyMMdd form that format produces, such as 20240305, or they match
     * no cell.
     */
    public void setBgColorString(String date, int res) {
        dayBgColorMap.put(date, res);
        refreshDays();
    }

    /**
     * Stores without refreshing, so several entries can be added before one refreshDays call makes
     * them visible.
     */
    public void putBgColorString(String date, int res) {
        dayBgColorMap.put(date, res);
    }

    /**
     * Clears without refreshing, so cells keep their old images until the next refresh.
     */
    public void clearBgColorsQuiet() {
        dayBgColorMap.clear();
    }

    public void setBgColorList(List<String> dates, int res) {
        for (int i = 0; i < dates.size(); i++) {
            dayBgColorMap.put(dates.get(i), res);
        }
        refreshDays();
    }

    public void setBgColors(String[] dates, int res) {
        for (int i = 0; i < dates.length; i++) {
            dayBgColorMap.put(dates[i], res);
        }
        refreshDays();
    }

    public void removeBgColor(Date date) {
        removeBgColorString(format(date));
    }

    public void removeBgColorString(String date) {
        dayBgColorMap.remove(date);
        refreshDays();
    }

    public void clearBgColors() {
        dayBgColorMap.clear();
        refreshDays();
    }

    /**
     * Returns the date string of that cell from the last refresh; valid rows are 0 to 5.
     */
    public String getDateString(int row, int col) {
        return dateGrid[row][col];
    }

    public boolean isMarked(String date) {
        return dayMarkMap.get(date) != null;
    }

    /**
     * Clears both maps without refreshing the page.
     */
    public void clearAll() {
        dayMarkMap.clear();
        dayBgColorMap.clear();
    }

    /**
     * Takes Date-style arguments, year minus 1900 and a zero-based month; for example, (124, 1) is
     * February 2024 and gives 29.
     */
    private int getDaysInMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Calendar.YEAR, year + 1900);
        cal.set(Calendar.MONTH, month);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Reads the cell from currentPage: child 1 is the date container, then the row, then the
     * column.
     */
    private RelativeLayout getDayCell(int row, int col) {
        return (RelativeLayout) ((LinearLayout) ((LinearLayout) currentPage.getChildAt(1)).getChildAt(row)).getChildAt(col);
    }

    /**
     * For example, 5 March 2024 gives 2024, 03 and 05, which are joined as 20240305.
     */
    private String format(Date date) {
        return padDatePart(date.getYear() + 1900, 4) + padDatePart(date.getMonth() + 1, 2) + padDatePart(date.getDate(), 2);
    }

    /**
     * Left-pads with zeros: 7 with two digits gives 07, and a value that is already long enough,
     * such as 2024 with four digits, is returned unchanged.
     */
    private static String padDatePart(int dateFragment, int numDigits) {
        if (numDigits == 2) {
            if (dateFragment < 10) {
                return "0" + dateFragment;
            }
        } else if (numDigits == 4) {
            if (dateFragment < 10) {
                return "000" + dateFragment;
            }
            if (dateFragment < 100 && dateFragment > 10) {
                return "00" + dateFragment;
            }
            if (dateFragment < 1000 && dateFragment > 100) {
                return "0" + dateFragment;
            }
        }
        return "" + dateFragment;
    }

    public OnCalendarClickListener getOnCalendarClickListener() {
        return onCalendarClickListener;
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        this.onCalendarClickListener = listener;
    }

    public OnCalendarDateChangedListener getOnCalendarDateChangedListener() {
        return onCalendarDateChangedListener;
    }

    public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
        this.onCalendarDateChangedListener = listener;
    }

    // 创建 OnCalendarDateChangedListener 以便外部使用
    public interface OnCalendarDateChangedListener {
        void onDateChanged(int newYear, int newMonth);
    }

    /**
     * onDayClick receives the cell's row, its column and its yyyyMMdd string.
     */
    public interface OnCalendarClickListener {
        void onDayClick(int row, int column, String date);

        void onCalendarReset();
    }

    public Date getThisDay() {
        return thisDay;
    }

    /**
     * Changes which cell gets the today label on the next refresh; thisYear and thisMonth keep
     * their init values.
     */
    public void setThisDay(Date thisDay) {
        this.thisDay = thisDay;
    }

    /**
     * Returns the live map, so changes made through it show after the next refresh.
     */
    public Map<String, Integer> getDayBgColorMap() {
        return dayBgColorMap;
    }

    /**
     * Replaces the map without refreshing.
     */
    public void setDayBgColorMap(Map<String, Integer> dayBgColorMap) {
        this.dayBgColorMap = dayBgColorMap;
    }

    /**
     * Parses both strings as yyyy-MM-dd, a different form from the grid's yyyyMMdd, and reports
     * whether the first is strictly earlier; equal dates or an unparsable string give false.
     * Example: 2024-03-04 against 2024-03-05 gives true.
     */
    public boolean isDateBefore(String date1, String todayString) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date date2 = sdf.parse(date1);
            Date date3 = sdf.parse(todayString);
            return date2.before(date3);
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Takes effect on the next refresh; it must not be null, because refreshDays calls getTime on
     * it.
     */
    public void setMaxDay(Date maxDay) {
        this.maxDay = maxDay;
    }

    /**
     * The value from the last refreshDays call.
     */
    public int getCurrentLastDay() {
        return currentLastDay;
    }
}
