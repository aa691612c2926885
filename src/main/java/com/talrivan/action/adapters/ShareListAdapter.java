/*
 * Read-only variant of ActionPlayAdapter for showing a shared play. Each message handler runs the
 * parent's binding first, then removes the click and long-click listeners from the text, image and
 * voice bubbles. System message text and timestamps are hidden.
 */
package com.talrivan.action.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talrivan.action.models.ActionDetailModel;
import com.talrivan.message.db.ActionMessage;

import java.util.List;

public class ShareListAdapter extends ActionPlayAdapter {

	public ShareListAdapter(Context mContext, List<?> list, int playId, ActionDetailModel actionDetailModel) {
		super(mContext, list, playId, actionDetailModel);
	}

	@Override
	public void handleTextMessage(ActionMessage message, ViewHolder holder) {
		// Clearing after super removes anything the parent attached to these views; clearing
		// before it would leave those listeners in place.
		super.handleTextMessage(message, holder);
		holder.txtBg.setOnLongClickListener(null);
		holder.txtBg.setOnClickListener(null);
	}

	@Override
	protected void handleImageMessage(ActionMessage message, ViewHolder holder) {
		super.handleImageMessage(message, holder);
		holder.image.setOnClickListener(null);
		holder.image.setOnLongClickListener(null);
	}

	@Override
	protected void handleVoiceMessage(ActionMessage message, ViewHolder holder) {
		super.handleVoiceMessage(message, holder);
		holder.voice_bg.setOnClickListener(null);
		holder.voice_bg.setOnLongClickListener(null);
	}

	@Override
	protected void handleSystemMessage(ActionMessage message, ViewHolder holder) {
		super.handleSystemMessage(message, holder);
		holder.text_system.setVisibility(View.GONE);
	}

	@Override
	protected void setTimeGone(TextView timestamp) {
		timestamp.setVisibility(View.GONE);
	}

}
