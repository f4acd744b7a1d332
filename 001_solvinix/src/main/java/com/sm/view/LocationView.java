/*
 * Compound view that shows one location entry: a number, a city, two distances, a speed, another
 * text field and a background image on an info panel. Only the eight-argument constructor stores
 * values through the setters, then inflates view_location into itself and copies the values into
 * the child views. The other constructors inflate nothing and leave the child view fields null.
 * Setters called after construction change only the stored fields and do not update the displayed
 * text.
 */
package com.sm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import solvinix.com.R;

public class LocationView extends LinearLayout {
	TextView tvNo, tvCity, tvDf, tvDis1, tvDis2, tvSpeed;
	View pnl;
	String city, df, no, dis1, dis2, speed;
	int imageResouceId;

	public LocationView(Context context) {
		super(context);
	}

	public LocationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LocationView(Context context, String no, int imageResourceId, String city, String df, String dis1, String dis2, String speed) {
		super(context);
		setNo(no);
		setImageResouceId(imageResourceId);
		setCity(city);
		setDf(df);
		setDis1(dis1);
		setDis2(dis2);
		setSpeed(speed);
		iniView();
	}

	/**
	 * This must run after the setters in the constructor, because it reads the values back through
	 * the getters once.
	 */
	private void iniView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_location, this);

		tvNo = (TextView) findViewById(R.id.tv_no);
		pnl = (View) findViewById(R.id.pnl_info);
		
		tvCity = (TextView) findViewById(R.id.tv_city);
		tvDf = (TextView) findViewById(R.id.tv_df);
		tvDis1 = (TextView) findViewById(R.id.tv_dis1);
		tvDis2 = (TextView) findViewById(R.id.tv_dis2);
		tvSpeed = (TextView) findViewById(R.id.tv_speed);
		
		// String.valueOf turns a null number into the text "null", while the other setText calls
		// are passed the stored strings directly.
		tvNo.setText(String.valueOf(getNo()));
		// The stored id is applied as a background resource, so it has to name a drawable
		// resource.
		pnl.setBackgroundResource(getImageResouceId());
		tvCity.setText(getCity());
		tvDf.setText(getDf());
		tvDis1.setText(getDis1());
		tvDis2.setText(getDis2());
		tvSpeed.setText(getSpeed());
	}

	public View getPnl() {
		return pnl;
	}

	/**
	 * This swaps only the stored reference; the inflated panel stays in the layout.
	 */
	public void setPnl(View pnl) {
		this.pnl = pnl;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDf() {
		return df;
	}

	public void setDf(String df) {
		this.df = df;
	}

	public int getImageResouceId() {
		return imageResouceId;
	}

	public void setImageResouceId(int imageResouceId) {
		this.imageResouceId = imageResouceId;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getDis1() {
		return dis1;
	}

	public void setDis1(String dis1) {
		this.dis1 = dis1;
	}

	public String getDis2() {
		return dis2;
	}

	public void setDis2(String dis2) {
		this.dis2 = dis2;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}
}
