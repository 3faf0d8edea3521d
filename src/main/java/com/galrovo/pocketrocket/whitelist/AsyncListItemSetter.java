/*
 * Fills one list row off the UI thread. doInBackground gathers the name, checked flag and icon of
 * a WhiteListItem, and onPostExecute writes them into the row's views on the UI thread. The
 * checkbox listener writes back into the same item, so toggling a row edits the in-memory list.
 */
package com.galrovo.pocketrocket.whitelist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovo.pocketrocket.R;

public class AsyncListItemSetter extends AsyncTask<Void, Void, Object[]> {
		
		public AsyncListItemSetter(View rowView, final WhiteListItem value, Context context) {
			this.context = context;
			this.value = value;
			this.packageName = (TextView) rowView.findViewById(R.id.textViewPackageName);
			this.listed = (CheckBox) rowView.findViewById(R.id.checkBoxListed);
			// Attached before onPostExecute calls setChecked, so that call also fires the
			// listener, which stores the same flag back into value.checked.
			this.listed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					value.checked = isChecked;
				}
			});
			this.icon = (ImageView) rowView.findViewById(R.id.imageAppIcon);
		}
		private Context context;
		private WhiteListItem value;
		private TextView packageName;
		private CheckBox listed;
		private ImageView icon;
		
		@Override
		protected Object[] doInBackground(Void... params) {
			// Slots: 0 is the name, 1 is the checked flag, and 2 is the icon or null.
			Object[] result = new Object[3];
			result[0] = value.name;
			result[1] = value.checked;
			try{
			result[2] = PackageUtils.getApplicationIcon(context, value.packageName);
			}catch(OutOfMemoryError error){
				result[2] = null;
			}
			return result;
		}
		@Override
		protected void onPostExecute(Object[] result) {
			this.listed.setChecked((Boolean) result[1]);
			this.packageName.setText((String) result[0]);
			if(result[2] != null){
				this.icon.setImageDrawable((Drawable) result[2]);
			}
		}
	
}
