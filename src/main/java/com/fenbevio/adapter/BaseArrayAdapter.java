package com.fenbevio.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter on the caller's own list. Its filter keeps the items whose toString() contains the
 * text, ignoring case, and isFinished() tells other threads when a filter result is shown.
 */
public class BaseArrayAdapter<T> extends ArrayAdapter<T> {
	private List<T> objects;
	private List<T> originalObjects;
	private Filter filter;
	private volatile boolean finished = true;
	
	public BaseArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
		this.objects = objects;
	}
	
	/**
	 * Every caller filters right after this call, so the adapter counts as busy from here until
	 * the result is published.
	 */
	@Override
	public Filter getFilter() {
		finished = false;
		
		if(filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<T> values;
					synchronized(BaseArrayAdapter.this) {
						if(originalObjects == null)
							originalObjects = new ArrayList<T>(objects);
						values = new ArrayList<T>(originalObjects);
					}
					
					String text = constraint == null ? "" : constraint.toString().toLowerCase();
					List<T> result = new ArrayList<T>();
					for(T value : values) {
						if(value.toString().toLowerCase().contains(text))
							result.add(value);
					}
					
					FilterResults filterResults = new FilterResults();
					filterResults.values = result;
					filterResults.count = result.size();
					return filterResults;
				}
				
				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					synchronized(BaseArrayAdapter.this) {
						objects.clear();
						objects.addAll((List<T>) results.values);
					}
					notifyDataSetChanged();
					finished = true;
				}
			};
		}
		
		return filter;
	}
	
	public boolean isFinished() {
		return finished;
	}
}
