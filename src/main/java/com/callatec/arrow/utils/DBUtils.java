package com.callatec.arrow.utils;

import com.activeandroid.query.Select;
import com.callatec.arrow.bean.GoodsInfo;
import com.callatec.arrow.bean.InCart;
import com.callatec.arrow.bean.RecordInfo;

import java.util.List;

/**
 * Database helpers. GoodsInfo rows with isFavor 1 are favourites, with isFavor 0 the viewing
 * history; InCart rows are the cart, one per goods with its count; RecordInfo rows the searches.
 */
public class DBUtils {

	public static void save(GoodsInfo info) {
		info.save();
	}

	/**
	 * Deletes the rows of this goods that have the same isFavor, so a favourite and a history
	 * entry of one goods are removed apart.
	 */
	public static void delete(GoodsInfo info) {
		List<GoodsInfo> list = new Select().from(GoodsInfo.class)
				.where("goodsId=? AND isFavor=?", info.getGoodsId(), info.getIsFavor()).execute();
		for (GoodsInfo row : list) {
			row.delete();
		}
	}

	public static boolean hasFavor(GoodsInfo info) {
		return new Select().from(GoodsInfo.class).where("goodsId=? AND isFavor=1", info.getGoodsId())
				.executeSingle() != null;
	}

	public static List<GoodsInfo> getFavor() {
		return new Select().from(GoodsInfo.class).where("isFavor=1").execute();
	}

	public static List<GoodsInfo> getHistory() {
		return new Select().from(GoodsInfo.class).where("isFavor=0").execute();
	}

	public static int getFavorNum() {
		return getFavor().size();
	}

	public static int getHistoryNum() {
		return getHistory().size();
	}

	public static List<InCart> getInCart() {
		return new Select().from(InCart.class).execute();
	}

	/**
	 * The number of pieces in the cart: the counts of all cart rows added up.
	 */
	public static int getInCartNum() {
		int num = 0;
		for (InCart inCart : getInCart()) {
			num += inCart.getNum();
		}
		return num;
	}

	public static void saveRecord(RecordInfo info) {
		info.save();
	}

	public static List<RecordInfo> getRecord() {
		return new Select().from(RecordInfo.class).execute();
	}

	public static void deleteRecord() {
		for (RecordInfo info : getRecord()) {
			info.delete();
		}
	}
}
