/*
 * Sets the grid's column count once, from its first non-zero laid-out width. A global-layout
 * listener registered at construction passes the context, the width, a fixed sample string and the
 * value 17 to a helper in Common, and uses the result as the column count.
 */
package com.sm.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.GridView;

import solvinix.com.utils.Common;

public class AutoFitGridView extends GridView
{
	public AutoFitGridView(Context context)
	{
		super(context);
		ini();
	}

	public AutoFitGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		ini();
	}

	public AutoFitGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		ini();
	}

	boolean onGlobalLayouted=false;
	private void ini()
	{
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Layout passes with zero width are skipped, so the count is never computed for an
				// unmeasured grid.
				if (getWidth() <= 0)
				{
					return;
				}
				
				// The flag keeps the count fixed after the first pass; below API 16 the listener
				// is not removed, so only this flag stops repeats.
				if(!onGlobalLayouted){
					onGlobalLayouted=true;
					if (Build.VERSION.SDK_INT >= 16)
						getViewTreeObserver().removeOnGlobalLayoutListener(this);
					int width=getWidth();
					int colCount=(int) Common.getCHCharWidth(getContext(),width, "乌鲁木齐南",17);
					setNumColumns(colCount);
				}
			}
		});

	}
}
