/*
 * Lists comments as rows showing a profile picture, the author name, an HH:mm time and the comment
 * text. Each row keeps a holder on its tag, so recycled rows skip the view lookups. The list
 * passed in is kept by reference, so changes the caller makes to it appear once the adapter is
 * told to refresh.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;
import com.facebook.login.widget.ProfilePictureView;

import java.text.SimpleDateFormat;
import java.util.List;

import app.media.Comment;

public class MessageListAdapter extends BaseAdapter {
	/**
	 * Formats times as 24-hour hours and minutes, so a comment posted at 2:05 in the afternoon
	 * shows 14:05 and the date is dropped.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	Context context;
	private List<Comment> messages;

	public MessageListAdapter(Context context, List<Comment> messages) {
		this.context = context;
		this.messages = messages;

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
		// Ids are positions, so they follow the row order rather than the comment.
		return position;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		MessageViewHolder holder;
		if (view == null) {
			holder = new MessageViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.entery_comment, null);
			view.setTag(holder);

			holder.avatar = (ProfilePictureView) view.findViewById(R.id.pp_avatar);
			holder.nameText = (TextView) view.findViewById(R.id.tv_user_name);
			holder.timeText = (TextView) view.findViewById(R.id.tv_time);
			holder.messageText = (TextView) view.findViewById(R.id.tv_comment);

		} else {
			holder = (MessageViewHolder) view.getTag();
		}

		Comment message = messages.get(index);

		// The picture view is given the comment's profile id; the name, time and text then come
		// from the same comment object.
		holder.avatar.setProfileId(message.getProfileId());
		holder.nameText.setText(message.getAuthorName());
		holder.timeText.setText(timeFormat.format(message.getTime()));
		holder.messageText.setText(message.getText());

		return view;
	}

	public class MessageViewHolder {

		private ProfilePictureView avatar;
		private TextView nameText;
		private TextView timeText;
		private TextView messageText;

	}

}
