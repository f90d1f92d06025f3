package uk.co.pelvafen.p1utils.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * A shape drawn only as an outline, used as a themed border behind a view. The inside stays
 * transparent, and the stroke is kept wholly within the bounds so no part of it is clipped.
 */
public class CustomBorderDrawable extends ShapeDrawable {

	private final int borderWidth;

	public CustomBorderDrawable(Shape shape, int borderWidth, int r, int g, int b) {
		super(shape);
		this.borderWidth = Math.max(0, borderWidth);
		Paint paint = getPaint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(this.borderWidth);
		paint.setColor(Color.rgb(r, g, b));
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	@Override
	protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
		if (borderWidth == 0) {
			return;
		}
		// The stroke is centred on the outline: move it half a width inwards.
		float half = borderWidth / 2f;
		shape.resize(getBounds().width() - borderWidth, getBounds().height() - borderWidth);
		int save = canvas.save();
		canvas.translate(half, half);
		shape.draw(canvas, paint);
		canvas.restoreToCount(save);
	}
}
