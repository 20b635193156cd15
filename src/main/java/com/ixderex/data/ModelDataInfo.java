/*
 * Holds one model's attributes: Chinese and English names, a time, x and y sizes, a sort key, a
 * grade and an actual size. The accessors use camelCase names over snake_case fields and only
 * store and return values.
 */
package com.ixderex.data;

public class ModelDataInfo {
	private String name_ch;

	private String name_en;

	/**
	 * Stored as a long, unlike the other numeric fields, which are int.
	 */
	private long time;

	private int size_x;

	private int size_y;

	private int sort;

	/**
	 * Stored as an int here, while ClassModelListAdapter gets grades as strings and parses them.
	 */
	private int grade;

	private int actual_size;
	public void setNameCh(String name_ch){
		this.name_ch = name_ch;
	}
	public String getNameCh(){
		return this.name_ch;
	}
	public void setNameEn(String name_en){
		this.name_en = name_en;
	}
	public String getNameEn(){
		return this.name_en;
	}
	public void setTime(long time){
		this.time = time;
	}
	public long getTime(){
		return this.time;
	}
	public void setSizeX(int size_x){
		this.size_x = size_x;
	}
	public int getSizeX(){
		return this.size_x;
	}
	public void setSizeY(int size_y){
		this.size_y = size_y;
	}
	public int getSizeY(){
		return this.size_y;
	}
	public void setSort(int sort){
		this.sort = sort;
	}
	public int getSort(){
		return this.sort;
	}
	public void setGrade(int grade){
		this.grade = grade;
	}
	public int getGrade(){
		return this.grade;
	}
	public void setActualSize(int actual_size){
		this.actual_size = actual_size;
	}
	public int getActualSize(){
		return this.actual_size;
	}
}
