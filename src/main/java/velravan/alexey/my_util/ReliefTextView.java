package velravan.alexey.my_util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text with a relief: a light shadow below and right of the letters. Callers size it by layout
 * only, so the text size follows the view: 60% of its height, smaller when the text would not fit
 * its width on one line.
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

	private void fitTextSize() {
		if (getHeight() > 0) {
			float byWidth = getWidth() * 1.8f / Math.max(1, length());
			setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(getHeight() * 0.6f, byWidth));
		}
	}
}
