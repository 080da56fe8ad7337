/*
 * Static helpers that inflate the end_points layout, or fill an existing one, with two pin images
 * and two texts. Unlike EndPointsFragment, they keep no state.
 */
package ru.pellatec.motorcarroute;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pellatec.R;

public class EndPointsToolkit {
	
	public static View constructEndPointsView(int a_pin_resource, int b_pin_resource, String aText, String bText, Context context) {
		View endPointsView = LayoutInflater.from(context).inflate(R.layout.end_points, null, false);
		fillEndPointsViewWith(endPointsView, a_pin_resource, b_pin_resource, aText, bText);
		return endPointsView;
	}
	
	/**
	 * The view must contain all four ids; otherwise findViewById returns null and the set calls
	 * throw. Each value is applied as given, with no -1 or null check, so null text shows an empty
	 * line.
	 */
	public static void fillEndPointsViewWith(View endPointsView, int a_pin_resource, int b_pin_resource, String aText, String bText) {
		ImageView aPinePlace = (ImageView) endPointsView.findViewById(R.id.a_end_point_pin);
		TextView aTextPlace = (TextView) endPointsView.findViewById(R.id.a_end_point_text);
		ImageView bPinePlace = (ImageView) endPointsView.findViewById(R.id.b_end_point_pin);
		TextView bTextPlace = (TextView) endPointsView.findViewById(R.id.b_end_point_text);
		
		aPinePlace.setImageResource(a_pin_resource);
		aTextPlace.setText(aText);
		bPinePlace.setImageResource(b_pin_resource);
		bTextPlace.setText(bText);
	}

}
