// Stand-in for ActiveAndroid's Select: new Select().from(Type.class) starts a query of that Model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {
	public <T extends Model> From<T> from(Class<T> type) {
		return new From<T>(type);
	}
}
