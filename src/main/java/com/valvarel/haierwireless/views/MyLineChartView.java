/*
 * Turns a list of charge records into line segments on a grid spanning 30 hours across and 0 to
 * 100 percent up, and draws them over the grid. setPointLines parses each record's start and end
 * day, hour and percent, converts them to pixels from the view's current size, and fills a red
 * list (records whose Status is "普通充电") or a blue list (all other records). onDraw always paints
 * the grid and labels, but paints the segments only while isRefresh is false. setrefresh sets
 * isRefresh so the segments are hidden. onSizeChanged recomputes the pixels from the kept records
 * when the size changes while segments are shown.
 */
package com.valvarel.haierwireless.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valvarel.haierwireless.battery.BlueLineData;
import com.valvarel.haierwireless.battery.RedLineData;
import com.valvarel.haierwireless.beans.ChargeRecordBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘制折线图的类
 */
public class MyLineChartView extends View{

	/**
	 * Height in pixels kept below the plot for the hour labels; the 0 percent baseline sits at
	 * height minus this value.
	 */
	private float botoomMarin = 20;
	/**
	 * Width in pixels kept left of the plot for the percent labels; hour 0 sits at this x.
	 */
	private float leftMargin = 40;

	private float width;
	private float height;

	private Paint XYline;
	private Paint text;
	private Paint blue;
	private Paint red;

	/**
	 * True while the segments must not be drawn; it starts true, so nothing is plotted until
	 * setPointLines runs.
	 */
	private boolean isRefresh;

	private List<BlueLineData> blueLineList;

	private List<RedLineData> redLineList;

	/** The records drawn, scaled again when the view's size changes. */
	private ArrayList<ChargeRecordBean> records;

	public MyLineChartView(Context context) {
		super(context);
		isRefresh = true;
		init();
	}

	public MyLineChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		isRefresh = true;
		init();
	}

	public MyLineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		isRefresh = true;
		init();
	}


	/**
	 * 初始化画线的参数
	 */
	private void init(){

		XYline = new Paint();
		XYline.setColor(Color.parseColor("#f8f2f2"));
		XYline.setStyle(Paint.Style.STROKE);

		text = new Paint();
		text.setColor(Color.parseColor("#f8f2f2"));
		text.setStyle(Paint.Style.STROKE);
		text.setTextSize(26);

		blue = new Paint();
		blue.setColor(Color.parseColor("#0099ff"));
		blue.setStyle(Paint.Style.STROKE);
		blue.setStrokeWidth(3.0f);

		red = new Paint();
		red.setColor(Color.RED);
		red.setStyle(Paint.Style.STROKE);
		red.setStrokeWidth(3.0f);
	}

	/**
	 * 刷新界面的方法，不绘制线条
	 */
	public void setrefresh(){
		isRefresh = true;
		invalidate();
	}


	/**
	 *添加用时记录的蓝色线条 的信息和标志的数据。
	 * @param blue_data 折线的的信息
	 */
	private void setBluePointLine(float sdate,float edate,float shour, float sper, float ehour,
								  float eper,BlueLineData blue_data){

		// Moving 100 down to 99 and 0 up to 1 keeps the end points one percent inside the plot's
		// top and bottom edges.
		if(eper == 100){
			eper = 99;
		}
		if(sper == 0){
			sper = 1;
		}
		// With width 340 there are 300/30 = 10 px per hour, so hour 6 maps to x = 100; with height
		// 220 there are 200/100 = 2 px per percent, so 30 percent maps to y = 2 * 70 = 140.
		if (sdate == edate){
			blue_data.setS_x_blue((((width -leftMargin)/30) * shour) + leftMargin);
			blue_data.setS_y_blue(((height-botoomMarin)/100) * (100-sper));
			blue_data.setE_x_blue((((width -leftMargin)/30) * ehour) + leftMargin);
			blue_data.setE_y_blue(((height-botoomMarin)/100) * (100-eper));
		}else {
			// 结束时间在第二天，横坐标顺延24小时
			blue_data.setS_x_blue((((width -leftMargin)/30) * shour) + leftMargin);
			blue_data.setS_y_blue(((height-botoomMarin)/100) * (100-sper));
			// Only whether the day numbers differ is tested, so any end on another day is placed
			// 24 hours on: start 22, end 3 gives an end x at hour 27.
			blue_data.setE_x_blue((((width -leftMargin)/30) * (24+ehour)) + leftMargin);
			blue_data.setE_y_blue(((height-botoomMarin)/100) * (100-eper));
		}

	}

	/**
	 * 添加充电记录的红色线条 的信息和标志的数据。
	 * @param red_data 折线的的信息
	 */
	private void setRedPointLine(float sdate,float edate,float shour, float sper, float ehour,
								 float eper,RedLineData red_data){

		if(eper == 100){
			eper = 99;
		} if(sper == 0){
			sper = 1;
		}


		if (sdate == edate){
			// Same mapping as the blue segments, but each coordinate is truncated to an int.
			red_data.setS_x_red((int)((((width -leftMargin)/30) * shour) + leftMargin));
			red_data.setS_y_red((int)(((height-botoomMarin)/100) * (100-sper)));
			red_data.setE_x_red((int)((((width -leftMargin)/30) * ehour) + leftMargin));
			red_data.setE_y_red((int)(((height-botoomMarin)/100) * (100-eper)));
		}else {
			// 结束时间在第二天，横坐标顺延24小时
			red_data.setS_x_red((int)((((width -leftMargin)/30) * shour) + leftMargin));
			red_data.setS_y_red((int)(((height-botoomMarin)/100) * (100-sper)));
			red_data.setE_x_red((int)((((width -leftMargin)/30) * (24+ehour)) + leftMargin));
			red_data.setE_y_red((int)(((height-botoomMarin)/100) * (100-eper)));
		}


	}

	/**
	 * 设置折线的数据
	 */
	public void setPointLines(ArrayList<ChargeRecordBean> recordlist){
		records = recordlist;
		// getWidth and getHeight return 0 before layout, so calling this before the view is
		// measured puts every point at the left or top; onSizeChanged recomputes once a size is
		// known.
		width = getWidth();
		height = getHeight();

		if(redLineList == null) {
			redLineList = new ArrayList<RedLineData>();
		}else {
			redLineList.clear();
		}

		if(blueLineList == null){
			blueLineList = new ArrayList<BlueLineData>();
		}else {
			blueLineList.clear();
		}

		for(int i = 0;i < recordlist.size(); i++){

			String startDate = recordlist.get(i).NewStartDate;
			String endDate = recordlist.get(i).NewEndDate;
			String sper = recordlist.get(i).Startpercent;
			String eper = recordlist.get(i).Endpercent;

			if(startDate != null && endDate != null){

				// The third "-" field is read as the day and the fourth as the hour; fewer than
				// four fields throws ArrayIndexOutOfBoundsException, and a non-numeric field makes
				// Float.parseFloat throw NumberFormatException.
				String[] sstart = startDate.split("-");

				String[] send = endDate.split("-");

				String shour = sstart[3];
				String sdate = sstart[2];
				String ehour = send[3];
				String edate = send[2];


				if(recordlist.get(i).Status.equals("普通充电")){

					if(shour != null && sper != null && ehour != null && eper != null) {
						RedLineData red_data = new RedLineData();

						setRedPointLine(Float.parseFloat(sdate),Float.parseFloat(edate),
								Float.parseFloat(shour), Float.parseFloat(sper), Float.parseFloat
								(ehour), Float.parseFloat(eper), red_data);
						redLineList.add(red_data);
					}

				} else {

					if(shour != null && sper != null && ehour != null && eper != null){
						BlueLineData blue_data = new BlueLineData();

						setBluePointLine(Float.parseFloat(sdate),Float.parseFloat(edate),Float
								.parseFloat(shour), Float.parseFloat(sper), Float.parseFloat(ehour),
								Float.parseFloat(eper), blue_data);

						blueLineList.add(blue_data);
					}

				}
			}

		}
		// The coordinates above use the view's current width and height.
		isRefresh = false;
		invalidate();

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Recomputing only while isRefresh is false leaves hidden segments alone; setPointLines
		// does not call onSizeChanged, so this cannot recurse.
		if (records != null && !isRefresh) {
			setPointLines(records);
		}
	}


	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);


		// The canvas size replaces the stored size; the segments keep the pixels computed in
		// setPointLines.
		width = canvas.getWidth();
		height = canvas.getHeight();

		canvas.drawText("6AM", (width-leftMargin)/5, height-botoomMarin + 20, text);
		canvas.drawText("12PM", (width-leftMargin)/5*4, height-botoomMarin + 20, text);

		canvas.drawText("80", 0, (height-botoomMarin)/5 * 1, text);
		canvas.drawText("60", 0, (height-botoomMarin)/5 * 2, text);
		canvas.drawText("40", 0, (height-botoomMarin)/5 * 3, text);
		canvas.drawText("20", 0, (height-botoomMarin)/5 * 4, text);
		canvas.drawText("0", 0, (height-botoomMarin)/5 * 5, text);

		// The x offsets here match the segment mapping: one fifth of the span is hour 6 and four
		// fifths is hour 24.
		canvas.drawLine(leftMargin + (width-leftMargin)/5, height-botoomMarin, leftMargin + (width-leftMargin)/5, 0, XYline);
		canvas.drawLine(leftMargin + (width-leftMargin)/5*4, height-botoomMarin, leftMargin + (width-leftMargin)/5*4, 0, XYline);
		// The right border is pulled in by one pixel so the stroke stays on the canvas.
		canvas.drawLine((width-leftMargin)/5*5 + leftMargin-1, height-botoomMarin, (width-leftMargin)/5*5 + leftMargin-1, 0, XYline);
		canvas.drawLine(leftMargin, height-botoomMarin, leftMargin, 0, XYline);

		// Dividing by 10000 places the top line at almost zero, the 100 percent level.
		canvas.drawLine(leftMargin, (height-botoomMarin)/10000, width, (height-botoomMarin)/10000, XYline);
		canvas.drawLine(leftMargin, (height-botoomMarin)/5 * 4, width, (height-botoomMarin)/5 * 4, XYline);
		canvas.drawLine(leftMargin, (height-botoomMarin)/5 * 3, width, (height-botoomMarin)/5 * 3, XYline);
		canvas.drawLine(leftMargin, (height-botoomMarin)/5 * 2, width, (height-botoomMarin)/5 * 2, XYline);
		canvas.drawLine(leftMargin, (height-botoomMarin)/5 * 1, width, (height-botoomMarin)/5 * 1, XYline);
		canvas.drawLine(leftMargin, (height-botoomMarin)/5 * 5, width, height-botoomMarin, XYline);
		
		onDrawLines(canvas);

	}

	/**
	 * 绘制折线
	 * @param canvas
	 */
	private void onDrawLines(Canvas canvas){

		if(!isRefresh){
			if(blueLineList != null && blueLineList.size() > 0){ 
			
				for(BlueLineData element:blueLineList){
					canvas.drawLine(element.getS_x_blue(), element.getS_y_blue(), element.getE_x_blue(), element.getE_y_blue(), blue);
				}
				
			}
			if(redLineList != null && redLineList.size() > 0){
				for(RedLineData element:redLineList){
					 canvas.drawLine(element.getS_x_red(), element.getS_y_red(), element.getE_x_red(), element.getE_y_red(), red);
				}
				
			}
		
		}
	}

}
