/*
 * A row of six equally wide numeric EditText cells for entering a code. Each cell's text watcher
 * sends user edits to onCellChanged, which spreads multi-character input over the following cells
 * and moves focus forward. A key listener steps back one cell when delete is pressed in an empty
 * cell. After every change checkComplete joins all the cells and reports to the InputListener. The
 * filling flag stops the watchers from reacting while the view writes to the cells itself, and
 * complete keeps the last result so that onInputCleared fires only on a change from complete to
 * incomplete.
 */
package com.brivitor.sdk.base.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 短信验证码输入框：一排 6 个数字格，输入一位后跳到下一格，删除时退回上一格。
 * 填满时回调 onInputComplete，已填满后再被删改时回调 onInputCleared。
 */
public class VerificationCodeInputView extends LinearLayout {
    private static final int CODE_LENGTH = 6;

    private final EditText[] cells = new EditText[CODE_LENGTH];
    private InputListener inputListener;
    /**
     * Result of the previous checkComplete; onInputCleared fires only when this was true and the
     * joined text is now shorter than six.
     */
    private boolean complete;
    /**
     * Set while this class writes cell text itself, so the watchers skip those writes; without it,
     * each setText in onCellChanged or clear would call back into onCellChanged.
     */
    private boolean filling;

    public VerificationCodeInputView(Context context) {
        this(context, null);
    }

    public VerificationCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < CODE_LENGTH; i++) {
            cells[i] = createCell(context, i);
            // Width 0 with weight 1 shares the row's width equally among the six cells.
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            addView(cells[i], lp);
        }
    }

    private EditText createCell(Context context, final int index) {
        EditText cell = new EditText(context);
        cell.setGravity(Gravity.CENTER);
        cell.setInputType(InputType.TYPE_CLASS_NUMBER);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        cell.setSingleLine(true);
        cell.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Writes made by onCellChanged and clear happen while filling is set, so only user
                // edits reach here, each carrying the cell's full text.
                if (!filling) {
                    onCellChanged(index, s.toString());
                }
            }
        });
        cell.setOnKeyListener((v, keyCode, event) -> {
            // This acts only on the key-down of a delete in an empty cell other than the first:
            // the previous cell is cleared and focused, and the event is consumed; a delete in a
            // non-empty cell falls through to normal editing.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                    && cells[index].length() == 0 && index > 0) {
                cells[index - 1].setText("");
                cells[index - 1].requestFocus();
                return true;
            }
            return false;
        });
        return cell;
    }

    /**
     * 一格里输入多位（如粘贴）时依次分到后面的格子
     */
    private void onCellChanged(int index, String text) {
        filling = true;
        // Example: pasting "12a34" into cell 1 writes 1, 2, 3 and 4 into cells 1 to 4 (the letter
        // is skipped), so next becomes 5 and index becomes 4, and focus then moves to cell 5;
        // digits beyond the last cell are dropped.
        if (text.length() > 1) {
            int next = index;
            for (int i = 0; i < text.length() && next < CODE_LENGTH; i++) {
                char c = text.charAt(i);
                if (Character.isDigit(c)) {
                    cells[next++].setText(String.valueOf(c));
                }
            }
            for (int i = index; i < next; i++) {
                // Places the cursor after the digit in each cell just written.
                cells[i].setSelection(cells[i].length());
            }
            // Focus continues from the last cell written; Math.max keeps index when no digit was
            // written, because next - 1 would then be index - 1.
            index = Math.max(index, next - 1);
        }
        filling = false;
        // A single character in any cell except the last moves focus to the next cell; the last
        // cell keeps focus.
        if (cells[index].length() == 1 && index < CODE_LENGTH - 1) {
            cells[index + 1].requestFocus();
        }
        checkComplete();
    }

    private void checkComplete() {
        // The code counts as complete when the joined text is six characters long, for example six
        // one-digit cells.
        StringBuilder code = new StringBuilder();
        for (EditText cell : cells) {
            code.append(cell.getText());
        }
        boolean nowComplete = code.length() == CODE_LENGTH;
        // onInputComplete fires on every check that finds six characters, not only on the first,
        // so replacing a digit in a full row reports the new code again.
        if (nowComplete && inputListener != null) {
            inputListener.onInputComplete(code.toString());
        } else if (complete && !nowComplete && inputListener != null) {
            inputListener.onInputCleared();
        }
        complete = nowComplete;
    }

    /**
     * The listener is read only in checkComplete; null turns off both callbacks.
     */
    public void setOnInputListener(InputListener listener) {
        this.inputListener = listener;
    }

    /**
     * 清空所有格子，焦点回到第一格
     */
    public void clear() {
        // The six cells are cleared under filling, so checkComplete runs only once, and it fires
        // onInputCleared if the code had been complete.
        filling = true;
        for (EditText cell : cells) {
            cell.setText("");
        }
        filling = false;
        cells[0].requestFocus();
        checkComplete();
    }

    /**
     * true 时焦点放到第一个空格子，false 时清除焦点
     */
    public void setIsHasFocus(boolean hasFocus) {
        if (!hasFocus) {
            for (EditText cell : cells) {
                cell.clearFocus();
            }
            return;
        }
        // The first empty cell gets focus; if all six are filled, the last cell gets it.
        for (EditText cell : cells) {
            if (cell.length() == 0) {
                cell.requestFocus();
                return;
            }
        }
        cells[CODE_LENGTH - 1].requestFocus();
    }

    public interface InputListener {
        /**
         * 6 位全部输入
         */
        void onInputComplete(String code);

        /**
         * 输入完整后又被删除
         */
        void onInputCleared();
    }
}
