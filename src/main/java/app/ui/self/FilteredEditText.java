/*
 * Edit text that rejects inserted characters other than CJK ideographs, ASCII letters, digits,
 * underscore and the symbols in allowedSymbols. A TextWatcher saves the text before each change.
 * When any inserted character fails the check, it puts the saved text back and moves the caret to
 * the end. The restoring flag marks the change made by that restore, so the watcher neither saves
 * nor checks it. Static helpers test a string for characters outside a set of code ranges, and
 * another helper tests for emoji ranges.
 */
package app.ui.self;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p><br/>
 * app.ui.self.FilteredEditText
 * <p><br/>
 *
 */
public class FilteredEditText extends android.support.v7.widget.AppCompatEditText {

    // 除文字和数字外允许输入的符号
    public String allowedSymbols = "~!@#$%^&*()[]{}<>\"\"|,.?'~！@#￥%……&*（）【】｛｝《》“”|，。？‘’";
    /**
     * True from the restoring setText until the onTextChanged it triggers clears the flag. While
     * it is true, beforeTextChanged skips saving, so lastText keeps the last accepted text.
     */
    public boolean restoring;
    public int lastSelection;
    public String lastText;
    public android.content.Context context;


    public FilteredEditText(android.content.Context context) {
        super(context);
        this.context = context;
        initWatcher();
    }

    public FilteredEditText(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initWatcher();
    }

    public FilteredEditText(android.content.Context context, android.util.AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initWatcher();
    }

    /**
     * 是否含有非法字符
     */
    public static boolean hasInvalidChar(String text) {
        int length = text.length();
        // Returns at the first character that isValidChar rejects. An empty string returns false.
        for (int i = 0; i < length; i++) {
            if (!isValidChar(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidChar(char c) {
        // 0x0 ：空字符
        // 0x9 ：制表符
        // 0xA ：换行符
        // 0xD ：回车符
        return ((c == 0x0) || (c == 0x9) || (c == 0xA)
                || (c == 0xD) || ((c >= 0x20) && (c <= 0xD7FF))
                || ((c >= 0xE000) && (c <= 0xFFFD))
                || ((c >= 0x10000) && (c <= 0x10FFFF)));
    }

    private void initWatcher() {
        this.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!restoring) {
                    // 记住当前的cursor的位置
                    lastSelection = getSelectionEnd();
                    // 记住当前的字符串
                    lastText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (restoring) {
                    restoring = false;
                    return;
                }
                // The inserted text starts at start, also when it replaces a selection or a
                // composing region; if the text is too short for that span, nothing is checked.
                if (s.length() < (start + count)) {
                    return;
                }
                // E.g. "ab" with the cursor at 2 and "c" typed: start is 2 and count is 1, so the
                // "c" at index 2 is checked.
                String input = s.subSequence(start, start + count).toString();
                char[] inputArray = input.toCharArray();
                for (char c : inputArray) {
                    // A space or a letter such as é fails both tests, because isWordText's \w
                    // matches only ASCII word characters here, so typing either one reverts the
                    // field.
                    if (!isWordText(String.valueOf(c)) && !allowedSymbols.contains((String.valueOf(c)))) {
                        // 发现问题了需要恢复到上次的状态
                        restoring = true;
                        // setText runs the watcher again inside this call. restoring makes that
                        // nested pass skip both saving and checking.
                        setText(lastText);
                        Editable editable = getText();
                        if (editable instanceof Spannable) {
                            // The caret goes to the end of the restored text, not back to
                            // lastSelection.
                            Selection.setSelection(editable, editable.length());
                        }
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {

            }
        });
    }

    /**
     * 是否是表情
     */
    public boolean containsEmoji(String text) {
        String regex = "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]";
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Matcher m = p.matcher(text);
        // find() succeeds as soon as a single character anywhere in text falls in one of the three
        // ranges.
        if (m.find()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isWordText(String text) {
        // The watcher calls this with one character at a time. CASE_INSENSITIVE and UNICODE_CASE
        // do not widen \w beyond ASCII.
        String regex = "^[\u4e00-\u9fa5\\w\\d]+$";
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Matcher m = p.matcher(text);
        return m.find();
    }

}
