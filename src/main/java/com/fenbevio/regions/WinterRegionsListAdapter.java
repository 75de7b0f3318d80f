/*
 * Adapts a list of winter region items into list rows, using one of two layouts: a full data row
 * for ordinary items and an image header for items that carry a header background image. The
 * constructor reads the unit labels from UnitsManager once and checks the first item to decide
 * whether a header view type is needed. getView reuses recycled views, so it first restores any
 * children that an earlier item hid, then fills or hides each field. The snow and forecast fields
 * use -1 to mean no value.
 */
package com.fenbevio.regions;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbevio.R;
import com.fenbevio.adapter.BaseArrayAdapter;
import com.fenbevio.manager.UnitsManager;

import java.util.List;

public class WinterRegionsListAdapter extends BaseArrayAdapter<WinterRegionsListItem> {
	
	private LayoutInflater layoutInflater;
	/**
	 * Unit labels are read once in the constructor and added after each number, so a units change
	 * only shows up in a new adapter.
	 */
	private String celsiusFahrenheit;
	private String centimeterInch;
	private String kilometerMile;
	/**
	 * Set only when the first item is a header, which fixes the view type count at 2 for the
	 * adapter's whole life.
	 */
	private boolean header = false;

	public WinterRegionsListAdapter(Context context, List<WinterRegionsListItem> objects) {
		super(context, 0, objects);
		
		layoutInflater = LayoutInflater.from(context);
		UnitsManager unitsManager = UnitsManager.getInstance(context);
		celsiusFahrenheit = unitsManager.getCelsiusFahrenheit();
		centimeterInch = unitsManager.getCentimeterInch();
		kilometerMile = unitsManager.getKilometerMile();
		// Only the first position is checked, so a header item is expected to sit at the top of
		// the list.
		if (objects != null && objects.size() > 0 && objects.get(0).getHeaderBackgroundImage() != null) {
			header = true;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		// A second view type keeps header and data rows in separate recycling pools, so getView
		// never gets a header layout to fill as a data row.
		return !header ? 1 : 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		WinterRegionsListItem winterRegionsListItem = getItem(position);
		// Type 1 marks header items and type 0 marks data rows, which matches the layout chosen in
		// getView.
		return winterRegionsListItem.getHeaderBackgroundImage() == null ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		WinterRegionsListItem winterRegionsListItem = getItem(position);
		
		// A recycled view already has the right layout, because getItemViewType keeps the two row
		// kinds apart.
		if (rowView == null) {
			if (winterRegionsListItem.getHeaderBackgroundImage() == null) {
				rowView = layoutInflater.inflate(R.layout.winter_regions_list_row, null);
			} else {
				rowView = layoutInflater.inflate(R.layout.frame_layout_header, null);
			}
		}
		
		if (winterRegionsListItem.getHeaderBackgroundImage() == null) {
			// Recycled rows may still have views hidden for an earlier item, so every optional
			// view is made visible again before this item decides what to hide.
			resetLayout(rowView);
			TextView textView = (TextView)rowView.findViewById(R.id.textViewName);
			textView.setText(winterRegionsListItem.getName());
			
			TextView distanceView = (TextView)rowView.findViewById(R.id.textViewDistance);
			// With a null distance the whole label is hidden instead of showing only the arrow and
			// the unit.
			if (winterRegionsListItem.getDistanceFormatted() != null) {
				distanceView.setText("\u2194 " + winterRegionsListItem.getDistanceFormatted() + " " + kilometerMile);
			} else {
				distanceView.setVisibility(View.GONE);
			}
			
			ImageView imageView = (ImageView)rowView.findViewById(R.id.imageViewLifts);
			imageView.setColorFilter(winterRegionsListItem.getIsClosedColor(), PorterDuff.Mode.SRC_ATOP);
			TextView liftsView = (TextView)rowView.findViewById(R.id.textViewLifts);
			liftsView.setText(winterRegionsListItem.getLiftsFormatted());
			
			TextView valueView = (TextView)rowView.findViewById(R.id.textViewSnow);
			ImageView iconView;
			// A range takes precedence over a single height: min 20 and max 80 give "20-80"
			// followed by the unit label, and a single height is used only when min is -1.
			if (winterRegionsListItem.getSnowHeightMin() != -1) {
				valueView.setText(winterRegionsListItem.getSnowHeightMin() + "-" + winterRegionsListItem.getSnowHeightMax() + " " + centimeterInch);
			} else if (winterRegionsListItem.getSnowHeight() != -1) {
				valueView.setText(winterRegionsListItem.getSnowHeight() + " " + centimeterInch);
			} else {
				iconView = (ImageView)rowView.findViewById(R.id.imageViewSnow);
				// INVISIBLE rather than GONE keeps the snow column's space, so the row layout does
				// not shift.
				valueView.setVisibility(View.INVISIBLE);
				iconView.setVisibility(View.INVISIBLE);
			}

			valueView = (TextView)rowView.findViewById(R.id.textViewNewSnow);
			iconView = (ImageView)rowView.findViewById(R.id.imageViewNewSnow);
			// Height and date are shown together when both exist, the date alone when only it
			// exists, and the icon is tinted with the highlight colour in both cases.
			if (winterRegionsListItem.getNewSnowHeight() != -1) {
				if (winterRegionsListItem.getNewSnowDateFormatted() != null) {
					valueView.setText(winterRegionsListItem.getNewSnowHeight() + " " + centimeterInch + ", " + winterRegionsListItem.getNewSnowDateFormatted());
				} else {
					valueView.setText(winterRegionsListItem.getNewSnowHeight() + " " + centimeterInch);
				}
				iconView.setColorFilter(winterRegionsListItem.getNewSnowHighlightColor(), PorterDuff.Mode.SRC_ATOP);
			} else if (winterRegionsListItem.getNewSnowDateFormatted() != null) {
				valueView.setText(winterRegionsListItem.getNewSnowDateFormatted());
				iconView.setColorFilter(winterRegionsListItem.getNewSnowHighlightColor(), PorterDuff.Mode.SRC_ATOP);
			} else {
				// With neither a new snow height nor a date, the text and icon are removed from
				// the layout entirely.
				valueView.setVisibility(View.GONE);
				iconView.setVisibility(View.GONE);
			}
			
			valueView = (TextView)rowView.findViewById(R.id.textViewSnowForecast);
			if (winterRegionsListItem.getSnowHeightForecast() != -1) {
				valueView.setText(winterRegionsListItem.getSnowHeightForecast() + " " + centimeterInch);
			} else {
				iconView = (ImageView)rowView.findViewById(R.id.imageViewSnowForecast);
				valueView.setVisibility(View.GONE);
				iconView.setVisibility(View.GONE);
			}
			
			TextView temperatureView = (TextView)rowView.findViewById(R.id.textViewTemperature);
			// Temperatures have no -1 check and are always printed, for example min -5 and max 3
			// give "-5/3" followed by the unit label.
			temperatureView.setText(winterRegionsListItem.getTemperatureMin() + "/" + winterRegionsListItem.getTemperatureMax() + " " + celsiusFahrenheit);
			
			ImageView weatherView = (ImageView)rowView.findViewById(R.id.imageViewWeather);
			weatherView.setImageResource(winterRegionsListItem.getWeatherIcon());

		} else {
			FrameLayout frameLayout = (FrameLayout)rowView.findViewById(R.id.frameLayoutHeader);
			// The header size comes from layout params stored on the item, so they must be set
			// before the item is shown.
			frameLayout.setLayoutParams(winterRegionsListItem.getLayoutParams());
			frameLayout.setClickable(false);
			frameLayout.setVisibility(View.VISIBLE);
			// The image is set and the loading overlay hidden only when the item is marked loaded
			// and holds a bitmap; otherwise the frame is left as it is, so the overlay stays in
			// place.
			if (winterRegionsListItem.isBitmapLoaded() && winterRegionsListItem.getBitmap() != null) {
				ImageView imageView = (ImageView)rowView.findViewById(R.id.imageViewHeader);
				FrameLayout loadingFrameLayout = (FrameLayout)rowView.findViewById(R.id.frameLayoutLoadingHeader);
				imageView.setImageBitmap(winterRegionsListItem.getBitmap());
				loadingFrameLayout.setVisibility(View.GONE);
			}
		}
		
		return rowView;
	}
	
	/**
	 * Every view that getView may hide on a data row is listed here, so a new optional view must
	 * be added too or it stays hidden after recycling.
	 */
	private void resetLayout(View rowView) {
		rowView.findViewById(R.id.textViewDistance).setVisibility(View.VISIBLE);
		rowView.findViewById(R.id.textViewSnow).setVisibility(View.VISIBLE);
		rowView.findViewById(R.id.imageViewSnow).setVisibility(View.VISIBLE);
		rowView.findViewById(R.id.textViewNewSnow).setVisibility(View.VISIBLE);
		rowView.findViewById(R.id.imageViewNewSnow).setVisibility(View.VISIBLE);
		rowView.findViewById(R.id.textViewSnowForecast).setVisibility(View.VISIBLE);
		rowView.findViewById(R.id.imageViewSnowForecast).setVisibility(View.VISIBLE);
	}
}
