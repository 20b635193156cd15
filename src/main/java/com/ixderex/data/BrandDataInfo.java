/*
 * Holds a response-like record: an integer code, a count, a string called filed, a list of string
 * lists and a data string. It only has getters and setters, with no checks on any value.
 */
package com.ixderex.data;

import java.util.List;

public class BrandDataInfo{
	private int code;
	private int count;
	private String filed;
	/**
	 * No shape is enforced on the inner lists; they may differ in length.
	 */
	private List<List<String>> brandList;
	private String data;

	public void setCode(int code){
		this.code = code;
	}
	public int getCode(){
		return this.code;
	}
	public void setCount(int count){
		this.count = count;
	}
	public int getCount(){
		return this.count;
	}
	public void setFiled(String filed){
		this.filed = filed;
	}
	public String getFiled(){
		return this.filed;
	}
	public void setBrandList(List<List<String>> brandList){
		this.brandList = brandList;
	}
	public List<List<String>> getBrandList(){
		return this.brandList;
	}
	public void setData(String data){
		this.data = data;
	}
	public String getData(){
		return this.data;
	}
}
