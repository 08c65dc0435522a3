/*
 * Fixed values shared by the UI: two-element size arrays in int and float form, two colors built
 * from RGB parts with Color.rgb, and a five-entry array of int colors written with full alpha.
 */
package com.belrazo.binder.ui.common;

import android.graphics.Color;

public interface Constants
{

	/**
	 * The small, medium and large preview fields hold equal pairs but are separate arrays.
	 */
	int[] previewSizeSmall = new int[] { 320, 280 };
	int[] previewSizeMedium = new int[] { 320, 280 };
	int[] previewSizeLarge = new int[] { 320, 280 };

	int[] thumbnailSize = new int[] { 280, 280 };

	int[] maxImageSize = new int[] { 1024, 1024 };

	float[] iconSizeLarge = new float[] { 138f, 164.05103f };
	float[] iconSizeXLarge = new float[] { 196f, 233f };
	float[] iconSizeMedium = new float[] { 139f, 183f };
	float[] iconSizeSmallLarge = new float[] { 185f, 242f };

	float[] bannerSize = new float[] { 140, 140 };

	float[] squareSize180 = new float[] { 180, 180 };

	float[] thumbSize92 = new float[] { 92, 92 };
	float[] thumbSize92x96 = new float[] { 92, 96 };
	float[] cardSize = new float[] { 98, 110 };

	int colorWhite = Color.rgb(255, 255, 255);
	int colorOrange = Color.rgb(255, 165, 0);

	int[] colorPalette = new int[] { 0xFF004499, 0xFF425900, 0xFF660000, 0xFF630063, 0xFF7A5100 };

}
