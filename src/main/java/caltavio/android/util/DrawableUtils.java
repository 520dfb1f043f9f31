/*
 * Recolours Android drawables and handles colour values. The resource-based methods load a
 * drawable with Resources.getDrawable and pass it to the matching drawable-based method. That
 * method finds a GradientDrawable in one of three places: the drawable itself, inside a
 * RotateDrawable, or in a LayerDrawable layer picked by id. It then sets that shape's stroke or
 * fill in place and returns the very drawable it received. Further helpers darken a colour, parse
 * hex colour text and build random float arrays.
 */
package caltavio.android.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;

import java.util.Random;

public class DrawableUtils
{

	public static float[] getRandomFloatArray()
	{
		// Gives eight whole-number values from 0 to 44 inclusive, stored as floats, because
		// nextInt(45) never returns 45.
		Random rnd = new Random();
		float[] floats = new float[8];
		for (int i = 0; i < floats.length; i++)
		{
			floats[i] = rnd.nextInt(45);
		}
		return floats;
	}

	public static int darkenizer(int color) {

		int A = Color.alpha(color);
		int R = Color.red(color);
		int G = Color.green(color);
		int B = Color.blue(color);
		// Each colour channel drops by 30 and is clamped at 0 while alpha is kept; for example
		// 0xFF804010 becomes 0xFF622200, and blue 0x10 falls to 0.
		R = Math.max(R - 30, 0);
		G = Math.max(G - 30, 0);
		B = Math.max(B - 30, 0);

		return Color.argb(A, R, G, B);
	}

	public static Drawable setColorStrokeInResourceShape(Resources resources, int resourceDrawableId, int shapeId, int rgbColor, int width)
	{
		Drawable drawable = resources.getDrawable(resourceDrawableId);
		return setColorStrokeDrawableShape(drawable, shapeId, rgbColor, width);
	}

	public static Drawable setColorStrokeDrawableShape(Drawable drawable, int shapeId, int rgbColor, int width)
	{
		GradientDrawable drawableToModify = null;
		if (drawable instanceof LayerDrawable)
		{
			LayerDrawable layerDrawable = (LayerDrawable) drawable;
			// A layer id that is not found yields null, which fails both instanceof tests and
			// leaves the drawable unchanged; a RotateDrawable whose child is not a
			// GradientDrawable makes the cast throw ClassCastException.
			Drawable shapeDrawable = layerDrawable.findDrawableByLayerId(shapeId);
			if (shapeDrawable instanceof RotateDrawable)
			{
				drawableToModify = (GradientDrawable) ((RotateDrawable) shapeDrawable).getDrawable();
			}
			else if (shapeDrawable instanceof GradientDrawable)
			{
				drawableToModify = (GradientDrawable) shapeDrawable;
			}
		}

		if (null != drawableToModify)
		{
			drawableToModify.setStroke(width, rgbColor);
		}

		return drawable;
	}
	public static Drawable setColorStrokeInResourceShape(Resources resources, int resourceDrawableId, int rgbColor, int width)
	{
		Drawable shapeDrawable = resources.getDrawable(resourceDrawableId);
		return setColorStrokeDrawableShape(shapeDrawable, rgbColor, width);
	}

	public static Drawable setColorStrokeDrawableShape(Drawable shapeDrawable, int rgbColor, int width)
	{
		GradientDrawable drawableToModify = null;
		// This overload takes the shape itself, so a LayerDrawable passed here fails both tests
		// and is returned unchanged.
		if (shapeDrawable instanceof RotateDrawable)
		{
			drawableToModify = (GradientDrawable) ((RotateDrawable) shapeDrawable).getDrawable();
		}
		else if (shapeDrawable instanceof GradientDrawable)
		{
			drawableToModify = (GradientDrawable) shapeDrawable;
		}
		if (null != drawableToModify)
		{
			drawableToModify.setStroke(width, rgbColor);
		}

		return shapeDrawable;
	}

	public static Drawable setColorInResourceShape(Resources resources, int resourceDrawableId, int shapeId, int rgbColor)
	{
		Drawable drawable = resources.getDrawable(resourceDrawableId);
		return setColorDrawableShape(drawable, shapeId, rgbColor);
	}

	public static Drawable setColorDrawableShape(Drawable drawable, int shapeId, int rgbColor)
	{
		GradientDrawable drawableToModify = null;
		if (drawable instanceof LayerDrawable)
		{
			LayerDrawable layerDrawable = (LayerDrawable) drawable;
			Drawable shapeDrawable = layerDrawable.findDrawableByLayerId(shapeId);
			if (shapeDrawable instanceof RotateDrawable)
			{
				drawableToModify = (GradientDrawable) ((RotateDrawable) shapeDrawable).getDrawable();
			}
			else if (shapeDrawable instanceof GradientDrawable)
			{
				drawableToModify = (GradientDrawable) shapeDrawable;
			}
		}

		if (null != drawableToModify)
		{
			// The fill variant changes only the solid colour, leaving any stroke as it was.
			drawableToModify.setColor(rgbColor);
		}

		return drawable;
	}

	public static int parseColorAsInt(String string, int defaultColor)
	{
		try
		{
			// The text is expected without a leading hash, e.g. "FF0000" becomes opaque red
			// 0xFFFF0000; text that parseColor rejects leaves defaultColor to be returned.
			defaultColor = Color.parseColor("#" + string);
		}
		catch (IllegalArgumentException e)
		{
			// Do nothing
		}
		return defaultColor;
	}
}
