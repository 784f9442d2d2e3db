/*
 * Draws a shape with its fill paint and then a width-1 opaque grey outline on top, the outline
 * colour parsed from the hex text 7f7f7f.
 */
package com.calvaza.android.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public class RoundedBorderDrawable extends ShapeDrawable
{
	public RoundedBorderDrawable(Shape s)
	{
		super(s);
		fillpaint = getPaint();
		// (Use the same paint as a starting point)
		strokepaint = new Paint(fillpaint);
		strokepaint.setStyle(Paint.Style.STROKE);
		strokepaint.setStrokeWidth(WIDTH);
		ColorDefinitionResult borderColour = UtilForGradientBackground.getArgbFromHexaString("7f7f7f");
		strokepaint.setARGB(255, borderColour.Red, borderColour.Green, borderColour.Blue);
	}
	
	public void setFillColour(int colour)
	{
		// The stroke paint was copied from this one at construction, so changing the fill colour
		// leaves the border grey.
		fillpaint.setColor(colour);
	}
	
	public Paint fillpaint,strokepaint;
	private static final int WIDTH = 1;
	
	@Override
	public void onDraw(Shape s, Canvas c, Paint p)
	{
		s.draw(c, p);
		s.draw(c, strokepaint);
	}
}
