/*
 * Contract for a list of entities kept in memory and saved to and loaded from local device
 * storage.
 */
package com.galrovo.pocketrocket.whitelist;

import java.util.List;

public interface PersistableList<T> {

	void saveToLocalStorage();

	void readFromLocalStorage();

	boolean isListedEntity(T entity);

	void removeEntity(T entity);

	void addEntity(T entity);

	List<T> getEntities();

	boolean isEmpty();
	
	void overwrite(List<T> items);

}
