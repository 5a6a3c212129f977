/*
 * Renders a message containing USER and GIFT tags as styled text in which each tag shows only its
 * inner text. parseUser and parseGift collect the tags with regular expressions, and parseHorn
 * returns the string with the tags stripped. setHorn strips the tags while recording where each
 * inner text starts, then places spans at those offsets: clickable colored spans for users and a
 * fixed color for gifts. A user click passes the user's numeric id to the listener, which is read
 * at click time, so it can be set before or after setHorn.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.qcloud.tim.uikit.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HornTextView extends AppCompatTextView {

    public HornTextView(Context context) {
        super(context);
        init();
    }

    public HornTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HornTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMovementMethod(LinkMovementMethod.getInstance());   // lets the clickable spans receive touches
        setHighlightColor(getResources().getColor(R.color.transparent));
    }

    /**
     * Group 1 is the numeric id and group 2 is the inner text. The lazy quantifiers make adjacent
     * tags match separately, so "<USER=1>A</USER><USER=2>B</USER>" gives two matches rather than
     * one.
     */
    public static final String USER_REGEX = "<USER=(\\d+?)>(.*?)</USER>";
    public static final String GIFT_REGEX = "<GIFT=(\\d+?)>(.*?)</GIFT>";

    public void setListener(TextClickListener listener) {
        this.listener = listener;
    }

    /**
     * When this is null, clicks on user spans do nothing.
     */
    public TextClickListener listener;

    /**
     * Returns one HornGift per GIFT tag, in order of appearance, or an empty list if there are
     * none. The gift id in group 1 is not kept, and the index stays 0 until it is set.
     */
    public static List<HornGift> parseGift(String horn) {
        List<HornGift> hornGifts = new ArrayList<>();
        Pattern pattern = Pattern.compile(GIFT_REGEX);
        Matcher matcher = pattern.matcher(horn);
        while (matcher.find()) {
            String tag = matcher.group(0);
            String name = matcher.group(2);
            hornGifts.add(new HornGift(tag, name));
        }

        return hornGifts;
    }

    /**
     * The regex guarantees group 1 is ASCII digits, so parseLong fails only when the id exceeds
     * the long range, which throws NumberFormatException.
     */
    public static List<HornUser> parseUser(String horn) {
        List<HornUser> hornUsers = new ArrayList<>();
        Pattern pattern = Pattern.compile(USER_REGEX);
        Matcher matcher = pattern.matcher(horn);
        while (matcher.find()) {
            String tag = matcher.group(0);
            long id = Long.parseLong(matcher.group(1));
            String nick = matcher.group(2);
            hornUsers.add(new HornUser(tag, nick, id));
        }

        return hornUsers;
    }

    /**
     * Example: "<USER=7>Ann</USER> sent <GIFT=2>Rose</GIFT>" returns "Ann sent Rose". replace
     * swaps every copy of a tag at once, so a later record for a repeated tag gets index -1. User
     * indexes are measured while gift tags are still present.
     */
    public static String parseHorn(String horn) {
        List<HornUser> hornUsers = parseUser(horn);
        List<HornGift> hornGifts = parseGift(horn);

        for (int u = 0; u < hornUsers.size(); u++) {
            int index = horn.indexOf(hornUsers.get(u).all);
            hornUsers.get(u).setIndex(index);
            horn = horn.replace(hornUsers.get(u).all, hornUsers.get(u).nick);
        }

        for (int g = 0; g < hornGifts.size(); g++) {
            int index = horn.indexOf(hornGifts.get(g).all);
            hornGifts.get(g).setIndex(index);
            horn = horn.replace(hornGifts.get(g).all, hornGifts.get(g).name);
        }

        return horn;
    }

    public void setHorn(String horn) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        List<HornUser> hornUsers = parseUser(horn);
        List<HornGift> hornGifts = parseGift(horn);

        // Each index is taken before its tag is replaced, a user's with the gift tags already
        // shortened to their names, so all span ranges refer to the final string appended below.
        // Only the first copy of a tag is replaced, so a repeated tag gets its own index.
        for (int u = 0; u < hornUsers.size(); u++) {
            // Example: in "<GIFT=2>Rose</GIFT> from <USER=7>Ann</USER>", Ann's index is 10 in
            // "Rose from Ann", and the gift's index is 0.
            int index = horn.replaceAll(GIFT_REGEX, "$2").indexOf(hornUsers.get(u).all);
            hornUsers.get(u).setIndex(index);
            // Quoting stops characters such as $ or \ in a tag or nick from being read as regex
            // syntax or group references.
            horn = horn.replaceFirst(Pattern.quote(hornUsers.get(u).all), Matcher.quoteReplacement(hornUsers.get(u).nick));
        }

        for (int g = 0; g < hornGifts.size(); g++) {
            int index = horn.indexOf(hornGifts.get(g).all);
            hornGifts.get(g).setIndex(index);
            horn = horn.replaceFirst(Pattern.quote(hornGifts.get(g).all), Matcher.quoteReplacement(hornGifts.get(g).name));
        }

        builder.append(horn);

        for (int u = 0; u < hornUsers.size(); u++) {

            // Only the first two users get a color. Any other user keeps 0, which updateDrawState
            // treats as leaving the paint color alone.
            int color = 0;
            if (u == 0) {
                color = Color.parseColor("#ff4e8e");
            } else if (u == 1) {
                color = Color.parseColor("#3DA6FF");
            }

            // The id is boxed as a Long and handed back through getObject. The span covers [index,
            // index + nick length).
            builder.setSpan(new NoUnderLineClickable(color, hornUsers.get(u).getId()) {
                @Override
                public void onClick(@NonNull View widget) {
                    if (listener != null) {
                        listener.onTextClick(getObject());
                    }
                }
            }, hornUsers.get(u).getIndex(), hornUsers.get(u).getIndex() + hornUsers.get(u).nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        for (int g = 0; g < hornGifts.size(); g++) {
            // Gifts are colored only and do not respond to clicks.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#30AED5")), hornGifts.get(g).getIndex(), hornGifts.get(g).getIndex() + hornGifts.get(g).getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        setText(builder);
    }

    public interface TextClickListener {
        void onTextClick(Object object);
    }

    /**
     * This is an inner class, so each instance belongs to a HornTextView and can reach its
     * listener; callers supply onClick.
     */
    public abstract class NoUnderLineClickable extends ClickableSpan {
        public int color = 0;
        public boolean underline = false;
        public Object object;

        public NoUnderLineClickable(int color, Object object) {
            this.color = color;
            this.object = object;
        }

        public NoUnderLineClickable(boolean underline, int color, Object object) {
            this.color = color;
            this.underline = underline;
            this.object = object;
        }

        public Object getObject() {
            return object;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            if (color != 0) {
                ds.setColor(color);
            }
            ds.setUnderlineText(underline);
        }
    }

    /**
     * all is the whole matched tag and nick is its inner text. index is the nick's start in the
     * stripped string, set by parseHorn or setHorn.
     */
    public static class HornUser {
        public String all;
        public String nick;
        public long id;
        public int index;

        public HornUser(String all, String nick, long id) {
            setAll(all);
            setNick(nick);
            setId(id);
        }

        public void setAll(String all) {
            this.all = all;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getAll() {
            return all;
        }

        public String getNick() {
            return nick;
        }

        public long getId() {
            return id;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * name is the tag's inner text, and index is its start in the stripped string, set by
     * parseHorn or setHorn.
     */
    public static class HornGift {
        public String all;
        public String name;
        public int index;

        public HornGift(String all, String name) {
            setAll(all);
            setName(name);
        }

        public void setAll(String all) {
            this.all = all;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getAll() {
            return all;
        }

        public String getName() {
            return name;
        }

        public int getIndex() {
            return index;
        }
    }
}
