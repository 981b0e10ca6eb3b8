/*
 * Builds a dialog with a province wheel and a city wheel side by side. Whenever the province
 * changes, the city wheel is refilled from the matching row of cities. The positive button passes
 * the two selected names to the listener, and the negative button just closes the dialog.
 * provinces and cities must have the same length, with each row holding at least one city.
 */
package com.app.userwidget.authhouse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * A province wheel and a city wheel that follows it; cities[i] lists the cities of provinces[i].
 */
public class CityPicker {

	public interface OnCityPickListener {
		void onPick(String provinces, String city);
	}

	public Dialog createDialog(Context context, final OnCityPickListener listener, String title,
			final String[] provinces, final String[][] cities) {
		final NumberPicker provincePicker = new NumberPicker(context);
		final NumberPicker cityPicker = new NumberPicker(context);
		provincePicker.setMinValue(0);
		provincePicker.setMaxValue(provinces.length - 1);
		provincePicker.setDisplayedValues(provinces);
		// The province wheel starts at index 0, so the city wheel starts with the first province's
		// cities.
		showCities(cityPicker, cities[0]);
		provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// NumberPicker calls this only for user scrolling, not for setValue, so code that
				// changes the province itself must refill the cities too.
				showCities(cityPicker, cities[newVal]);
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.addView(provincePicker);
		layout.addView(cityPicker);
		return new AlertDialog.Builder(context).setTitle(title).setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int province = provincePicker.getValue();
						// For example, province 2 and city 1 give onPick(provinces[2],
						// cities[2][1]).
						listener.onPick(provinces[province], cities[province][cityPicker.getValue()]);
					}
				}).setNegativeButton("取消", null).create();
	}

	private static void showCities(NumberPicker picker, String[] cities) {
		// Cleared first, as displayed values must cover the range.
		picker.setDisplayedValues(null);
		// Every province switch starts at that province's first city.
		picker.setValue(0);
		// A province with one city gives a range of 0..0.
		picker.setMaxValue(cities.length - 1);
		picker.setDisplayedValues(cities);
	}
}
