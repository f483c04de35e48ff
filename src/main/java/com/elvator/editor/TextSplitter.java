/*
 * Splits editor text into speakable segments by sets of separator characters and keeps the related
 * settings in SpeechManager preferences. The constructor calls loadSettings, which builds the list
 * of SplitMode entries that segment lookups read through the current mode index. splitAsync hands
 * text to splitByRegex, which cuts at separator matches and passes each piece to createItems for
 * list rows, while findSegmentBounds and findSegmentBoundsBySeparator locate one segment around a
 * cursor. A static block sets up the shared voice preference keys once per class load.
 */
package com.elvator.editor;

import com.alibaba.fastjson.JSON;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;

import com.elvator.support.ui.CommandListItem;
import com.elvator.common.SpeechManager;
import com.elvator.support.Fusion;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.IAsyncTask;
import com.elvator.support.tts.InVoiceEngine;
import com.elvator.support.tts.InVoicePreference;
import com.elvator.support.ui.CommonListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextSplitter {
    public static String EN_VOLUME_KEY = "teleprompter_en_volume";
    public static String EN_PITCH_KEY = "teleprompter_en_pitch";
    public static String EN_NUMBER_KEY = "teleprompter_en_number";
    public static String EN_WORD_KEY = "teleprompter_en_word";
    public static String EN_STYLE_KEY = "teleprompter_en_style";
    public static String EN_EFFECT_KEY = "teleprompter_en_effect";
    public static String INVOICE_ORDINAL_KEY = "teleprompter_InVoice_Ordinal";
    public static String TTS_ENGINE_PACKAGE_KEY = "teleprompter_tts_engine_package";
    public static String ROLE_KEY = "teleprompter_role", SPEED_KEY = "teleprompter_speed";
    public static String VOLUME_KEY = "teleprompter_volume", PITCH_KEY = "teleprompter_pitch";
    public static String NUMBER_KEY = "teleprompter_number", WORD_KEY = "teleprompter_word";
    public static String STYLE_KEY = "teleprompter_style", EFFECT_KEY = "teleprompter_effect";
    public static String CN_ROLE_KEY = "teleprompter_cn_role", CN_SPEED_KEY = "teleprompter_cn_speed";
    public static String CN_VOLUME_KEY = "teleprompter_cn_volume", CN_PITCH_KEY = "teleprompter_cn_pitch";
    public static String CN_NUMBER_KEY = "teleprompter_cn_number", CN_WORD_KEY = "teleprompter_cn_word";
    public static String CN_STYLE_KEY = "teleprompter_cn_style", CN_EFFECT_KEY = "teleprompter_cn_effect";
    public static String EN_ROLE_KEY = "teleprompter_en_role", EN_SPEED_KEY = "teleprompter_en_speed";
    /**
     * Shared by all instances and set up once by the static block that follows.
     */
    public static final InVoicePreference preference = new InVoicePreference(null);
    static {
        preference.setPRE_INVOICE_ORDINAL(INVOICE_ORDINAL_KEY);
        preference.setPRE_PACKAGE(TTS_ENGINE_PACKAGE_KEY);
        preference.setSingleVoiceKeys(ROLE_KEY, SPEED_KEY, VOLUME_KEY, PITCH_KEY, NUMBER_KEY, WORD_KEY, STYLE_KEY, EFFECT_KEY);
        preference.setDoubleCNVoiceKeys(CN_ROLE_KEY, CN_SPEED_KEY, CN_VOLUME_KEY, CN_PITCH_KEY,
                CN_NUMBER_KEY, CN_WORD_KEY, CN_STYLE_KEY, CN_EFFECT_KEY);
        preference.setDoubleENVoiceKeys(EN_ROLE_KEY, EN_SPEED_KEY, EN_VOLUME_KEY, EN_PITCH_KEY,
                EN_NUMBER_KEY, EN_WORD_KEY, EN_STYLE_KEY, EN_EFFECT_KEY);
        // Only when no voice ordinal is stored yet is an engine chosen from an older setting: 0
        // turns voice off, 2 selects ThirdVoice, and any other value, including the default 1,
        // selects SingleVoice.
        if (SpeechManager.getInstance().getInt(INVOICE_ORDINAL_KEY, -1) == -1) {
            switch (SpeechManager.getInstance().getInt("supperedit_teleprompter_tts", 1)) {
                case 0:
                    preference.setInVoiceEngine(InVoiceEngine.Off);
                    break;
                default:
                    preference.setInVoiceEngine(InVoiceEngine.SingleVoice);
                    break;
                case 2:
                    preference.setInVoiceEngine(InVoiceEngine.ThirdVoice);
                    break;
            }
        }
    }

    private List<SplitMode> splitModes;
    /**
     * Index into splitModes, persisted on each change; when customModesOnly is off it counts the
     * two built-in modes placed in front.
     */
    private int currentSplitMode = 0;
    private int textSize;
    private int teleprompterDelay;
    private boolean skipEmptyLine;

    /**
     * When true, the sentence and line modes are left out and only the numbered schemes or stored
     * modes appear.
     */
    private final boolean customModesOnly;

    public TextSplitter(boolean customModesOnly) {
        this.customModesOnly = customModesOnly;
        loadSettings();
    }

    /**
     * Cuts content into rows of at most 500 characters; offset is where content starts in the full
     * text. A 1200-character piece at offset 100 gives rows starting at 100, 600 and 1100 with
     * lengths 500, 500 and 200. Rows that isPunctuationOnly rejects are dropped but still advance
     * the position.
     */
    private List<CommandListItem> createItems(CharSequence content, int offset) {
        List<CommandListItem> items = new ArrayList<>();
        int currentStart = 0, currentEnd;
        while (currentStart < content.length()) {
            currentEnd = Math.min(content.length(), currentStart + 500);
            CharSequence line = content.subSequence(currentStart, currentEnd);
            if (!isPunctuationOnly(line)) {
                // In multi-select mode the row label shows its selection state, and the spoken
                // text always matches the label.
                CommandListItem item = new CommandListItem() {
                    @Override
                    protected String getItem() {
                        if (isMultiSelectable()) {
                            return cmdStr + " [" + (isMultiSelected() ? "已选中" : "未选中") + "]";
                        }
                        return super.getItem();
                    }

                    @Override
                    protected String getSpeakString() {
                        return getItem();
                    }
                };
                // The id is the row's absolute start offset in the full text.
                item.cmdStrId = currentStart + offset;
                item.cmdStr = line.toString();
                items.add(item);
            }

            currentStart = currentEnd;
        }

        return items;
    }

    /**
     * escapedSeparator is used as a regular expression. Each piece runs from the end of the
     * previous match to the end of this one, so the separator stays at the end of its piece; empty
     * content gives an empty list.
     */
    private List<CommandListItem> splitByRegex(CharSequence content, String escapedSeparator) {
        List<CommandListItem> items = new ArrayList<>();
        if (!TextUtils.isEmpty(content)) {
            Matcher matcher = Pattern.compile(escapedSeparator).matcher(content);
            int offset = 0;
            while (matcher.find()) {
                int found = matcher.end();
                // Pieces of one character or less, such as a separator right after another,
                // produce no rows.
                if (found - offset > 1) {
                    items.addAll(createItems(content.subSequence(offset, found), offset));
                }
                offset = found;
            }
            // Text after the last match, which has no closing separator, becomes the final piece.
            if (offset < content.length()) {
                items.addAll(createItems(content.subSequence(offset, content.length()), offset));
            }
        }
        return items;
    }

    /**
     * The separator string is a set of characters: the one at offset counts if it occurs anywhere
     * in it.
     */
    private boolean isSeparator(CharSequence text, String separator, int offset) {
        return separator.indexOf(text.charAt(offset)) != -1;
    }

    /**
     * The first two modes are present only when customModesOnly is off. They are then also put in
     * front of a stored list, so every index after them moves by two.
     */
    private void loadSettings() {
        String allSplitModes = SpeechManager.getInstance().getString("supperedit_all_custom_split_modes", null);
        SplitMode sentenceSplitMode = new SplitMode("按句", "。.！!？?；;\n…", true);
        SplitMode lineSplitMode = new SplitMode("按航", "\n", true);
        SplitMode splitMode1 = new SplitMode("方案1", "，,、。.！!？?；;：:—\n…", false);
        SplitMode splitMode2 = new SplitMode("方案2", "，,、。.！!？?；;：:—“”\"《》<>\n…", false);
        SplitMode splitMode3 = new SplitMode("方案3", "，,、。.！!？?；;：:—“”\"《》<>·`（）()【】[]{}\n…", false);
        SplitMode splitMode4 = new SplitMode("方案4", "，,、。.！!？?；;：:—“”\"《》<>·`（）()【】[]{}~@#$￥%^&*/\\_=\n 　+-©…", false);
        // With nothing stored the four numbered schemes are used; otherwise the stored JSON list
        // replaces them.
        if (TextUtils.isEmpty(allSplitModes)) {
            splitModes = new ArrayList<>();
            if (!customModesOnly) {
                splitModes.add(sentenceSplitMode);
                splitModes.add(lineSplitMode);
            }
            splitModes.add(splitMode1);
            splitModes.add(splitMode2);
            splitModes.add(splitMode3);
            splitModes.add(splitMode4);
        } else {
            splitModes = JSON.parseArray(allSplitModes, SplitMode.class);
            if (!customModesOnly) {
                splitModes.add(0, sentenceSplitMode);
                splitModes.add(1, lineSplitMode);
            }
        }
        // Defaults when unset: skip empty lines on, text size 14, first mode, delay level 10.
        skipEmptyLine = SpeechManager.getInstance().getBoolean("supperedit_skip_empty_line", true);
        textSize = SpeechManager.getInstance().getInt("supperedit_text_size", 14);
        currentSplitMode = SpeechManager.getInstance().getInt("supperedit_current_split_mode", 0);
        teleprompterDelay = SpeechManager.getInstance().getInt("supperedit_teleprompter_delay", 10);
    }

    /**
     * An invalid current mode falls back to the first mode, and index 0 is persisted so later
     * calls agree.
     */
    public SplitMode getCurrentSplitMode() {
        SplitMode mode = splitModes.get(currentSplitMode);
        if (!mode.isValid()) {
            mode = splitModes.get(0);
            setCurrentSplitMode(0);
        }
        return mode;
    }

    public CharSequence getCurrentSegment(DMEditText editText, int textPosition) {
        int[] currentSegment = getCurrentSegmentRange(editText, textPosition);
        // Empty text gives start -1 and so an empty segment.
        return currentSegment[0] == -1 ? "" : editText.getText().subSequence(currentSegment[0], currentSegment[1]);
    }

    public String getDelayDescription(int level) {
        // Level 0 has its own description; every other level is read out as its number.
        return level == 0 ? "以正常标点停顿的时间为听读间隔" : "等级 " + level;
    }

    // Derives a file name from the first line that starts with a letter, digit or CJK character.
    public String getDefaultFileName(DMEditText editText) {
        Editable text = editText.getText();
        Matcher matcher = Pattern.compile("([0-9a-zA-Z一-龥].*)[\r\n]?").matcher(text);
        // Group 1 runs from the first such character to the end of its line, because the dot does
        // not cross a line break; with no match the first 500 characters are used. Spaces,
        // characters not allowed in file names and line breaks are removed, so a line "# Hello:
        // World" yields "HelloWorld", then the name is cut to 70 characters.
        String fileName = (matcher.find() ? matcher.group(1) : text.subSequence(0, Math.min(500, text.length())).toString())
                .replaceAll("[ \\\\\\/\\:\\*\\?\\\"\\<\\>\\|]", "").replaceAll("[\n\r\t]", "");
        return fileName.length() > 70 ? fileName.substring(0, 70) : fileName;
    }

    // Large texts are split in the background behind a progress dialog.
    public void splitAsync(Activity activity, final CharSequence content, final String escapedSeparator,
                           final CommonListFragment.RefreshRequestHandler handler) {
        // Below 20000 characters the split runs on the caller's thread and the handler gets the
        // list at once.
        if (content.length() < 20000) {
            handler.onRefreshRequest(splitByRegex(content, escapedSeparator));
            return;
        }
        AsyncTaskDialog.open(activity, null, "拆分", new IAsyncTask() {
            private List<CommandListItem> items;

            @Override
            public void onCanceled() {
            }

            @Override
            public boolean onFail(int code) {
                return false;
            }

            @Override
            public boolean onSuccess() {
                // Hands over the list that doInBackground stored in items.
                handler.onRefreshRequest(items);
                return true;
            }

            @Override
            public Integer doInBackground(AsyncTaskDialog dialog) {
                items = splitByRegex(content, escapedSeparator);
                return 200;
            }
        });
    }

    // Searches backwards for the previous segment or forwards for the next one; a segment spans at most 500 characters.
    public int[] findSegmentBounds(DMEditText editText, int cursor, int step) {
        int[] result = {-1, -1};
        Editable text = editText.getText();
        if (text.length() == 0) return result;

        String separator = getCurrentSplitMode().getSeperator();

        // The cursor is clamped into the text, so a position past the end acts as the last
        // character.
        cursor = Math.max(0, Math.min(cursor, text.length() - 1));
        // Going back, the scan starts left of the cursor. The first separator met ends the
        // previous segment and the next one to its left marks its start; with '.' as separator,
        // "ab.cd.ef" and cursor 7, the separators at 5 and 2 give {3, 6}, the text "cd.". A
        // 500-character walk from the anchor cuts the segment there instead.
        if (step < 0) {
            int left = cursor - 1;
            int anchor = left;
            int right = -1;
            while (true) {
                if (left < 0) {
                    left = -1;
                    break;
                }
                if (anchor - left >= 500) {
                    left = anchor - 500;
                    right = anchor;
                    break;
                }
                if (isSeparator(text, separator, left)) {
                    if (right != -1) {
                        break;
                    }
                    anchor = left;
                    right = anchor;
                }
                left--;
            }
            // With no separator left of the cursor, right stays -1 and the result is {-1, -1};
            // reaching the start makes the segment begin at 0.
            if (right != -1) {
                if (left == -1) {
                    result[0] = 0;
                    result[1] = right + 1;
                } else {
                    result[0] = left + 1;
                    result[1] = right + 1;
                }
            }
        } else {
            // Going forward, the scan first passes the end of the cursor's own segment, then
            // records where the next one starts and stops at its separator; with '.' as separator,
            // "ab.cd.ef" and cursor 1, the separator at 2 is passed, 3 becomes the start and the
            // separator at 5 gives {3, 6}.
            int anchor = cursor;
            boolean passedSeparator = false;
            int start = -1;
            while (true) {
                if (cursor < text.length()) {
                    boolean separatorHit = isSeparator(text, separator, cursor);
                    if (!separatorHit && cursor - anchor < 500) {
                        if (passedSeparator && start == -1) {
                            start = cursor;
                        }
                        cursor++;
                        continue;
                    }
                    // A run of 500 characters without a separator is also treated as a segment
                    // end, and the cut position itself then starts the next segment.
                    if (!passedSeparator) {
                        if (!separatorHit) {
                            start = cursor;
                        }
                        anchor = cursor;
                        passedSeparator = true;
                        cursor++;
                        continue;
                    }
                    if (start == -1) {
                        start = cursor;
                    }
                } else {
                    // At the end of the text a started segment runs to the text's end; if none was
                    // started the result stays {-1, -1}.
                    cursor = -1;
                }
                if (start != -1) {
                    if (cursor == -1) {
                        if (start < text.length()) {
                            result[0] = start;
                            result[1] = text.length();
                        }
                    } else {
                        result[0] = start;
                        result[1] = cursor + 1;
                    }
                }
                break;
            }

        }

        return result;
    }

    /**
     * Returns the segment containing the cursor, bounded by separators or by 500 characters on
     * each side; only empty text gives {-1, -1}.
     */
    public int[] findSegmentBoundsBySeparator(DMEditText editText, int cursor, String separator) {
        int[] result = {-1, -1};
        Editable text = editText.getText();
        if (text.length() == 0) return result;

        // A cursor on a separator is moved back one, so the segment is the one that separator
        // closes: with separator "." in "ab.cd", cursor 2 gives {0, 3}.
        if (cursor > 0 && cursor < text.length() && isSeparator(text, separator, cursor)) {
            cursor--;
        }

        int left, right;
        left = 0;
        right = text.length();

        cursor = Math.max(0, Math.min(cursor, text.length() - 1));
        for (int i = cursor; i >= 0; i--) {
            if (isSeparator(text, separator, i)) {
                // The segment starts after the separator, clamped so it stays within the text.
                left = Math.min(text.length() - 1, i + 1);
                break;
            }
            // Without a separator within 500 characters the edge is cut there; the right side does
            // the same below.
            if (cursor - i >= 500) {
                left = i;
                break;
            }
        }

        for (int i = cursor + 1; i < text.length(); i++) {
            if (isSeparator(text, separator, i)) {
                right = i + 1;
                break;
            }
            if (i - cursor >= 500) {
                right = i;
                break;
            }
        }

        result[0] = left;
        result[1] = right;

        return result;
    }

    public List<SplitMode> getSplitModes() {
        return splitModes;
    }

    public void setCurrentSplitMode(int currentSplitMode) {
        this.currentSplitMode = currentSplitMode;
        SpeechManager.getInstance().putInt("supperedit_current_split_mode", currentSplitMode);
    }

    public int[] getCurrentSegmentRange(DMEditText editText, int cursor) {
        return findSegmentBoundsBySeparator(editText, cursor, getCurrentSplitMode().getSeperator());
    }

    public int getDelayMillis() {
        // Level 10 gives 3000 ms.
        return teleprompterDelay * 300;
    }

    public void setTeleprompterDelay(int delay) {
        teleprompterDelay = delay;
        SpeechManager.getInstance().putInt("supperedit_teleprompter_delay", teleprompterDelay);
    }

    /**
     * Searches the line around the cursor for web addresses, email addresses and several digit
     * patterns and returns the absolute range of the first match that covers the cursor, or {-1,
     * -1}.
     */
    public int[] findUrlOrNumberRange(DMEditText editText, int cursor) {
        int[] result = {-1, -1};
        int[] range = findSegmentBoundsBySeparator(editText, cursor, "\n");
        if (range[0] == -1) return result;

        Pattern pattern = Pattern.compile("((((http://|https://|www\\.)([\\w-]+\\.)+[\\w-]+(/[\\w-./?%#&=+_]*)?)|(([A-Za-z0-9_]+\\.)+(com|cn)(/[\\w-./?%#&=+_]*)?))|([a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+)|([1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12][0-9]|3[01])\\d{3}[0-9xX])|(([1-9]{1})(\\d{18}|\\d{15}))|(((1[3-9][0-9])\\d{8})|((\\(?(\\d{3,4})\\)?[- ]?)?(\\d{3,4})[- ]?(\\d{4,5}))|(\\d{5,6})))");
        Matcher matcher = pattern.matcher(editText.getText().subSequence(range[0], range[1]));
        int start, end;
        while (matcher.find()) {
            // Match offsets are relative to the line, so the line start is added.
            start = range[0] + matcher.start();
            end = range[0] + matcher.end();
            if (start <= cursor && cursor < end) {
                result[0] = start;
                result[1] = end;
                break;
            }
        }

        return result;
    }

    public int getTeleprompterDelay() {
        return teleprompterDelay;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        SpeechManager.getInstance().putInt("supperedit_text_size", textSize);
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * Steps through the modes by delta, wrapping at either end, and skips invalid modes; with six
     * modes, index 5 and delta 1 wrap to 0. The chosen index is persisted and its name spoken.
     */
    public void switchSplitMode(int delta) {
        SplitMode splitMode;
        do {
            currentSplitMode += delta;
            if (currentSplitMode >= splitModes.size()) {
                currentSplitMode = 0;
            } else if (currentSplitMode < 0) {
                currentSplitMode = splitModes.size() - 1;
            }
            splitMode = splitModes.get(currentSplitMode);
            if (splitMode.isValid()) {
                break;
            }
        } while (true);

        SpeechManager.getInstance().putInt("supperedit_current_split_mode", currentSplitMode);
        Fusion.syncTTS(splitMode.getName());
    }

    public boolean isPunctuationOnly(CharSequence text) {
        // Only applies while empty-line skipping is on; text made solely of punctuation, some
        // symbols, spaces or line breaks then counts as punctuation-only.
        if (isSkipEmptyLine() && Pattern.matches("^[\\p{P}<>`~\\$￥\\^= 　\\r\\n]*$", text)) {
            return true;
        }

        return false;
    }

    public boolean isSkipEmptyLine() {
        return skipEmptyLine;
    }

    public void saveSplitModes() {
        // The two modes that loadSettings puts in front are not stored, so they are not added twice.
        String splitModesConfig = JSON.toJSONString(splitModes.subList(customModesOnly ? 0 : 2, splitModes.size()),
                SplitMode.PROPERTY_FILTER);
        SpeechManager.getInstance().putString("supperedit_all_custom_split_modes", splitModesConfig);
    }

    public boolean toggleSkipEmptyLine() {
        // Flips the flag, persists the new value and returns it.
        SpeechManager.getInstance().putBoolean("supperedit_skip_empty_line", skipEmptyLine = !skipEmptyLine);
        return skipEmptyLine;
    }
}
