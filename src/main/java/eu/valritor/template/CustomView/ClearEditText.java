/*
 * Keeps a clear icon at the end of an AppCompatEditText in step with its text: a TextWatcher calls
 * updateClearIcon on every change, and onTouchEvent treats a release over the icon as a request to
 * empty the field. Emptying the text fires the watcher again, which hides the icon. All three
 * constructors end in init, so the drawable and watcher exist before the user can type.
 */
package eu.valritor.template.CustomView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * An EditText that shows a clear icon at its end while it holds text. Lifting a touch over the
 * icon empties the field.
 */
public class ClearEditText extends AppCompatEditText {

    /**
     * Null when the drawable can't be loaded; then no icon is shown and touches pass straight to
     * the superclass.
     */
    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // setCompoundDrawables draws with the bounds already set, so the icon is sized here as a
        // square as tall as the text, for example 42 by 42 px at a 42 px text size.
        mClearDrawable = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        if (mClearDrawable != null) {
            int size = (int) getTextSize();
            mClearDrawable.setBounds(0, 0, size, size);
        }
        // Text from XML attributes is set by the super constructor before the watcher is added, so
        // the icon is synced once here.
        updateClearIcon();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void updateClearIcon() {
        // Only the end slot (index 2) is replaced, so start, top and bottom drawables set
        // elsewhere are kept; a null getText counts as empty.
        Drawable[] drawables = getCompoundDrawables();
        boolean hasText = getText() != null && getText().length() > 0;
        setCompoundDrawables(drawables[0], drawables[1], hasText ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A release counts as a hit past width minus right padding minus icon width: a 500 px
        // field with 16 px padding and a 42 px icon clears on x greater than 442. Checking slot 2
        // keeps a hidden icon from taking touches, and returning true skips the superclass
        // handling.
        if (event.getAction() == MotionEvent.ACTION_UP && mClearDrawable != null
                && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - mClearDrawable.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
