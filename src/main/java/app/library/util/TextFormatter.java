package app.library.util;

import java.util.regex.Pattern;

/**
 * Basic text formatter, supports {@code %} argument substitution and
 * the {@code %%} escape sequence only.
 *
 * Text next to a placeholder whose argument is null or empty is removed
 * together with the placeholder.
 */
public class TextFormatter {

	public static void removeMarkedText(StringBuilder target, boolean stripTags) {

		final int length = target.length();
		if (0 == length)
			return; // Empty string

		int index = 0;
		byte[] keep = new byte[length];
		int lastStartIndex = -1;
		int startIndex = 0;

		// Mark areas to keep or discard: text sentinels (0x03) are discarded, and
		// an empty placeholder (0x08) discards the text around it.
		while (index < length) {
			char ch = target.charAt(index);
			if ('\u0003' == ch) {
				keep[index] = 0;
				startIndex = index++;
				lastStartIndex = startIndex;
			} else if ('\b' == ch) {
				int i = startIndex; // Discard from the last text sentinel
				for (; i < length; ++i) {
					ch = target.charAt(i);

					// Stop once past the empty placeholder if a text sentinel preceded it,
					// otherwise at the next text sentinel after it
					final boolean markEnd;
					if (0 != startIndex && i > index) {
						markEnd = true;
					} else if ('\u0003' == ch && i > index) {
						markEnd = true;
					} else {
						markEnd = false;
					}
					if (markEnd)
						break;

					keep[i] = 0;
				}
				lastStartIndex = index;
				index = i;
			} else {
				keep[index++] = 1;
			}
		}

		if (-1 < lastStartIndex) {
			if ('\b' == target.charAt(lastStartIndex)) {
				for (int i = lastStartIndex + 1; i < length; ++i) {
					keep[i] = 0; // Discard everything after a trailing empty placeholder
				}
			}
		}

		if (stripTags) {

			// Keep tag markup from being removed along with discarded text.

			int tagDepth = 0;
			for (int i = 0; i < length; ++i) {
				char ch = target.charAt(i);
				if ('/' == ch) {
					if (i > 0) {
						char ch0 = target.charAt(i - 1);
						if ('<' == ch0) {
							++tagDepth;
						} else {
							tagDepth = 0;
						}
					} else {
						++tagDepth;
					}
				} else if ('<' == ch || tagDepth > 0) {
					++tagDepth;
				}

				if ('>' == ch) {
					for (int j = 0; j < tagDepth; ++j) {
						keep[i - j] = 1;
					}
					tagDepth = 0;
				}
			}
		}

		// Commit marked text removal
		int offset = 0;
		for (int i = 0; i < length; ++i) {
			if (0 == keep[i]) {
				int endIndex = i;
				for (; endIndex < length && 1 != keep[endIndex]; ++endIndex);
				int substringLength = endIndex - i;
				int start = i - offset;
				target.delete(start, start + substringLength);
				offset += substringLength;
				i = endIndex;
			}
		}
	}

	public static final Pattern TAG_PATTERN = Pattern.compile("<\\w+?></\\w+?>");

	/**
	 * Removes empty tag pairs, such as {@code <b></b>}, that are left by the
	 * {@link TextFormatter#format} method after all of the arguments are
	 * substituted.
	 *
	 * @param target String from which empty tag pairs are to be removed
	 * @return String without empty tag pairs
	 */
	public static String stripTags(StringBuilder target) {
		return TAG_PATTERN.matcher(target).replaceAll("");
	}

	/**
	 * Matches a percent sign placeholder, {@code %}, to each element in
	 * the set of format arguments. Percent signs can be escaped using
	 * {@code %%}.
	 *
	 * Non-empty arguments are enclosed in {@code 0x03} sentinels and empty or
	 * null arguments are replaced with {@code 0x08}; the marked text is then
	 * removed.
	 *
	 * @param fmt String to format
	 * @param args String arguments matching any format place
	 * @return Unannotated and unescaped String reformatted with the set of format
	 *         arguments. Empty tag pairs are removed if the string contains tags.
	 */
	public static String format(String fmt, String... args) {
		String formatted;
		int length = fmt.length();
		if (0 == length) {
			formatted = "";
		} else {
			boolean stripTags = false;

			int index = 0; // Character index
			int substitutionIndex = 0; // Argument index

			StringBuilder target = new StringBuilder(fmt);
			while (index < length) {
				char ch = target.charAt(index);
				if ('<' == ch) {
					stripTags = true;
				}
				if ('%' == ch) {
					char ch0 = target.charAt(index + 1);
					if ('%' == ch0) {
						// Escape for format argument, pull one percent sign
						target.deleteCharAt(index);
						length -= 1;
						index += 1;
					} else {
						// Replace the placeholder with the sentinel-enclosed argument, or with
						// the empty marker, for the keep/discard marking algorithm.
						String substitution = args[substitutionIndex++];
						String replacement;
						if (null != substitution && substitution.length() > 0) {
							replacement = String.format("%c%s%c",
									'\u0003', substitution, '\u0003');
						} else {
							replacement = String.valueOf('\b');
						}
						target.replace(index, index + 2, replacement);
						final int substitutionLength = replacement.length();
						length -= 2;
						length += substitutionLength;
						index += substitutionLength;
					}
				} else {
					index += 1;
				}
			}

			removeMarkedText(target, stripTags);
			formatted = target.toString();
			if (stripTags) {
				formatted = stripTags(target);
			}
		}
		return formatted;
	}
}
