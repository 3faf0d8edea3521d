/*
 * Keeps a list in memory and persists it with Java serialization to a private app file named from
 * the tag. getEntities creates the list lazily, so callers never get null through it.
 * readFromLocalStorage replaces the list wholesale. Save, read, overwrite and isListedEntity are
 * synchronized on the instance, while add and remove are not.
 */
package com.galrovo.pocketrocket.whitelist;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class PersistableListImpl<T> implements PersistableList<T> {
	protected Context context;

	protected final String fileName;

	protected final String tag;

	protected List<T> applicationList;

	public PersistableListImpl(Context context, String tag) {
		this.context = context;
		// Example: the tag "ApplicationWhiteList" gives "ApplicationWhiteList.txt", saved by way
		// of "ApplicationWhiteList.txt.tmp".
		this.fileName = tag + ".txt";
		this.tag = tag;
	}

	@Override
	public synchronized void saveToLocalStorage() {
		// Written to a temporary file first, so a failed save leaves the saved list as it was.
		FileOutputStream out = null;
		try {
			out = this.context.openFileOutput(fileName + ".tmp", Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(out);
			// The whole list is written as one object, so every element must be Serializable, as
			// WhiteListItem is.
			os.writeObject(applicationList);
			// Closing the object stream flushes it and closes out before the rename; the later
			// close(out) only repeats that close.
			os.close();
			// renameTo reports failure by returning false, so it is turned into an exception here
			// to reach the log.
			if (!context.getFileStreamPath(fileName + ".tmp").renameTo(
					context.getFileStreamPath(fileName))) {
				throw new IOException("not renamed: " + fileName);
			}
		} catch (Exception e) {
			Log.w(tag, Log.getStackTraceString(e));
		} finally {
			close(out);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized void readFromLocalStorage() {
		FileInputStream in = null;
		try {
			in = this.context.openFileInput(fileName);
			ObjectInputStream is = new ObjectInputStream(in);
			// Any failure, including a missing file on first run, is logged and leaves the current
			// list as it was.
			this.applicationList = (List<T>) is.readObject();
			is.close();
		} catch (Exception e) {
			Log.w(tag, Log.getStackTraceString(e));
		} finally {
			close(in);
		}
	}

	private void close(Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			Log.w(tag, Log.getStackTraceString(e));
		}
	}

	@Override
	public synchronized boolean isListedEntity(T entity) {
		return getEntities().contains(entity);
	}

	@Override
	public void removeEntity(T entity) {
		this.getEntities().remove(entity);
	}

	@Override
	public void addEntity(T entity) {
		// Duplicates are judged by equals; WhiteListItem does not override it, so only the same
		// object counts as listed.
		if (!isListedEntity(entity)) {
			this.getEntities().add(entity);
		}
	}

	@Override
	public List<T> getEntities() {
		if (this.applicationList == null) {
			this.applicationList = new ArrayList<T>();
		}
		return this.applicationList;
	}

	@Override
	public boolean isEmpty() {
		return getEntities().isEmpty();
	}

	@Override
	public synchronized void overwrite(List<T> items) {
		// Clearing and refilling keeps the same list object, so anything already holding it sees
		// the new contents.
		getEntities().clear();
		getEntities().addAll(items);
	}
}
