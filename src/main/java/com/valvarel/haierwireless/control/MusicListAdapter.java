/*
 * Binds the speaker's playlist entries to rows showing name, artist and formatted duration, and
 * marks only the row whose index equals the stored playing position. The list is kept by
 * reference. Neither changing the list nor calling setPosition refreshes the view, so callers must
 * call notifyDataSetChanged afterwards.
 */
package com.valvarel.haierwireless.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManagerData;
import com.valvarel.haierwireless.R;

import java.util.List;

/**
 * 音箱播放列表，正在播放的一行显示播放标记
 */
public class MusicListAdapter extends BaseAdapter {
	private final Context context;
	private final List<BluzManagerData.PListEntry> entries;
	/**
	 * -1 marks no row as playing.
	 */
	private int position = -1;

	public MusicListAdapter(Context context, List<BluzManagerData.PListEntry> entries) {
		this.context = context;
		this.entries = entries;
	}

	/** 正在播放的行 */
	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder vh;
		// Rows are inflated once and their child views are cached in the tag; recycled rows reuse
		// that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.music_list_item, null);
			vh = new ListViewHolder();
			vh.imgState = (ImageButton) convertView.findViewById(R.id.iv);
			vh.sName = (TextView) convertView.findViewById(R.id.musicName);
			vh.sArtist = (TextView) convertView.findViewById(R.id.musicAritst);
			vh.sTime = (TextView) convertView.findViewById(R.id.musicTime);
			convertView.setTag(vh);
		} else {
			vh = (ListViewHolder) convertView.getTag();
		}
		BluzManagerData.PListEntry entry = entries.get(position);
		vh.sName.setText(entry.name);
		vh.sArtist.setText(entry.artist);
		// showTime treats the duration as milliseconds.
		vh.sTime.setText(HaierReaderUtils.showTime(entry.duration));
		// INVISIBLE keeps the icon's space, so the text lines up whether or not a row is playing.
		vh.imgState.setVisibility(position == this.position ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
