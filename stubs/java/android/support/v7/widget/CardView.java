package android.support.v7.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's CardView (not served here): a FrameLayout on a white card
 * with rounded corners (clipped to them from API 21) and an elevation (from API 21). It reads no
 * XML attributes of its own.
 */
public class CardView extends FrameLayout {

	public CardView(Context context) {
		this(context, null);
	}

	public CardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// attrs' card attributes are ignored, unlike the library CardView.
		setRadius(0);
	}

	public void setRadius(float radius) {
		GradientDrawable card = new GradientDrawable();
		card.setColor(Color.WHITE);
		card.setCornerRadius(radius);
		setBackground(card);
		if (Build.VERSION.SDK_INT >= 21) {
			setClipToOutline(true);
		}
	}

	public void setCardElevation(float elevation) {
		if (Build.VERSION.SDK_INT >= 21) {
			setElevation(elevation);
		}
	}
}
