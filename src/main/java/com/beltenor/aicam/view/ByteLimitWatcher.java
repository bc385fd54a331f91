package com.beltenor.aicam.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

/**
 * Wraps a TextWatcher and cuts typed or pasted text so the whole content fits a UTF-8 byte limit.
 * A limit of zero or below turns cutting off, and events are only forwarded.
 */
public class ByteLimitWatcher implements TextWatcher {
    private EditText editText;
    private ByteLimitTextWatcher watcher;
    private int byteLength;

    public ByteLimitWatcher(EditText editText, ByteLimitTextWatcher watcher, int limitByte) {
        this.editText = editText;
        this.watcher = watcher;
        byteLength = limitByte > 0 ? limitByte : 0;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (watcher != null) watcher.beforeTextChanged(s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        Log.i("LDF", " onTextChanged =   s == " + s + "  start = " + start + " before = " + before + " count = " + count);

        if (s != null && s.toString().length() > 0 && count > 0) {
            try {
                if (byteLength > 0) {
                    // 从插入的字符末尾逐个去掉，直到满足字节限制
                    int keep = count;
                    // Drops inserted characters from the end until the text fits. For example,
                    // with limit 6, pasting "中文" after "ab" at start 2 gives 8 bytes when keeping
                    // both, and "ab中" at 5 bytes when keeping one, so keep ends at 1. Text outside
                    // the insertion is never cut. If even zero inserted characters do not fit, the
                    // whole insertion is dropped. A cut never splits a surrogate pair (an emoji).
                    for (int candidate = keep; candidate >= 0; candidate--) {
                        String tmp = s.toString().substring(0, start + candidate) + s.toString().substring(start + count);
                        byte[] bytes = tmp.getBytes("utf-8");
                        if (bytes.length <= byteLength) {
                            Log.i("LDF", " tmp.bytes = " + bytes.length);
                            break;
                        }
                        if (keep > 0) keep--;
                    }
                    if (keep > 0 && keep < count && Character.isHighSurrogate(s.charAt(start + keep - 1))) keep--;
                    String tmp = s.toString().substring(0, start + keep) + s.toString().substring(start + count);
                    if (!tmp.equals(s.toString())) {
                        // The listener is detached around setText so the replacement does not
                        // re-enter onTextChanged. overLimit also runs while detached. The cursor
                        // lands after the kept part.
                        editText.removeTextChangedListener(this);
                        editText.setText(tmp);
                        editText.setSelection(keep + start);
                        if (watcher != null) {
                            watcher.overLimit();
                        }
                        editText.addTextChangedListener(this);
                    }

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Forwarded with this call's original arguments, after any trimming.
        if (watcher != null)
            watcher.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (watcher != null) watcher.afterTextChanged(s);
    }

    /**
     * No-op base, so users override only the callbacks they need. overLimit runs each time input
     * is cut.
     */
    public static class ByteLimitTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        public void overLimit() {
        }
    }
}
