package com.callatec.arrow.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A goods row: isFavor 1 is a favourite, isFavor 0 an entry of the viewing history.
 */
@Table(name = "GoodsInfo")
public class GoodsInfo extends Model implements Cloneable {
	@Column(name = "goodsId")
	private String goodsId;
	@Column(name = "goodsName")
	private String goodsName;
	@Column(name = "goodsIcon")
	private String goodsIcon;
	@Column(name = "goodsType")
	private String goodsType;
	@Column(name = "goodsPrice")
	private double goodsPrice;
	@Column(name = "isFavor")
	private int isFavor;

	public GoodsInfo() {
		super();
	}

	public GoodsInfo(String goodsId, String goodsName, String goodsIcon, String goodsType, double goodsPrice, int isFavor) {
		super();
		this.goodsId = goodsId;
		this.goodsName = goodsName;
		this.goodsIcon = goodsIcon;
		this.goodsType = goodsType;
		this.goodsPrice = goodsPrice;
		this.isFavor = isFavor;
	}

	/**
	 * An unsaved copy: saving it adds a row of its own instead of updating this one.
	 */
	@Override
	public GoodsInfo clone() {
		return new GoodsInfo(goodsId, goodsName, goodsIcon, goodsType, goodsPrice, isFavor);
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getGoodsIcon() {
		return goodsIcon;
	}

	public String getGoodsType() {
		return goodsType;
	}

	public double getGoodsPrice() {
		return goodsPrice;
	}

	public int getIsFavor() {
		return isFavor;
	}

	public void setIsFavor(int isFavor) {
		this.isFavor = isFavor;
	}
}
