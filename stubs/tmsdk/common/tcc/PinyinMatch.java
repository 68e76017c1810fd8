/* Stand-in (stubs/) for the host phone app's pinyin helper: turns Chinese characters into pinyin (ICU Han-Latin) for sorting. */
package tmsdk.common.tcc;

import android.content.Context;
import android.icu.text.Transliterator;

public class PinyinMatch {
    private final Transliterator han = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    public PinyinMatch(Context context) {
    }

    public String match(String text) {
        return text == null ? null : han.transliterate(text);
    }
}
