package velravan.alexey.my_util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text with a relief: a light shadow below and right of the letters. Callers size it by layout
 * only, so the text size follows the view: 60% of its height, smaller when the text would not fit
 * its width.
 */
public class ReliefTextView extends TextView {

	public ReliefTextView(Context context) {
		super(context);
		setShadowLayer(1.5f, 1, 1, Color.WHITE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitTextSize();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fitTextSize();
	}

	/**
	 * The largest size at which the text fits on one line, or wrapped onto up to four; a letter
	 * is taken as about 0.55 of the size wide.
	 */
	private void fitTextSize() {
		if (getHeight() > 0) {
			float size = 0;
			for (int lines = 1; lines <= 4; lines++) {
				size = Math.max(size, Math.min(getHeight() * 0.6f / lines,
						getWidth() * 1.8f * lines / Math.max(1, length())));
			}
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
