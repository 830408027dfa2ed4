/*
 * Displays live chat messages from the YouTube Data API as rows with author name, avatar, message
 * text and publish time, reusing row views through a holder kept on each view's tag. New batches
 * arrive through updateMessages or its two alias setters, which replace the backing list and
 * refresh the view. A null or empty batch is ignored, so the current messages stay on screen.
 * Avatars load by URL through the xUtils image binder.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;
import com.google.api.services.youtube.model.LiveChatMessage;
import com.google.api.services.youtube.model.LiveChatMessageAuthorDetails;
import com.google.api.services.youtube.model.LiveChatMessageSnippet;

import java.text.SimpleDateFormat;
import java.util.List;

import org.xutils.x;

public class LiveChatAdapter extends BaseAdapter {
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	Context context;
	private List<LiveChatMessage> messages;

	public LiveChatAdapter(Context context, List<LiveChatMessage> messages) {
		this.context = context;
		this.messages = messages;

	}

	/**
	 * Only a non-empty batch replaces the list. The list held before is cleared first, so a caller
	 * still holding that old list sees it emptied.
	 */
	public void updateMessages(List<LiveChatMessage> messageslist) {
		if ((messageslist != null) && (messageslist.size() > 0)) {
			messages.clear();
			messages = messageslist;
			notifyDataSetChanged();
		}

	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return this.messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		ChatViewHolder holder;
		// A fresh row inflates the layout and finds its four views once, storing them in the
		// holder. Recycled rows read the holder back from the tag instead of searching again.
		if (view == null) {
			holder = new ChatViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.entery_team_comment, null);
			view.setTag(holder);

			holder.avatar = (ImageView) view.findViewById(R.id.pp_avatar);
			holder.authorText = (TextView) view.findViewById(R.id.tv_user_name);
			holder.timeText = (TextView) view.findViewById(R.id.tv_time);
			holder.messageText = (TextView) view.findViewById(R.id.tv_comment);

		} else {
			holder = (ChatViewHolder) view.getTag();
		}

		LiveChatMessage message = messages.get(index);
		// Author and snippet may each be null. When one is missing, that part of a recycled row
		// keeps the previous message's values, and any exception while filling is caught silently,
		// leaving the row partly filled.
		try {
			LiveChatMessageAuthorDetails author = message.getAuthorDetails();
			if (author != null) {
				holder.authorText.setText(author.getDisplayName());
				x.image().bind(holder.avatar, author.getProfileImageUrl());
			}

			LiveChatMessageSnippet snippet = message.getSnippet();
			if (snippet != null) {
				holder.messageText.setText(snippet.getDisplayMessage());
				System.out.println("snippet.getPublishedAt()=" + snippet.getPublishedAt());
				// Shows the publish time's own string form; timeFormat is not applied here.
				holder.timeText.setText(snippet.getPublishedAt().toString());
			}
		} catch (Exception e) {

		}

		return view;
	}

	public class ChatViewHolder {

		private ImageView avatar;
		private TextView authorText;
		private TextView timeText;
		private TextView messageText;

	}

	/** The live screens' names for updateMessages. */
	public void setMessages(List<LiveChatMessage> messageslist) {
		updateMessages(messageslist);
	}

	/**
	 * A second alias that follows the same non-empty rule as updateMessages.
	 */
	public void setData(List<LiveChatMessage> messageslist) {
		updateMessages(messageslist);
	}

}
