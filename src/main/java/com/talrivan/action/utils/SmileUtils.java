/*
 * Turns brace-wrapped emoji codes inside chat text into inline images. When the class loads, a
 * static set of known codes is built once from EmojiUtils.getExpressionRes(). getSmiledText scans
 * the text with SMILE_CODE and lays an ImageSpan over each match that is in that set. containsKey
 * tests a code against the same set. The public constants name the codes for callers; neither
 * method reads them.
 */
package com.talrivan.action.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description: 表情文字转换. Each emoji of EmojiUtils.getExpressionRes() is written in text as
 * "{name}" and shown with the drawable of the same name. The public fields are looked up by name
 * (OnETextItemClickListener uses reflection), so keep their names.
 */
public class SmileUtils {
    /**
     * Neither getSmiledText nor containsKey reads these constants, so a code becomes an image only
     * when its name also comes from EmojiUtils.getExpressionRes(); adding a field here alone makes
     * no new emoji appear.
     */
    public static final String smile01 = "{smile01}";
    public static final String smile02 = "{smile02}";
    public static final String smile03 = "{smile03}";
    public static final String smile04 = "{smile04}";
    public static final String smile05 = "{smile05}";
    public static final String smile06 = "{smile06}";
    public static final String smile07 = "{smile07}";
    public static final String smile08 = "{smile08}";
    public static final String smile09 = "{smile09}";
    public static final String smile10 = "{smile10}";
    public static final String smile11 = "{smile11}";
    public static final String smile12 = "{smile12}";
    public static final String smile13 = "{smile13}";
    public static final String smile14 = "{smile14}";
    public static final String smile15 = "{smile15}";
    public static final String smile16 = "{smile16}";
    public static final String smile17 = "{smile17}";
    public static final String smile18 = "{smile18}";
    public static final String smile19 = "{smile19}";
    public static final String smile20 = "{smile20}";
    /**
     * For example, {cry03} matches SMILE_CODE with group(1) cry03, which getSmiledText looks up as
     * the drawable named cry03.
     */
    public static final String cry01 = "{cry01}";
    public static final String cry02 = "{cry02}";
    public static final String cry03 = "{cry03}";
    public static final String cry04 = "{cry04}";
    public static final String cry05 = "{cry05}";
    public static final String cry06 = "{cry06}";
    public static final String cry07 = "{cry07}";
    public static final String cry08 = "{cry08}";
    public static final String cry09 = "{cry09}";
    public static final String cry10 = "{cry10}";
    public static final String cry11 = "{cry11}";
    public static final String cry12 = "{cry12}";
    public static final String cry13 = "{cry13}";
    public static final String cry14 = "{cry14}";
    public static final String cry15 = "{cry15}";
    public static final String cry16 = "{cry16}";
    public static final String cry17 = "{cry17}";
    public static final String cry18 = "{cry18}";
    public static final String cry19 = "{cry19}";
    public static final String cry20 = "{cry20}";
    /**
     * Numbers stay two digits wide because SMILE_CODE wants exactly two: {et21} would still match,
     * but {et100} would not and would stay plain text.
     */
    public static final String et01 = "{et01}";
    public static final String et02 = "{et02}";
    public static final String et03 = "{et03}";
    public static final String et04 = "{et04}";
    public static final String et05 = "{et05}";
    public static final String et06 = "{et06}";
    public static final String et07 = "{et07}";
    public static final String et08 = "{et08}";
    public static final String et09 = "{et09}";
    public static final String et10 = "{et10}";
    public static final String et11 = "{et11}";
    public static final String et12 = "{et12}";
    public static final String et13 = "{et13}";
    public static final String et14 = "{et14}";
    public static final String et15 = "{et15}";
    public static final String et16 = "{et16}";
    public static final String et17 = "{et17}";
    public static final String et18 = "{et18}";
    public static final String et19 = "{et19}";
    public static final String et20 = "{et20}";
    /**
     * Only lowercase letters may come before the digits; SMILE_CODE has no uppercase letters or
     * underscores, so {Hand01} or {hand_01} would never be matched.
     */
    public static final String hand01 = "{hand01}";
    public static final String hand02 = "{hand02}";
    public static final String hand03 = "{hand03}";
    public static final String hand04 = "{hand04}";
    public static final String hand05 = "{hand05}";
    public static final String hand06 = "{hand06}";
    public static final String hand07 = "{hand07}";
    public static final String hand08 = "{hand08}";
    public static final String hand09 = "{hand09}";
    public static final String hand10 = "{hand10}";
    public static final String hand11 = "{hand11}";
    public static final String hand12 = "{hand12}";
    public static final String hand13 = "{hand13}";
    public static final String hand14 = "{hand14}";
    public static final String hand15 = "{hand15}";
    public static final String hand16 = "{hand16}";
    public static final String hand17 = "{hand17}";
    public static final String hand18 = "{hand18}";
    public static final String hand19 = "{hand19}";
    public static final String hand20 = "{hand20}";
    public static final String food01 = "{food01}";
    public static final String food02 = "{food02}";
    public static final String food03 = "{food03}";
    public static final String food04 = "{food04}";
    public static final String food05 = "{food05}";
    public static final String food06 = "{food06}";
    public static final String food07 = "{food07}";
    public static final String food08 = "{food08}";
    public static final String food09 = "{food09}";
    public static final String food10 = "{food10}";
    public static final String food11 = "{food11}";
    public static final String food12 = "{food12}";
    public static final String food13 = "{food13}";
    public static final String food14 = "{food14}";
    public static final String food15 = "{food15}";
    public static final String food16 = "{food16}";
    public static final String food17 = "{food17}";
    public static final String food18 = "{food18}";
    public static final String food19 = "{food19}";
    public static final String food20 = "{food20}";
    public static final String animal01 = "{animal01}";
    public static final String animal02 = "{animal02}";
    public static final String animal03 = "{animal03}";
    public static final String animal04 = "{animal04}";
    public static final String animal05 = "{animal05}";
    public static final String animal06 = "{animal06}";
    public static final String animal07 = "{animal07}";
    public static final String animal08 = "{animal08}";
    public static final String animal09 = "{animal09}";
    public static final String animal10 = "{animal10}";
    public static final String animal11 = "{animal11}";
    public static final String animal12 = "{animal12}";
    public static final String animal13 = "{animal13}";
    public static final String animal14 = "{animal14}";
    public static final String animal15 = "{animal15}";
    public static final String animal16 = "{animal16}";
    public static final String animal17 = "{animal17}";
    public static final String animal18 = "{animal18}";
    public static final String animal19 = "{animal19}";
    public static final String animal20 = "{animal20}";
    public static final String flower01 = "{flower01}";
    public static final String flower02 = "{flower02}";
    public static final String flower03 = "{flower03}";
    public static final String flower04 = "{flower04}";
    public static final String flower05 = "{flower05}";
    public static final String flower06 = "{flower06}";
    public static final String flower07 = "{flower07}";
    public static final String flower08 = "{flower08}";
    public static final String flower09 = "{flower09}";
    public static final String flower10 = "{flower10}";
    public static final String flower11 = "{flower11}";
    public static final String flower12 = "{flower12}";
    public static final String flower13 = "{flower13}";
    public static final String flower14 = "{flower14}";
    public static final String flower15 = "{flower15}";
    public static final String flower16 = "{flower16}";
    public static final String flower17 = "{flower17}";
    public static final String flower18 = "{flower18}";
    public static final String flower19 = "{flower19}";
    public static final String flower20 = "{flower20}";
    public static final String life01 = "{life01}";
    public static final String life02 = "{life02}";
    public static final String life03 = "{life03}";
    public static final String life04 = "{life04}";
    public static final String life05 = "{life05}";
    public static final String life06 = "{life06}";
    public static final String life07 = "{life07}";
    public static final String life08 = "{life08}";
    public static final String life09 = "{life09}";
    public static final String life10 = "{life10}";
    public static final String life11 = "{life11}";
    public static final String life12 = "{life12}";
    public static final String life13 = "{life13}";
    public static final String life14 = "{life14}";
    public static final String life15 = "{life15}";
    public static final String life16 = "{life16}";
    public static final String life17 = "{life17}";
    public static final String life18 = "{life18}";
    public static final String life19 = "{life19}";
    public static final String life20 = "{life20}";
    public static final String day01 = "{day01}";
    public static final String day02 = "{day02}";
    public static final String day03 = "{day03}";
    public static final String day04 = "{day04}";
    public static final String day05 = "{day05}";
    public static final String day06 = "{day06}";
    public static final String day07 = "{day07}";
    public static final String day08 = "{day08}";
    public static final String day09 = "{day09}";
    public static final String day10 = "{day10}";
    public static final String day11 = "{day11}";
    public static final String day12 = "{day12}";
    public static final String day13 = "{day13}";
    public static final String day14 = "{day14}";
    public static final String day15 = "{day15}";
    public static final String day16 = "{day16}";
    public static final String day17 = "{day17}";
    public static final String day18 = "{day18}";
    public static final String day19 = "{day19}";
    public static final String day20 = "{day20}";
    /**
     * This is the last of ten groups of twenty codes, numbered 01 to 20, 200 codes in all.
     */
    public static final String others01 = "{others01}";
    public static final String others02 = "{others02}";
    public static final String others03 = "{others03}";
    public static final String others04 = "{others04}";
    public static final String others05 = "{others05}";
    public static final String others06 = "{others06}";
    public static final String others07 = "{others07}";
    public static final String others08 = "{others08}";
    public static final String others09 = "{others09}";
    public static final String others10 = "{others10}";
    public static final String others11 = "{others11}";
    public static final String others12 = "{others12}";
    public static final String others13 = "{others13}";
    public static final String others14 = "{others14}";
    public static final String others15 = "{others15}";
    public static final String others16 = "{others16}";
    public static final String others17 = "{others17}";
    public static final String others18 = "{others18}";
    public static final String others19 = "{others19}";
    public static final String others20 = "{others20}";

    /**
     * group() is the whole code with its braces and is used for the set lookup; group(1) is the
     * bare name and is used for the drawable lookup. The closing brace must follow the two digits
     * at once: in {smile123}, [a-z]+ takes smile and [0-9]{2} takes 12, but 3 is not }, so there
     * is no match.
     */
    private static final Pattern SMILE_CODE = Pattern.compile("\\{([a-z]+[0-9]{2})\\}");

    /**
     * Holds codes in braced form, such as {smile01}, not bare names. Only the static block adds to
     * it; after that, both methods only read it.
     */
    private static final Set<String> emoticons = new HashSet<String>();

    static {
        // Runs once, when the class is first used. A name from getExpressionRes that does not fit
        // SMILE_CODE is still stored, so containsKey accepts it, but getSmiledText can never match
        // it in text.
        for (String name : EmojiUtils.getExpressionRes()) {
            emoticons.add("{" + name + "}");
        }
    }

    /**
     * 将文字中的表情代码替换成表情图片
     */
    public static Spannable getSmiledText(Context context, String text) {
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
        // The matcher runs over the original String, whose indexes equal those of the Spannable
        // because no characters are replaced; the image covers the characters of the code rather
        // than removing them.
        Matcher matcher = SMILE_CODE.matcher(text);
        // find resumes after each match, so codes next to each other, such as {smile01}{cry02},
        // each get their own span.
        while (matcher.find()) {
            // A code that fits the pattern but is not in the set, such as {abc12}, is left as
            // text.
            if (emoticons.contains(matcher.group())) {
                // Looks up the drawable in this app's package whose name is the code without
                // braces, so {smile01} gives the drawable smile01.
                int resId = context.getResources().getIdentifier(matcher.group(1), "drawable",
                        context.getPackageName());
                // The span runs from start up to end, exclusive: in hi{smile01}!, start is 2 and
                // end is 11, so the nine characters of the code show as one image.
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span.
                spannable.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Returned even when no span was set; text without known codes shows the same as plain
        // text.
        return spannable;
    }

    /**
     * Expects the braced form: containsKey("{smile01}") tests the same set that getSmiledText
     * uses, while a string without braces is never found, because every entry starts with {.
     */
    public static boolean containsKey(String key) {
        return emoticons.contains(key);
    }
}
