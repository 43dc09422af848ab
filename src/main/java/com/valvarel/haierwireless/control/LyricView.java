/*
 * Parses a timed lyric file into parallel lists of start times and lines, then draws every line
 * centered, with the current one in the configured color and the rest in gray. setLyric must run
 * first to fill the lists. Callers then feed playback positions to updateIndex, which moves the
 * highlight and returns how long until the next line.
 */
package com.valvarel.haierwireless.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valvarel.haierwireless.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 歌词视图：读取 .lrc 文件（[分:秒.百分秒]歌词），当前行居中高亮
 */
public class LyricView extends View {
	/**
	 * Captures minutes, seconds, an optional fraction and the text; tags without digits, such as
	 * title headers, do not match and are skipped.
	 */
	private static final Pattern LINE = Pattern.compile("\\[(\\d+):(\\d+)(?:\\.(\\d+))?\\](.*)");
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int textColor;
	private final List<Integer> times = new ArrayList<Integer>();
	private final List<String> lines = new ArrayList<String>();
	private int index;

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.lyricView);
		textColor = a.getColor(R.styleable.lyricView_textColor, Color.WHITE);
		paint.setTextSize(a.getDimension(R.styleable.lyricView_textSize, 16 * getResources().getDisplayMetrics().scaledDensity));
		a.recycle();
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** 读取歌词文件；没有歌词时只显示歌名 */
	public void setLyric(String path, String title) {
		times.clear();
		lines.clear();
		index = 0;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
			for (String line; (line = in.readLine()) != null;) {
				Matcher m = LINE.matcher(line.trim());
				if (m.matches()) {
					String hundredths = m.group(3) == null ? "0" : m.group(3);
					// "[01:23.45]Hi" becomes (1*60+23)*1000 + 45*10 = 83450 ms.
					times.add((Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 1000
							+ Integer.parseInt(hundredths) * 10);
					lines.add(m.group(4));
				}
			}
		} catch (IOException e) {
			// 没有歌词文件
		}
		// A missing file, or one with no timed lines, leaves a single entry holding the title at 0
		// ms, so there is at least one line after setLyric.
		if (lines.isEmpty()) {
			times.add(0);
			lines.add(title);
		}
		invalidate();
	}

	/** 按播放位置定位当前行，返回到下一行的毫秒数，没有下一行时返回0 */
	public long updateIndex(int ms) {
		index = 0;
		while (index + 1 < times.size() && times.get(index + 1) <= ms) {
			index++;
		}
		invalidate();
		return index + 1 < times.size() ? times.get(index + 1) - ms : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float lineHeight = paint.getTextSize() * 1.6f;
		for (int i = 0; i < lines.size(); i++) {
			paint.setColor(i == index ? textColor : Color.GRAY);
			// Each line is offset from the vertical center by 1.6 text sizes per step away from
			// the current line, which keeps the highlighted line centered.
			canvas.drawText(lines.get(i), getWidth() / 2f, getHeight() / 2f + (i - index) * lineHeight, paint);
		}
	}
}
