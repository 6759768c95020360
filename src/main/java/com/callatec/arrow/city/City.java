/*
 * Holds one chosen area as plain strings with getters and setters. Because it is Serializable, a
 * City can be put in an Intent or a Bundle and passed between screens. regionId can be set, but no
 * getter for it is shown here.
 */
package com.callatec.arrow.city;

import java.io.Serializable;

/**
 * A chosen area: province, city and district names with their codes.
 */
public class City implements Serializable {
	/**
	 * A fixed value, so serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	private String province;
	private String city;
	private String district;
	private String provinceCode;
	private String cityCode;
	private String districtCode;
	private String regionId;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getDistrictCode() {
		return districtCode;
	}

	public void setDistrictCode(String districtCode) {
		this.districtCode = districtCode;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}
}
