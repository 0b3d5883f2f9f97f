package galsavo.com.rimetalk.b2b.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.nio.charset.Charset;

/**
 * Keeps a text field's length, counted in bytes of the given charset, at or under maxBytes.
 * Typed or pasted text beyond that is cut, never in the middle of a character.
 */
public class ByteLengthFilter implements InputFilter {

	private final int maxBytes;
	private final Charset charset;

	public ByteLengthFilter(int maxBytes, String charsetName) {
		this.maxBytes = maxBytes;
		this.charset = Charset.forName(charsetName);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// bytes left for the new text once the replaced part of dest is gone
		int room = maxBytes - byteLength(dest.subSequence(0, dstart)) - byteLength(dest.subSequence(dend, dest.length()));

		int keep = start;
		int used = 0;
		while (keep < end) {
			int next = keep + Character.charCount(Character.codePointAt(source, keep));
			used += byteLength(source.subSequence(keep, next));
			if (used > room) {
				break;
			}
			keep = next;
		}

		if (keep == end) {
			return null; // all of it fits
		}
		return source.subSequence(start, keep);
	}

	private int byteLength(CharSequence text) {
		return text.toString().getBytes(charset).length;
	}
}
