/*
 * Builds a page-sized frame bitmap from eight image resources, tiling the edge images at their own
 * size instead of stretching them. Top and bottom tiles share x positions, left and right tiles
 * share y positions, and the corners are drawn last so they cover any tile that runs past its
 * span. The mask pass fills the interior from the centre, treating only fully opaque pixels as
 * frame. It trims a thin band next to the frame before clearing everything else.
 */
package com.weltero.tpc.tp4.render.border;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.weltero.tpc.tp4.resource.ResourceManager;
import com.weltero.tpc.utils.Logger;

import java.util.Arrays;
import java.util.List;

/**
 * Renders border bitmaps for given page size.
 */
public final class CustomFrameBorderBuilder implements BorderAssemblerFactory.BorderBuilder {

	private final ResourceManager resourceManager;
	private String topLeftId;
	private String topRightId;
	private String bottomRightId;
	private String bottomLeftId;
	private String topLineId;
	private String rightLineId;
	private String bottomLineId;
	private String leftLineId;

	public CustomFrameBorderBuilder(final ResourceManager resourceManager) {
		this.resourceManager = resourceManager;
	}

	@Override
	public List<Bitmap> assembleBorder(int pageWidth, int pageHeight) {
		long startTime = System.currentTimeMillis();
		// A fresh, fully transparent bitmap on each call, returned as the only element of the
		// list.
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
			// The copy is mutable so the fill can set pixels, and the input frame stays unchanged.
			borderMaskBitmap = borderBitmap.copy(Bitmap.Config.ARGB_8888, true);
			fillInnerArea(borderMaskBitmap, 0xff00ffff);
			Logger.i("Border mask %dx%d assemble time: %dms",borderMaskBitmap.getWidth(), borderMaskBitmap.getHeight(),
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

		// Only the top-left width, the top tile width and the left corner heights set the tiling
		// positions, and the right and bottom edges reuse them.
		final int topRightCornerWidth = topRightCorner.getWidth();
		final int topLeftCornerWidth = topLeftCorner.getWidth();
		final int topLeftCornerHeight = topLeftCorner.getHeight();
		final int bottomLeftCornerHeight = bottomLeftCorner.getHeight();
		final int bottomRightCornerWidth = bottomRightCorner.getWidth();
		final int bottomRightCornerHeight = bottomRightCorner.getHeight();
		final int bottomLineHeight = bottomLine.getHeight();
		final int leftLineHeight = leftLine.getHeight();
		final int rightLineWidth = rightLine.getWidth();

		// top line and bottom line
		int topLineWidth = outWidth - topRightCornerWidth - topLeftCornerWidth;
		// Example: width 100 with 10-wide corners and a 30-wide top tile draws tiles at x=10, 40
		// and 70. The last tile reaches x=100, past the gap end at 90, and the top-right corner
		// drawn later covers 90 to 99.
		if (topLineWidth > 0) {
			for(int x=topLeftCornerWidth; x<(outWidth - topRightCornerWidth);x+=topLine.getWidth()) {
				canvas.drawBitmap(topLine, x, 0, null);
				// Bottom tiles are placed at the same x positions, stepped by the top tile width.
				canvas.drawBitmap(bottomLine, x, outHeight - bottomLineHeight, null);
			}
		}

		// left line and right line case
		int leftGapHeight = outHeight - topLeftCornerHeight
				- bottomLeftCornerHeight;
		if (leftGapHeight > 0) {
			// Steps by the left tile height, and right tiles sit at the same y, flush with the
			// right page edge.
			for(int y=topLeftCornerHeight; y<(outHeight - bottomLeftCornerHeight);y+=leftLineHeight) {
				canvas.drawBitmap(leftLine, 0, y, null);
				canvas.drawBitmap(rightLine, outWidth - rightLineWidth, y, null);
			}
		}

		// corners
		canvas.drawBitmap(topLeftCorner, 0, 0, null);
		canvas.drawBitmap(topRightCorner, outWidth - topRightCornerWidth,
				0, null);
		canvas.drawBitmap(bottomLeftCorner, 0, outHeight
				- bottomLeftCornerHeight, null);
		canvas.drawBitmap(bottomRightCorner, outWidth
				- bottomRightCornerWidth, outHeight
				- bottomRightCornerHeight, null);


	}

	/**
	 * Uses the same centre-out row scan as the stretched builder, but a pixel counts as frame only
	 * when its alpha is 255, so semi-transparent tile edges are filled over. Where the scan meets
	 * the frame, it sets some filled pixels back to 0, which pulls the mask in from the frame.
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

			// Going up, meeting the frame clears rows y+1 and y+2, the last two filled rows, and
			// ends the scan. Going down, it clears the frame row y and the filled row y-1, then
			// jumps to the row above the middle.
			if (deltaAlpha == 255) {
				if (!incy) {
					int aux = y + 1;
					while (aux <y + 3) {
						int i = 0;
						while(i<width) {
							bmp.setPixel(i, aux, 0);
							i++;
						}
						aux++;
					}
					break;
				} else {
					int aux = y;
					while (aux > y - 2) {
						int i = 0;
						while(i<width) {
							bmp.setPixel(i, aux, 0);
							i++;
						}
						aux--;
					}
					y = height / 2 - 1;
					incy = false;
				}
			}

			// left side
			int i = x;
			while (i >= 0) {
				deltaAlpha = Color.alpha(bmp.getPixel(i, y));
				if (deltaAlpha == 255 ) {
					int aux = 1;
					while(aux<2) {
						// The loop runs once and resets only the pixel just right of the frame,
						// the last one filled on this side.
						bmp.setPixel(i + aux, y, 0);
						aux++;
					}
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
				if (deltaAlpha == 255 ) {
					int aux = 1;
					// Runs for aux 1 and 2, resetting the two filled pixels just left of the
					// frame, so the mask is inset one pixel on the left and two on the right.
					while(aux<3) {
						bmp.setPixel(i - aux, y, 0);
						aux++;
					}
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

		// Pixels reset to 0 above and the frame itself are not the fill colour, so they become
		// transparent and only the trimmed interior stays.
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
	 * Only stores the eight ids, and the lookups happen in assembleBorder.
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
