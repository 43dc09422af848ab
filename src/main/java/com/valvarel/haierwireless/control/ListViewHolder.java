/*
 * Holds the views of one list row: a state button plus name, artist and time texts.
 */
package com.valvarel.haierwireless.control;

import android.widget.ImageButton;
import android.widget.TextView;

public class ListViewHolder {
  public ImageButton imgState;
  public TextView    sName;
  public TextView    sArtist;
  public TextView    sTime;
}
