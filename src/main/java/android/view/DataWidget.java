/*
 * Base view for the dashboard widgets. It holds the label and body views that subclasses set when
 * built, and updateBackgrounds(), which they call after recoloring. The background is chosen by
 * two CarHome theme flags, giving four cases: custom drawables or tinted built-in shapes, each for
 * the normal or the alternate theme.
 */
package android.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zennevik.carhome.CarHome;
import zennevik.carhome.R;

/* Base class for digital data widgets that have the same look	*/
public class DataWidget extends RelativeLayout {
	public TextView labelView;
	public View widgetLayout;

	public DataWidget(Context context) {
		super(context);
	}

	public DataWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DataWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	

	/**
	 * Precondition: labelView and widgetLayout must be assigned before this runs, since every
	 * branch dereferences them.
	 */
	public final void updateBackgrounds() {
		// The non-short-circuit & evaluates both flags, but the result is the same as with &&.
		if (CarHome.customBackgrounds & !CarHome.alternateTheme) {
	    	widgetLayout.setBackgroundDrawable(CarHome.widgetBackground);
	    	labelView.setBackgroundDrawable(CarHome.labelBackground);
				
		} else if (!CarHome.customBackgrounds & !CarHome.alternateTheme) {

				widgetLayout.setBackgroundResource(R.drawable.datawidget_background);
		    	labelView.setBackgroundResource(R.drawable.datawidgetlabel_background);
	    	
		    	// The cast assumes the background resources are gradient shapes; a different
		    	// drawable type would throw ClassCastException.
		    	GradientDrawable labelD = (GradientDrawable) labelView.getBackground();
		    	labelD.setColor(CarHome.labelBackgroundColor);

		    	GradientDrawable widgetLayoutD = (GradientDrawable) widgetLayout.getBackground();
		    	widgetLayoutD.setColor(CarHome.widgetBackgroundColor);
		    	
			    // The normal theme draws the tinted shapes fully opaque.
			    widgetLayoutD.setAlpha(255);
			    labelD.setAlpha(255);

		} else if (CarHome.alternateTheme && CarHome.customAlternateBackgrounds) {
	    	widgetLayout.setBackgroundDrawable(CarHome.alternateWidgetBackground);
	    	
	    	labelView.setBackgroundDrawable(CarHome.alternateLabelBackground);

		} else if (CarHome.alternateTheme && !CarHome.customAlternateBackgrounds) {

			widgetLayout.setBackgroundResource(R.drawable.datawidget_background);
		    	labelView.setBackgroundResource(R.drawable.datawidgetlabel_background);
	    	
		    	GradientDrawable labelD = (GradientDrawable) labelView.getBackground();
		    	labelD.setColor(CarHome.labelBackgroundColor);

		    	GradientDrawable widgetLayoutD = (GradientDrawable) widgetLayout.getBackground();
		    	widgetLayoutD.setColor(CarHome.widgetBackgroundColor);

		    	// This branch is reached only in the alternate theme, where the shapes are drawn
		    	// faint: alpha 20 of 255 for the label and 40 for the body.
		    	if (CarHome.alternateTheme) {
			    	labelD.setAlpha(20);
			    	widgetLayoutD.setAlpha(40);
		    	}
		}
	}
}
