/*
 * Holds a label's width and height and turns them into an HP-GL style outline command string in
 * rectlist, which also stores the result in plt and so replaces any value given to setPlt. Each
 * coordinate is a dimension times 40 cast to long, which truncates fractions. As side effects
 * rectlist sets up the bpaint text paint and derives downWidth and downHeight from screenWidth.
 */
package com.ixderex.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class RectConfig {
public RectConfig(double width, double height) { 
	    this.width = width; 
	    this.height = height;
	    
	} 
/**
 * 标签宽
 */
double width; 
/**
 * 标签高
 */
double height; 
/**
 * 指令
 */
String plt; 
double screenWidth;
double screenHeight;
float downWidth;
float downHeight;

Paint bpaint;

public double getWidth() {
	return width;
}
public void setWidth(double width) {
	this.width = width;
}
public double getHeight() {
	return height;
}
public void setHeight(double height) {
	this.height = height;
}
public String getPlt() {
	return plt;
}
public void setPlt(String plt) {
	this.plt = plt;

}
public String rectlist()
{	
	//设置画笔样式
	Paint dpaint = new Paint();
	dpaint.setStyle(Paint.Style.STROKE);//不填充
	dpaint.setColor(Color.BLACK); //设置边框颜色 
	dpaint.setStrokeWidth(1);//设置线宽
	
	
	bpaint = new Paint();
    bpaint.setAntiAlias(true);
    bpaint.setTextSize((float) 50.0);
    bpaint.setTypeface(Typeface.DEFAULT_BOLD);
    bpaint.setColor(Color.BLACK);
    
	
	downWidth=(float) (screenWidth-150.0);
	downHeight=(float) (screenWidth-500.0);
	//根据填边形状打印周边
	String sstr="IN IN ";//初始化指令
	List list= new ArrayList();//点数组集合
	PLTPoint info = new PLTPoint();
    info.PD=2;
    info.X=0L;
    info.Y=80L;
    list.add(info.X+ "," + info.Y);	
    info = new PLTPoint();
    info.PD=2;
    info.X=0L;
    // With height 30 this is (30+2)*40 = 1280, and with width 50 the X values below are 2000, so
    // the points run (0,80), (0,1280), (2000,1280), (2000,80), (-80,80).
    info.Y=(long)((height+2.00)*40.00);
    list.add(info.X+ "," + info.Y);	
    info = new PLTPoint();
    info.PD=2;
    info.X=(long)(width*40.00);
    info.Y=(long)((height+2.00)*40.00);
    list.add(info.X+ "," + info.Y);	
    info = new PLTPoint();
    info.PD=2;
    info.X=(long)(width*40.00);
    info.Y=80L;
    list.add(info.X+ "," + info.Y);	
    info = new PLTPoint();
    info.PD=2;
    info.X=-80L;
    info.Y=80L;
    list.add(info.X+ "," + info.Y);	
    String str="";
    // Only the first entry gets the PU0,0; PD0,0; prefix. The PD field of each PLTPoint is never
    // read; only X and Y enter the string.
    for(int j=0;j<list.size();j++)
    {
    	if(j==0)
    	{
    		str="PU0,0; PD0,0; PD"+(list.get(0)).toString()+"; ";
    	}
    	else
    	{
    		str=str+"PD"+(list.get(j)).toString()+"; ";
    	}
    }
    	System.out.println("list");
		this.plt=sstr+str;
		System.out.println(this.plt);
    
    return this.plt;
}
}
