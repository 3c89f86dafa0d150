package velravan.alexey.my_util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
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
	 * The largest size at which the text fits on one line, or, when it has a space inside, wrapped
	 * onto up to four; its width is measured with the view's own paint.
	 */
	private void fitTextSize() {
		if (getHeight() > 0) {
			String text = getText().toString();
			Paint paint = new Paint(getPaint());
			paint.setTextSize(100);
			// the text's width for each pixel of text size, with a little room for the shadow
			float widthPerSize = Math.max(1, paint.measureText(text)) * 1.05f / 100;
			int maxLines = text.trim().contains(" ") ? 4 : 1;
			float size = 0;
			for (int lines = 1; lines <= maxLines; lines++) {
				size = Math.max(size, Math.min(getHeight() * 0.6f / lines,
						getWidth() * lines / widthPerSize));
			}
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
