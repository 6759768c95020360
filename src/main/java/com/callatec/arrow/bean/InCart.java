/*
 * Maps the InCart table through ActiveAndroid's Model, one annotated column per field. num is the
 * only field with a setter, so a row's count can change after construction while its goods data
 * stays as it was given. Nothing here keeps num positive or goodsId unique.
 */
package com.callatec.arrow.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A cart row: one per goods, num is how many pieces are in the cart.
 */
@Table(name = "InCart")
public class InCart extends Model {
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
	@Column(name = "num")
	private int num;

	/**
	 * ActiveAndroid needs this no-argument constructor to build the rows it loads from the table.
	 */
	public InCart() {
		super();
	}

	/**
	 * Creates a row in memory; it reaches the table only when saved through Model.
	 */
	public InCart(String goodsId, String goodsName, String goodsIcon, String goodsType, double goodsPrice, int isFavor, int num) {
		super();
		this.goodsId = goodsId;
		this.goodsName = goodsName;
		this.goodsIcon = goodsIcon;
		this.goodsType = goodsType;
		this.goodsPrice = goodsPrice;
		this.isFavor = isFavor;
		this.num = num;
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

	public double getGoodsPrice() {
		return goodsPrice;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
