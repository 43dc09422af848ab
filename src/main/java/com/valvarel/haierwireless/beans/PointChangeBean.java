/*
 * Describes one ware offered for points, with the same key mapping as ProductDetailBean minus
 * Canbuy. Gson's SerializedName maps each capitalized JSON key onto a camelCase field, so a field
 * can be renamed without affecting parsing, while changing an annotation value changes which key
 * fills it.
 */
package com.valvarel.haierwireless.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PointChangeBean implements Serializable {
	
	/**
	 * The JSON key Id fills productId; there is no field named Id.
	 */
	@SerializedName("Id")
	public String productId;
	
	@SerializedName("Warename")
	public String productName;

	@SerializedName("Enwarename")
	public String enWareName;
	
	@SerializedName("Pic")
	public String pic;

	@SerializedName("Price")
	public String productPrice;
	
	@SerializedName("Leftcount")
	public String leftCount;
	
	@SerializedName("Totalcount")
	public String totalCount;
	
	@SerializedName("Description")
	public String description;
	
	@SerializedName("Endescription")
	public String enDescription;
	
	@SerializedName("Tradetypeid")
	public String tradeTypeId;
	
	@SerializedName("Tradetypename")
	public String tradeTypeName;
	
	@SerializedName("Entradetypename")
	public String enTradeTypeName;
	
	@SerializedName("Tradememo")
	public String tradeMemo;
	
	@SerializedName("Entradememo")
	public String enTradeMemo;

}
