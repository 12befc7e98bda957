/*
 * Keeps one LinkMessage row per dfId in the database opened by a new DBInsideHelper.
 */
package com.sf.scanhouse.dao;

import android.content.Context;

import com.ab.db.orm.dao.AbDBDaoImpl;
import com.sf.scanhouse.db.DBInsideHelper;
import com.sf.scanhouse.entity.LinkMessage;

import java.util.List;

public class LinkMessageDao extends AbDBDaoImpl<LinkMessage> {

	public LinkMessageDao(Context context) {
		super(new DBInsideHelper(context), LinkMessage.class);
	}

	/**
	 * dfId must parse as an int, because the first message for it takes that number as its row id.
	 * A later message updates only the first match: it copies send and content, and adds 1 to
	 * newCount when isReceiver is true. isReceiver must not be null, since it is unboxed.
	 */
	public void putMessage(LinkMessage newLinkMessage, Boolean isReceiver) {
		int dfId = Integer.parseInt(newLinkMessage.getDfId());
		List<LinkMessage> linkMessageList = queryList(null, "dfId=?", new String[] {newLinkMessage.getDfId()}, null,  null, null, null);
		if(linkMessageList.size() == 0) {
			newLinkMessage.setId(dfId);
			insert(newLinkMessage);
		} else {
			LinkMessage old = linkMessageList.get(0);
			if(isReceiver) {
				old.setNewCount(old.getNewCount() + 1);
			}
			old.setSend(newLinkMessage.getSend());
			old.setContent(newLinkMessage.getContent());
			update(old);
		}
	}
}
