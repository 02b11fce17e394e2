/*
 * Joins lines into one spannable text with a bullet before each.
 */
package com.brivotra.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;

public class BulletTextUtil {

	/** One bulleted paragraph per line, the text leadingMargin pixels from its bullet. */
	public static CharSequence makeBulletList(int leadingMargin, CharSequence... lines) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		for (int i = 0; i < lines.length; i++) {
			int start = sb.length();
			sb.append(lines[i]);
			// Each span also covers its line's newline, making every line its own bulleted
			// paragraph; the last line gets no newline.
			if (i + 1 < lines.length)
				sb.append('\n');
			sb.setSpan(new BulletSpan(leadingMargin), start, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return sb;
	}
}
