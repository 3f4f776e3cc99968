/*
 * Builds a vertical layout with a clickable handle over a panel that starts hidden. Each click on
 * the handle flips the panel between shown and gone. The class is itself the handle's click
 * listener, and after each flip it calls onOpen or onClose on the one registered listener, if
 * there is one.
 */
package com.renravel.zgallery;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renravel.nfl09.R;

/**
 * The network gallery drawer: a handle that opens and closes a panel, telling its listener each
 * time.
 */
public class ZGallery extends LinearLayout implements View.OnClickListener
{
	/**
	 * Told when the gallery opens or closes.
	 */
	public interface OnZGalleryActionListener
	{
		void onOpen();

		void onClose();
	}

	private final TextView panel;
	private OnZGalleryActionListener listener;

	public ZGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);

		TextView handle = new TextView(context);
		handle.setText("NETWORK");
		handle.setTextColor(Color.WHITE);
		handle.setBackgroundResource(R.drawable.zgallery_button);
		handle.setOnClickListener(this);
		addView(handle);

		panel = new TextView(context);
		panel.setText("Network apps");
		panel.setTextColor(Color.WHITE);
		panel.setBackgroundResource(R.drawable.zgallery_opaque);
		panel.setVisibility(GONE);
		addView(panel);
	}

	public void setOnZGalleryActionListener(OnZGalleryActionListener listener)
	{
		this.listener = listener;
	}

	public void onClick(View v)
	{
		// Any state other than VISIBLE, INVISIBLE included, counts as closed, so the click opens
		// the panel.
		boolean open = panel.getVisibility() != VISIBLE;
		panel.setVisibility(open ? VISIBLE : GONE);
		// With no listener set, clicks still toggle the panel.
		if (listener != null)
		{
			if (open)
			{
				listener.onOpen();
			}
			else
			{
				listener.onClose();
			}
		}
	}
}
