/*
 * Shows the two route end points, A and B, each as a pin image and a text line from the end_points
 * layout. Each setter stores its value and, when the views already exist, shows it at once. A pin
 * of -1 or null text counts as unset, and the view then keeps what the layout defines.
 */
package ru.pellatec.motorcarroute;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pellatec.R;

public class EndPointsFragment extends Fragment {
	
	private ImageView aEndPointPinView;
	
	private TextView aEndPointTextView;
	
	private ImageView bEndPointPinView;
	
	private TextView bEndPointTextView;
	
	/**
	 * -1 marks no pin chosen, and isValid(int) treats it as unset, so -1 cannot be used as a real
	 * resource id here.
	 */
	private int aEndPointPinResource = -1;
	
	private int bEndPointPinResource = -1;
	
	private String aEndPointText = null;
	
	private String bEndPointText = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the container gives no layout parameters.
		View view = inflater.inflate(R.layout.end_points, null);
		
		aEndPointPinView = (ImageView) view.findViewById(R.id.a_end_point_pin);
		aEndPointTextView = (TextView) view.findViewById(R.id.a_end_point_text);
		bEndPointPinView = (ImageView) view.findViewById(R.id.b_end_point_pin);
		bEndPointTextView = (TextView) view.findViewById(R.id.b_end_point_text);
		
		setPinResourceIfValid(aEndPointPinView, aEndPointPinResource);
		setPinResourceIfValid(bEndPointPinView, bEndPointPinResource);
		setEndPointTextIfValid(aEndPointTextView, aEndPointText);
		setEndPointTextIfValid(bEndPointTextView, bEndPointText);

		return view;
	}
	
	// views are null until onCreateView; stored values are applied there
	private void setPinResourceIfValid(ImageView imageView, int pinResource) {
		if (imageView != null && isValid(pinResource)) {
			imageView.setImageResource(pinResource);
		}
	}
	
	private void setEndPointTextIfValid(TextView endPointTextView, String text) {
		if (endPointTextView != null && isValid(text)) {
			endPointTextView.setText(text);
		}
	}

	public void setAEndPointPinResource(int aEndPointPinResource) {
		this.aEndPointPinResource = aEndPointPinResource;
		// Applies the value now when the view exists, otherwise on the next onCreateView. Setting
		// -1 stores the unset marker but leaves the current image on screen.
		setPinResourceIfValid(aEndPointPinView, aEndPointPinResource);
	}

	public void setBEndPointPinResource(int bEndPointPinResource) {
		this.bEndPointPinResource = bEndPointPinResource;
		setPinResourceIfValid(bEndPointPinView, bEndPointPinResource);
	}

	public void setAEndPointText(String aEndPointText) {
		this.aEndPointText = aEndPointText;
		// Setting null stores the unset marker but leaves the text already shown.
		setEndPointTextIfValid(aEndPointTextView, aEndPointText);
	}

	public void setBEndPointText(String bEndPointText) {
		this.bEndPointText = bEndPointText;
		setEndPointTextIfValid(bEndPointTextView, bEndPointText);
	}
	
	private boolean isValid(int pinResource) {
		return pinResource != -1;
	}
	
	private boolean isValid(String endPointText) {
		return endPointText != null;
	}

}
