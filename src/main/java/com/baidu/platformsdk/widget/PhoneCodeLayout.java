/*
 * Shows a 4- or 6-digit verification code entry as a row of separate boxes, all fed by one
 * EditText. Each character typed or pasted is moved into the codes list and the field is emptied,
 * so codes, not the field, holds the input. showCode copies codes into the boxes and places a
 * blinking bar in the next empty box through hintRunnable on the shared handler. It then notifies
 * the OnInputListener with either the full code or a progress call. The blink loop runs while the
 * field has focus and stops on focus loss and on detachment.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.platform.resource.ResourceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhoneCodeLayout extends RelativeLayout {

    /**
     * One entry per box, in order; its size decides which box gets the cursor and whether the code
     * is complete.
     */
    private List<String> codes = new ArrayList<>();
    private TextView tvCode1;    //显示输入的第1的数字
    private TextView tvCode2;    //显示输入的第2的数字
    private TextView tvCode3;    //显示输入的第3的数字
    private TextView tvCode4;    //显示输入的第4的数字
    private TextView tvCode5;    //显示输入的第5的数字
    private TextView tvCode6;    //显示输入的第6的数字
    private EditText etCode;

    private InputMethodManager imm;
    /**
     * Bound to the looper of the thread that builds the view; it runs the cursor blink loop.
     */
    private final Handler handler = new Handler();


    /**
     * Only values above 4 reveal the fifth and sixth boxes; completeness is checked against this
     * exact count.
     */
    private int codeLength = 4;  //验证码位数，4位或者6位，默认4位



    private OnInputListener onInputListener;

    public PhoneCodeLayout(Context context) {
        super(context);
        loadView();
    }

    public PhoneCodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadView();
    }

    private void loadView() {
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The layout always holds six boxes; the last two stay hidden until setCodeLength raises
        // the length.
        View view = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "bdp_layout_phone_code_six"), this);
        initView(view);
        initEvent();
    }
    private void refreshView() {
        tvCode5.setVisibility(codeLength > 4 ? VISIBLE : GONE);
        tvCode6.setVisibility(codeLength > 4 ? VISIBLE : GONE);
    }
    private void initView(View view) {
        tvCode1 = view.findViewById(ResourceUtil.getViewId(getContext(), "tv_code_one"));
        tvCode2 = view.findViewById(ResourceUtil.getViewId(getContext(), "tv_code_two"));
        tvCode3 = view.findViewById(ResourceUtil.getViewId(getContext(), "tv_code_three"));
        tvCode4 = view.findViewById(ResourceUtil.getViewId(getContext(), "tv_code_four"));
        tvCode5 = view.findViewById(ResourceUtil.getViewId(getContext(), "tv_code_five"));
        tvCode6 = view.findViewById(ResourceUtil.getViewId(getContext(), "tv_code_six"));
        tvCode5.setVisibility(GONE);
        tvCode6.setVisibility(GONE);
        etCode = view.findViewById(ResourceUtil.getViewId(getContext(), "et_code"));
        // Long press is disabled, so the field offers no long-press text menu.
        etCode.setLongClickable(false);
    }

    private void initEvent() {
        etCode.addTextChangedListener(mTextWatcher);
        etCode.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete is handled here on key down because the field is kept empty and has
                // nothing of its own to erase. It removes the last code and redraws; with no codes
                // the event is left unconsumed.
                if (codes != null && keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (codes.size() > 0) {
                        codes.remove(codes.size() - 1);
                        showCode();
                        return true;
                    }
                }
                return false;
            }
        });

        etCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && handler != null) {
                    // Blinking starts at once when focus arrives; losing focus cancels the pending
                    // blink step.
                    handler.postDelayed(hintRunnable, 0);
                }
                if (!hasFocus && handler != null) {
                    handler.removeCallbacks(hintRunnable);
                }
            }
        });
        etCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, such as the keyboard's done key, only closes the keyboard and
                // is consumed.
                hideSoftInput();
                return true;
            }
        });
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInput() {
        if (imm != null && etCode.isFocused()) {
            imm.hideSoftInputFromWindow(etCode.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示软键盘
     */
    public void showSoftInput() {
        if (imm != null && etCode != null) {
            // The keyboard is requested after a 1.5 second delay on the field's message queue, not
            // at once.
            etCode.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.showSoftInput(etCode, 0);
                }
            }, 1500);
        }
    }


    /**
     * 清除没有输入的
     */
    private void clearTvCode(int tvCodeIndex) {
        // Blanks the boxes from the given index through the sixth; indexes above 6 do nothing.
        for (int i = tvCodeIndex; i <= 6; i++) {
            if (getTvCodeByNum(i) != null) {
                getTvCodeByNum(i).setText("");

            }
        }
    }

    /**
     * Maps a 1-based position to its box; anything outside 1 to 6 returns null, which callers
     * treat as no box.
     */
    private TextView getTvCodeByNum(int index) {
        if (index == 1) {
            return tvCode1;
        } else if (index == 2) {
            return tvCode2;
        } else if (index == 3) {
            return tvCode3;
        } else if (index == 4) {
            return tvCode4;
        } else if (index == 5) {
            return tvCode5;
        } else if (index == 6) {
            return tvCode6;
        }
        return null;
    }

    /**
     * 显示闪烁的竖线光标
     */
    private void showHintLine() {
        // The cursor goes in the box after the last entered code, so with two codes it is box 3.
        int hintIndex = codes.size() + 1;
        TextView hintTv = getTvCodeByNum(hintIndex);

        if (hintTv != null) {
            hintTv.setTextColor(Color.LTGRAY);
            hintTv.setText("｜");

            // Restarting the timer keeps only one blink step pending, and the bar stays visible
            // for a full 500 ms before its first toggle.
            handler.removeCallbacks(hintRunnable);
            handler.postDelayed(hintRunnable, 500);
        }
        // Boxes after the cursor are cleared, removing any leftover bar or digit.
        clearTvCode(hintIndex + 1);
    }

    private final Runnable hintRunnable = new Runnable() {
        @Override
        public void run() {
            int hintIndex = codes.size() + 1;
            TextView hintTv = getTvCodeByNum(hintIndex);
            // Returning without reposting ends the loop once focus is gone.
            if (! etCode.isFocused()) {
                return;
            }
            // Switches the next box between the gray bar and empty every 500 ms; a box holding
            // anything else is left alone.
            if (hintTv != null && "｜".equals(hintTv.getText().toString())) {
                hintTv.setText("");
            } else if (hintTv != null && "".equals(hintTv.getText().toString())) {
                hintTv.setTextColor(Color.LTGRAY);
                hintTv.setText("｜");
            }

            if (handler != null) {
                handler.postDelayed(this, 500);
            }
        }
    };

    /**
     * 添加TextWatcher
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text stops here. This also ends the recursion, because clearing the field
            // below fires this watcher again with empty text.
            if (s == null || s.length() <= 0) {
                return;
            }
            // The field is emptied on every change so each new character arrives alone, and input
            // is dropped once codeLength entries are stored.
            etCode.setText("");
            if (codes.size() >= codeLength) {
                return;
            }

            String newStr = s.toString().trim();
            // Text at least codeLength long replaces all entries: with length 4, pasting "123456"
            // keeps "1234" and splits it into single characters. If the split yields an extra
            // leading empty element, the list is one longer than codeLength and that element is
            // dropped. Shorter text is appended as a single entry.
            if (newStr.length() >= codeLength) {
                newStr = newStr.substring(0, codeLength);
                String[] strings = newStr.split("");
                List<String> codeList = Arrays.asList(strings);
                codes = new ArrayList<>(codeList);
                if (codes.size() > codeLength) {
                    codes.remove(0);
                }
            } else {
                codes.add(newStr);
            }
            showCode();
        }
    };

    /**
     * 清空所有输入的
     */
    public void showEmptyCode() {
        // Clears all boxes and entries; the cursor is not redrawn here and the listener is not
        // notified.
        tvCode1.setText("");
        tvCode2.setText("");
        tvCode3.setText("");
        tvCode4.setText("");
        tvCode5.setText("");
        tvCode6.setText("");
        codes.clear();
        etCode.setText("");
    }

    //执行输入完成回调
    private void callBack() {
        if (onInputListener == null) {
            return;
        }
        // The code is complete only when the entry count equals codeLength exactly; any other
        // count reports progress through onInput.
        if (codes.size() == codeLength) {
            onInputListener.onSuccess(getPhoneCode());

        } else {
            onInputListener.onInput();
        }
    }


    //显示输入的代码
    private void showCode() {
        // Boxes beyond the entry count get empty text, and every box is set back to black after
        // the gray cursor.
        String code1 = codes.size() >= 1 ? codes.get(0) : "";
        String code2 = codes.size() >= 2 ? codes.get(1) : "";
        String code3 = codes.size() >= 3 ? codes.get(2) : "";
        String code4 = codes.size() >= 4 ? codes.get(3) : "";
        String code5 = codes.size() >= 5 ? codes.get(4) : "";
        String code6 = codes.size() >= 6 ? codes.get(5) : "";
        tvCode1.setText(code1);
        tvCode1.setTextColor(Color.BLACK);
        tvCode2.setText(code2);
        tvCode2.setTextColor(Color.BLACK);
        tvCode3.setText(code3);
        tvCode3.setTextColor(Color.BLACK);
        tvCode4.setText(code4);
        tvCode4.setTextColor(Color.BLACK);
        tvCode5.setText(code5);
        tvCode5.setTextColor(Color.BLACK);
        tvCode6.setText(code6);
        tvCode6.setTextColor(Color.BLACK);
        // The cursor is placed before the listener runs, so the boxes are final when onSuccess or
        // onInput fires.
        showHintLine();
        callBack();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the blink loop so the handler keeps no pending step for a detached view.
        if (handler != null) {
            handler.removeCallbacks(hintRunnable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * 获取输入的
     */
    public String getPhoneCode() {
        // Joins the entries in box order; they are not checked to be digits.
        StringBuilder builder = new StringBuilder();
        for (String code : codes) {
            builder.append(code);
        }
        return builder.toString();
    }


    public void setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }


    public void setCodeLength(int codeLength) {
        // Setting the same length does nothing. Otherwise the field is emptied and boxes 5 and 6
        // are shown or hidden, while stored entries stay as they are.
        if (this.codeLength == codeLength) {
            return;
        }
        this.codeLength = codeLength;
        if (etCode != null) {
            etCode.setText("");
        }
        refreshView();
    }

    public interface OnInputListener {
        /**
         * 验证码输入完毕的时候回调
         *
         * @param code 输入的验证码
         */
        void onSuccess(String code);

        /**
         * 输入的时候回调
         */
        void onInput();
    }
}
