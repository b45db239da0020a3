package sdk.Common;

/**
 * Finds and removes emoji: pictographs, symbols and dingbats, flags, and the joiners and
 * variation selectors that build them.
 */
public class EmojiUtil {
	private static boolean isEmoji(int cp) {
		return (cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF)
				|| (cp >= 0x2B00 && cp <= 0x2BFF) || cp == 0x200D || cp == 0xFE0F || cp == 0x20E3;
	}

	public static boolean containsEmoji(String source) {
		for (int i = 0; i < source.length(); i = source.offsetByCodePoints(i, 1)) {
			if (isEmoji(source.codePointAt(i))) {
				return true;
			}
		}
		return false;
	}

	public static String filterEmoji(String source) {
		StringBuilder out = new StringBuilder(source.length());
		for (int i = 0; i < source.length(); i = source.offsetByCodePoints(i, 1)) {
			int cp = source.codePointAt(i);
			if (!isEmoji(cp)) {
				out.appendCodePoint(cp);
			}
		}
		return out.toString();
	}
}
