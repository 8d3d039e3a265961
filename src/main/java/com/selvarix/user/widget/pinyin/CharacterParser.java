/*
 * One shared instance converts a string to pinyin with pinyin4j. Each Chinese character becomes
 * its first listed reading, in lower case without tones. ASCII letters are kept, lower-cased.
 * Anything else, such as digits, spaces and punctuation, is dropped.
 */
package com.selvarix.user.widget.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese text in pinyin: lower-case letters only, without tones.
 */
public class CharacterParser {
    private static CharacterParser characterParser = new CharacterParser();
    /**
     * Built once in the private constructor and reused by every getSpelling call.
     */
    private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so the reading lü comes out as lv.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return characterParser;
    }

    public String getSpelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        for (char c : chs.toCharArray()) {
            String[] pinyins = null;
            try {
                // Yields null for non-Chinese characters, which sends them to the letter check
                // below.
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (pinyins != null && pinyins.length > 0) {
                // Only the first reading is kept, so a character with several readings always gets
                // the one pinyin4j lists first.
                buffer.append(pinyins[0]);
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                buffer.append(Character.toLowerCase(c));
            }
        }
        return buffer.toString();
    }
}
