package com.vellario.android.famy.international;

/**
 * Korean initial-consonant (chosung) search. A Hangul syllable is 0xAC00 + (initial * 21 + vowel)
 * * 28 + final, so each of the 19 initial consonants covers 588 syllables.
 */
final class HangulUtil {

	/**
	 * The last syllable is 0xD7A3 = 0xAC00 + 19 * 588 - 1, so a syllable index divided by 588 is
	 * always 0..18.
	 */
	static final int HANGUL_BEGIN = 0xAC00;
	static final int HANGUL_END = 0xD7A3;

	/** The 19 initial consonants in syllable order, ㄱ ㄲ ㄴ … ㅎ. */
	static final char[] INITIAL_SOUND = {
		'\u3131', '\u3132', '\u3134', '\u3137', '\u3138', '\u3139', '\u3141', '\u3142', '\u3143', '\u3145',
		'\u3146', '\u3147', '\u3148', '\u3149', '\u314A', '\u314B', '\u314C', '\u314D', '\u314E'};

	private HangulUtil() {
	}

	static int[] convertStringToUnicode(String text) {
		int[] codes = new int[text.length()];
		for (int i = 0; i < text.length(); i++) {
			// These are UTF-16 chars, so a character outside the Basic Multilingual Plane gives
			// two surrogate codes.
			codes[i] = text.charAt(i);
		}
		return codes;
	}

	static char convertUnicodeToChar(int code) {
		return (char) code;
	}

	/**
	 * Gives text in the form the query is written in, so that text.indexOf(query) finds it: when
	 * the query is typed in initial consonants only (e.g. "ㄱㅁ"), every Hangul syllable of text is
	 * replaced by its initial consonant ("김민수" → "ㄱㅁㅅ"); otherwise text is returned as it is.
	 */
	static String getHangulInitialSound(String text, String query) {
		if (text == null) return "";
		if (query == null || !isInitialSoundOnly(query)) return text;

		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (HANGUL_BEGIN <= c && c <= HANGUL_END) {
				// Each initial covers 21 vowels * 28 finals = 588 syllables, e.g. '김' U+AE40:
				// 0x240 = 576, 576 / 588 = 0, so ㄱ.
				sb.append(INITIAL_SOUND[(c - HANGUL_BEGIN) / 588]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static boolean isInitialSoundOnly(String query) {
		boolean hasInitial = false;
		for (int i = 0; i < query.length(); i++) {
			char c = query.charAt(i);
			// A query with any full syllable is matched against the text as it is.
			if (HANGUL_BEGIN <= c && c <= HANGUL_END) return false;
			if (isInitialSound(c)) hasInitial = true;
		}
		// An empty query, or one with no initial consonant (e.g. only Latin letters), gives false,
		// so the text is returned unchanged.
		return hasInitial;
	}

	private static boolean isInitialSound(char c) {
		for (char initial : INITIAL_SOUND) {
			if (initial == c) return true;
		}
		return false;
	}
}
