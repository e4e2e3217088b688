/*
 * Gives every RecyclerView item the same fixed pixel offsets on each side, so neighbours are
 * spaced by the sum of facing offsets, e.g. right 8 plus left 8 makes 16.
 */
package com.syvomex.window;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 标签之间的间距, 四边各自的像素
 */
public class TagItemDecoration extends RecyclerView.ItemDecoration {
	int left, top, right, bottom;

	public TagItemDecoration(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		outRect.set(left, top, right, bottom);
	}
}
