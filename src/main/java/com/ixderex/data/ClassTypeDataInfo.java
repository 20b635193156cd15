/*
 * Holds a single list of string lists behind a getter and a setter, with no checks.
 */
package com.ixderex.data;

import java.util.List;

public class ClassTypeDataInfo{
	private List<List<String>> brandList;
	public void setBrandList(List<List<String>> brandList){
		this.brandList = brandList;
	}
	public List<List<String>> getBrandList(){
		return this.brandList;
	}
}
