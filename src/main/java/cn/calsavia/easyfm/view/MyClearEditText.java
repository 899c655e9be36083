/*
 * An edit text whose end compound drawable works as a clear button. updateClearButton puts the
 * drawable in the end slot only while the field has focus and holds text. It runs on every focus
 * change, on every text change and once at construction. onTouchEvent treats a finger lift over
 * that end area as a clear. The clear drawable is taken once, either from the end slot set in
 * layout or from a platform icon.
 */
package cn.calsavia.easyfm.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit text with a clear button at its end, shown while it has focus and text. Tapping the
 * button empties the text.
 */
public class MyClearEditText extends AppCompatEditText {
    private Drawable clearDrawable;

    public MyClearEditText(Context context) {
        this(context, null);
    }

    public MyClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MyClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 2 of the relative compound drawables is the end slot; a drawable set there in
        // layout becomes the clear button.
        clearDrawable = getCompoundDrawablesRelative()[2];
        if (clearDrawable == null) {
            clearDrawable = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // Bounds must be set because setCompoundDrawablesRelative does not size the drawable
        // itself.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        // This replaces any focus listener set earlier. A caller that later sets its own focus
        // listener stops the button from updating on focus.
        setOnFocusChangeListener((v, hasFocus) -> updateClearButton());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        updateClearButton();
    }

    private void updateClearButton() {
        boolean show = hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawablesRelative();
        // The start, top and bottom drawables are passed back unchanged; only the end slot
        // changes.
        setCompoundDrawablesRelative(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The check reads the current end slot, so while the button is hidden a tap gets normal
        // handling.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] != null) {
            // The hit area is measured from the left edge: it starts one drawable width inside the
            // end padding and runs to the right edge. With a width of 400px, end padding of 16px
            // and a 48px icon, a tap at x 336 or more clears the text.
            int buttonStart = getWidth() - getPaddingEnd() - clearDrawable.getBounds().width();
            if (event.getX() >= buttonStart) {
                // Setting empty text fires onTextChanged, which hides the button again.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
