/*
 * Draws a column of index letters centred in the view and lets a finger slide over them to pick
 * one. Each onDraw pass rebuilds one hit rectangle per letter, and dispatchTouchEvent tests touch
 * points against those rectangles, so touch handling relies on at least one draw having run. When
 * the touched letter changes, the registered listener and the optional TextView receive it and the
 * letter is redrawn highlighted. Lifting the finger clears the highlight and hides the TextView.
 */
package eu.valritor.template.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class SideBar extends View {

    /**
     * Order matters: a letter's index here is both its vertical slot and its index in the hit
     * rectangle list.
     */
    public String[] letters = { "A", "B", "C", "D", "E", "F", "G","H", "I", "J", "K","L", "M", "N", "O","P", "Q", "R", "S","T", "U", "V", "W","X", "Y", "Z", "#" };

    private ArrayList<RectF> rectFArrayList;
    /**
     * Index of the highlighted letter, or -1 when no letter is under the finger.
     */
    private int choose = -1;// choice
    private Paint paint = new Paint();

    private TextView mTextDialog;

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context) {
        super(context);
    }

    /**
     * Letters sit on fixed 35-pixel baselines, centred vertically with integer arithmetic. With 27
     * letters and a 1000-pixel-high view the block is 945 high and half of it is 472, so A gets
     * baseline 28, B gets 63, and so on. The paint is reset after every letter, which is why every
     * style is set again at the top of the loop.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();// get sidebar width
        int singleHeight = 35;// vertical spacing between letters

        rectFArrayList = new ArrayList<>();
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(Color.BLACK);
            Typeface typeface = Typeface.DEFAULT_BOLD;
            paint.setTypeface(typeface);
            paint.setAntiAlias(true);
            paint.setTextSize(38);
            if (i == choose) {
                paint.setColor(Color.parseColor("#3399ff"));
                paint.setFakeBoldText(true);
            }
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            float yPos;
            if(i == 0){
                yPos = getHeight()/2 - (letters.length * singleHeight)/2;
            }else {
                yPos = singleHeight * i + getHeight()/2 - (letters.length * singleHeight)/2;
            }

            canvas.drawText(letters[i], xPos, yPos, paint);
            // The hit box runs from one slot above the baseline down to the baseline. Its right
            // edge is an absolute x of half the text width plus 300, not an offset from xPos.
            float xTl = xPos - (paint.measureText(letters[i])/2);
            float yTl = yPos - singleHeight;
            float xBr = paint.measureText(letters[i])/2 + 300;
            float yBr = (yPos);
            RectF rectF = new RectF(xTl, yTl, xBr, yBr);
            rectFArrayList.add(rectF);
            paint.reset();// reset paint
        }

    }

    /**
     * Takes the last rectangle that contains the touch point. A point outside all of them gives
     * -1, which leaves the current choice as it is. Every action except ACTION_UP falls to the
     * default branch, and the listener fires only when the index changes, so dragging within one
     * letter reports it once. Returning true consumes every event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        int c = -1;

        for (RectF rectF:rectFArrayList){
            if(rectF.contains(event.getX(), event.getY())){
                c = rectFArrayList.indexOf(rectF);
            }
        }

        switch (action) {
            case MotionEvent.ACTION_UP:
                setBackgroundResource(android.R.color.transparent);
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;

            default:
                setBackgroundResource(android.R.color.transparent);
                if (oldChoose != c) {
                    if (c >= 0 && c < letters.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(letters[c]);
                        }
                        if (mTextDialog != null) {
                            mTextDialog.setText(letters[c]);
                            mTextDialog.setVisibility(View.VISIBLE);
                        }

                        choose = c;
                        invalidate();
                    }
                }

                break;
        }
        return true;
    }


    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;


    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }


    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public String[] getLetters() {
        return letters;
    }

    /**
     * Replaces the labels; their hit rectangles are rebuilt on the next draw.
     */
    public void setLetters(String[] letters) {
        this.letters = letters;
        invalidate();
    }
}
