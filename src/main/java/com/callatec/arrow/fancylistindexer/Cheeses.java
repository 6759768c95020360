package com.callatec.arrow.fancylistindexer;

/**
 * The car brand names of the brand pickers: NAMES for Chinese devices, sCheeseStrings otherwise.
 */
public class Cheeses {

	public static final String[] NAMES = new String[] { "傲云", "碧峰", "白桦", "辰光", "东岳", "恩泽", "飞鸟", "冠峰",
			"恒星", "华越", "金鹿", "凯途", "蓝鲸", "雷霆", "明泰", "南星", "欧帆", "鹏程", "青松", "锐风", "顺达", "神行",
			"腾云", "万里", "星河", "旭日", "远航", "银翼", "振华", "紫电" };

	public static final String[] sCheeseStrings = new String[] { "Aldora", "Avento", "Belmar", "Brisca", "Corvan",
			"Delto", "Estra", "Fendra", "Galvo", "Harlo", "Ivena", "Jadro", "Kestra", "Lumo", "Morra", "Norvik",
			"Orlan", "Pavo", "Quenta", "Rovan", "Selvo", "Tarsa", "Unara", "Velmo", "Wendo", "Xanta", "Yarro",
			"Zelva" };
}
