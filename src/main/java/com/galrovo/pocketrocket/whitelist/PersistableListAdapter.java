/*
 * Exposes a PersistableList to an Android list view. Each row is inflated from layoutId and passed
 * with its item to a subclass through getModifiedView. addItem and removeItem change the backing
 * list and then refresh the view.
 */
package com.galrovo.pocketrocket.whitelist;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class PersistableListAdapter<T> extends BaseAdapter {

	protected Activity context;

	private int layoutId;

	private PersistableList<T> itemList;

	public PersistableListAdapter(Activity context, PersistableList<T> items,
			int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
		this.itemList = items;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call; convertView is not used.
		final View rowView = inflater.inflate(layoutId, parent, false);
		T value = itemList.getEntities().get(position);
		return getModifiedView(rowView, value);
	}

	protected abstract View getModifiedView(View rowView, T value);

	public void addItem(T item) {
		itemList.addEntity(item);
		// notifyDataSetChanged makes the list view re-query getCount and getView. Nothing is
		// written to storage here.
		this.notifyDataSetChanged();
	}

	public void removeItem(T item) {
		itemList.removeEntity(item);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows; getEntities itself never returns null.
		return this.itemList == null ? 0 : this.itemList.getEntities().size();
	}

	@Override
	public T getItem(int position) {
		return itemList.getEntities().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
