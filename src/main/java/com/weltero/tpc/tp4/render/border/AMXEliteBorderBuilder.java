/*
 * Builds a page-sized frame bitmap from eight image resources: four corners drawn at their own
 * size and four edge images stretched across the gaps between the corners. The ids come from
 * setResources, which has to run before assembleBorder. assembleBorderMask takes that frame,
 * floods its transparent interior with one colour from the centre outward row by row, and clears
 * every other pixel, so the mask is opaque only inside the frame.
 */
package com.weltero.tpc.tp4.render.border;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.weltero.tpc.tp4.resource.ResourceManager;
import com.weltero.tpc.utils.Logger;

import java.util.Arrays;
import java.util.List;

/**
 * Renders border bitmaps for given page size.
 */
public final class AMXEliteBorderBuilder implements BorderAssemblerFactory.BorderBuilder {

	/**
	 * Supplies every piece bitmap, and the eight lookups are redone on each assembleBorder call.
	 */
	private final ResourceManager resourceManager;
	private String topLeftId;
	private String topRightId;
	private String bottomRightId;
	private String bottomLeftId;
	private String topLineId;
	private String rightLineId;
	private String bottomLineId;
	private String leftLineId;

	public AMXEliteBorderBuilder(final ResourceManager resourceManager) {
		this.resourceManager = resourceManager;
	}

	@Override
	public List<Bitmap> assembleBorder(final int pageWidth, final int pageHeight) {
		// The new ARGB_8888 bitmap starts fully transparent, so the inner area stays empty for the
		// mask fill. The list always holds just this one bitmap.
		long startTime = System.currentTimeMillis();
		Bitmap borderBitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
		Bitmap topLeftCorner = resourceManager.getBitmapFromResource(topLeftId).getBitmap();
		Bitmap topRightCorner = resourceManager.getBitmapFromResource(topRightId).getBitmap();
		Bitmap bottomRightCorner = resourceManager.getBitmapFromResource(bottomRightId).getBitmap();
		Bitmap bottomLeftCorner = resourceManager.getBitmapFromResource(bottomLeftId).getBitmap();
		Bitmap topLine = resourceManager.getBitmapFromResource(topLineId).getBitmap();
		Bitmap rightLine = resourceManager.getBitmapFromResource(rightLineId).getBitmap();
		Bitmap bottomLine = resourceManager.getBitmapFromResource(bottomLineId).getBitmap();
		Bitmap leftLine = resourceManager.getBitmapFromResource(leftLineId).getBitmap();

		assembleBorder(borderBitmap, topLeftCorner, topRightCorner,
				bottomRightCorner, bottomLeftCorner, topLine, rightLine,
				bottomLine, leftLine);

		Logger.i("Border %dx%d assemble time: %dms", pageWidth, pageHeight,
				System.currentTimeMillis() - startTime);
		return Arrays.asList(borderBitmap);
	}

	@Override
	public Bitmap assembleBorderMask(Bitmap borderBitmap) {
		long startTime = System.currentTimeMillis();
		Bitmap borderMaskBitmap = null;
		if (borderBitmap != null) {
			borderMaskBitmap = borderBitmap.copy(Bitmap.Config.ARGB_8888, true);
			fillInnerArea(borderMaskBitmap, 0xff00ffff);
			Logger.i("Border mask %dx%d assemble time: %dms", borderMaskBitmap.getWidth(), borderMaskBitmap.getHeight(),
					System.currentTimeMillis() - startTime);
		}
		return borderMaskBitmap;
	}

	private void assembleBorder(final Bitmap outBitmap,
			final Bitmap topLeftCorner, final Bitmap topRightCorner,
			final Bitmap bottomRightCorner, final Bitmap bottomLeftCorner,
			final Bitmap topLine, final Bitmap rightLine,
			final Bitmap bottomLine, final Bitmap leftLine) {

		int outWidth = outBitmap.getWidth();
		int outHeight = outBitmap.getHeight();
		Canvas canvas = new Canvas(outBitmap);

		// Corner sizes fix where each edge starts and ends. Edge images keep their thickness but
		// are stretched along the edge.
		final int topRightCornerWidth = topRightCorner.getWidth();
		final int topRightCornerHeight = topRightCorner.getHeight();
		final int topLeftCornerWidth = topLeftCorner.getWidth();
		final int topLeftCornerHeight = topLeftCorner.getHeight();
		final int bottomLeftCornerWidth = bottomLeftCorner.getWidth();
		final int bottomLeftCornerHeight = bottomLeftCorner.getHeight();
		final int bottomRightCornerWidth = bottomRightCorner.getWidth();
		final int bottomRightCornerHeight = bottomRightCorner.getHeight();
		final int topLineHeight = topLine.getHeight();
		final int bottomLineHeight = bottomLine.getHeight();
		final int leftLineWidth = leftLine.getWidth();
		final int rightLineWidth = rightLine.getWidth();

		// corners
		canvas.drawBitmap(topLeftCorner, 0, 0, null);
		canvas.drawBitmap(topRightCorner, outWidth - topRightCornerWidth,
				0, null);
		canvas.drawBitmap(bottomLeftCorner, 0, outHeight
				- bottomLeftCornerHeight, null);
		canvas.drawBitmap(bottomRightCorner, outWidth
				- bottomRightCornerWidth, outHeight
				- bottomRightCornerHeight, null);

		// top line
		int topLineWidth = outWidth - topRightCornerWidth - topLeftCornerWidth;
		// Example: an 800-wide page with a 20-wide top-left and a 30-wide top-right corner gives a
		// 750-wide span from x=20 to x=770. When the corners meet or overlap, the span is zero or
		// less and no edge is drawn.
		if (topLineWidth > 0) {
			Rect rectTopDest = new Rect(topLeftCornerWidth, 0,
					topLeftCornerWidth + topLineWidth, topLineHeight);
			// With a null source rect the whole edge image is scaled into the destination, so a
			// narrow strip is stretched rather than repeated.
			canvas.drawBitmap(topLine, null, rectTopDest, null);

		}

		// bottom line
		int bottomLineWidth = outWidth - bottomRightCornerWidth
				- bottomLeftCornerWidth;
		if (bottomLineWidth > 0) {
			Rect rectBottomDest = new Rect(bottomLeftCornerWidth, outHeight
					- bottomLineHeight, bottomLeftCornerWidth + bottomLineWidth,
					outHeight);
			canvas.drawBitmap(bottomLine, null, rectBottomDest, null);
		}

		// left line
		int leftLineHeight = outHeight - topLeftCornerHeight
				- bottomLeftCornerHeight;
		// Each vertical edge runs between the corners on its own side, so the left and right spans
		// differ when the corner heights do.
		if (leftLineHeight > 0) {
			Rect rectLeftDest = new Rect(0, topLeftCornerHeight, leftLineWidth,
					topLeftCornerHeight + leftLineHeight);
			canvas.drawBitmap(leftLine, null, rectLeftDest, null);
		}

		// right line case
		int rightLineHeight = outHeight - topRightCornerHeight
				- bottomRightCornerHeight;
		if (rightLineHeight > 0) {
			Rect rectRightDest = new Rect(outWidth - rightLineWidth,
					topRightCornerHeight, outWidth, topRightCornerHeight
							+ rightLineHeight);
			canvas.drawBitmap(rightLine, null, rectRightDest, null);
		}

	}

	/**
	 * Scans rows through the centre column, first downward from the middle row and then upward
	 * from the row above it. Each row is filled to the left and right of the centre until a pixel
	 * with any alpha is met. A non-transparent centre pixel marks the frame: going down it turns
	 * the scan upward, and going up it ends the scan. Example: height 100 with 5-pixel top and
	 * bottom edges fills rows 50 to 94, then rows 49 up to 5.
	 */
	private void fillInnerArea(final Bitmap bmp, final int color) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int x = width / 2;
		int y = height / 2;
		boolean incy = true;
		while (y >= 0 && y < height) {

			int pixel = bmp.getPixel(x, y);
			int deltaAlpha = Color.alpha(pixel);

			if ((deltaAlpha) > 0) {
				if (!incy) {
					break;
				} else {
					// The scan goes on with this new row in the same pass, so the row just above
					// the middle is filled at once.
					y = height / 2 - 1;
					incy = false;
				}
			}

			// left side
			int i = x;
			// Each side stops at the first pixel with nonzero alpha or at the bitmap edge, so a
			// row with no such pixel is filled across its full width.
			while (i >= 0) {

				deltaAlpha = Color.alpha(bmp.getPixel(i, y));
				if (deltaAlpha > 0) {
					break;
				} else {
					bmp.setPixel(i, y, color);
				}
				i--;
			}
			// right side
			i = x + 1;
			while (i < width) {

				deltaAlpha = Color.alpha(bmp.getPixel(i, y));
				if (deltaAlpha > 0) {
					break;
				} else {
					bmp.setPixel(i, y, color);
				}
				i++;
			}

			if (incy)
				y++;
			else
				y--;
			// Reaching the bottom edge without a border row also turns the scan upward, so the
			// upper half is filled too.
			if (incy && y == height) {
				y = height / 2 - 1;
				incy = false;
			}
		}

		// Every pixel that is not the fill colour, the frame included, becomes transparent,
		// leaving only the filled interior. Frame pixels that already equal the fill colour stay.
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				int pixel = bmp.getPixel(i, j);
				if (pixel != color) {
					bmp.setPixel(i, j, Color.TRANSPARENT);
				}
			}
		}
	}

	/**
	 * Only stores the eight ids; the bitmaps are looked up when assembleBorder runs.
	 */
	public void setResources(final String topLeft, final String topRight,
			final String bottomRight, final String bottomLeft,
			final String topLine, final String rightLine,
			final String bottomLine, final String leftLine) {
		this.topLeftId = topLeft;
		this.topRightId = topRight;
		this.bottomRightId = bottomRight;
		this.bottomLeftId = bottomLeft;
		this.topLineId = topLine;
		this.rightLineId = rightLine;
		this.bottomLineId = bottomLine;
		this.leftLineId = leftLine;
	}

}
