/*
 * Gives AbDBDaoImpl access to HouseQuery rows, backed by a new DBInsideHelper built from the given
 * context.
 */
package com.sf.scanhouse.dao;

import android.content.Context;

import com.ab.db.orm.dao.AbDBDaoImpl;
import com.sf.scanhouse.db.DBInsideHelper;
import com.sf.scanhouse.entity.HouseQuery;

public class HouseQueryDao extends AbDBDaoImpl<HouseQuery> {

	public HouseQueryDao(Context context) {
		super(new DBInsideHelper(context), HouseQuery.class);
	}

}
