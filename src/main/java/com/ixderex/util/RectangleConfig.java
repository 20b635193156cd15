/*
 * Builds a plotter command string for a rounded rectangle outline and keeps it in plt. blist()
 * traces four quarter-circle corners in turn, multiplies each sampled point by 40, truncates it to
 * a whole number and joins the points into HP-GL style IN, PU and PD commands. The constructor
 * fixes the corner radius, the segment count and the overall width and height. Each corner block
 * reuses the shared angle, scale and error fields. The closing command reads the first corner's
 * list and lead-in values, so that corner must be built first.
 */
package com.ixderex.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class RectangleConfig{
	int dwStaticWidth;
	int dwStaticHeight;
	float topWidth;
	float topHeight;
	float downWidth;
	float downHeight;
	int gap;
	int screenHeight;
	int screenWidth;
	double d_temp;
	double dbScalePltDraw;
	/**
	 * Corner radius before the ×40 scaling; the constructor replaces this default with twice its
	 * RADIUS argument, so RADIUS 5 gives 10.
	 */
	double m_ArcRadius=10;
	double m_ArcStartAngle;
	double m_ArcEndAngle;
	double m_ErrorValue;
	/**
	 * Chords per corner: the angle step is 90 degrees divided by this, and each corner emits this
	 * count plus one plotter points.
	 */
	double m_SegmentNumble=100;
	
	RectF recta;
	Paint apaint,bpaint,cpaint,dpaint,epaint,fpaint,gpaint;
	
	/**
	 * Approximation of 2π, used to turn degrees into radians as PI2*deg/360.
	 */
	double PI2=6.28318;
	/**
	 * blist() assigns the first corner's commands here before appending the rest, so calling it
	 * again does not accumulate output.
	 */
	String plt="";
	/**
	 * Outer width and height already multiplied by 40, the same factor applied to every point;
	 * they shift the corners that sit at the far X and Y edges.
	 */
	double adwidth;
	double adhight;

	public RectangleConfig(double RADIUS,double Segment_Numble ,double width,double height){
	
		m_ArcRadius=RADIUS*2;
		m_SegmentNumble=Segment_Numble;
		topWidth=200;
		topHeight=200;
		// For example, width 100 and height 50 give adwidth 4000 and adhight 2000.
		adwidth=width*40;
		adhight=height*40;	
	}
	
	/**
	 * Emits the corner nearest (0,0) first, then the ones at (0,H), (W,H) and (W,0), and returns
	 * to the start; the straight sides are the PD moves from each corner's last point to the next
	 * corner's first.
	 */
	public String blist(){
		 apaint=new Paint();          //上面的长方形
		 apaint.setAntiAlias(true);
		 apaint.setStyle(Paint.Style.STROKE);     //绘制空心圆或 空心矩形
		 apaint.setColor(Color.BLUE);
		 apaint.setStrokeWidth(1);
		 //开始点
		 bpaint=new Paint();
		 bpaint.setAntiAlias(true);
		 bpaint.setTextSize(50);
		 bpaint.setTypeface(Typeface.DEFAULT_BOLD);
		 bpaint.setColor(0xff000000);
		//方向箭头
		 cpaint=new Paint();        
		 cpaint.setAntiAlias(true);
		 cpaint.setColor(Color.BLACK);
		 cpaint.setStrokeWidth(5);
		//箭头
		 dpaint=new Paint();      
		 dpaint.setStyle(Paint.Style.STROKE);
		 dpaint.setColor(Color.BLACK);
		 dpaint.setStrokeWidth(5);
		//曲线
		 epaint=new Paint();      
		 epaint.setAntiAlias(true);
		 epaint.setStyle(Paint.Style.STROKE);
		 epaint.setColor(Color.GREEN);
		 epaint.setStrokeWidth(5);
		 fpaint=new Paint();                          //整行的标记（直线）
		 fpaint.setAntiAlias(true);
		 fpaint.setStyle(Paint.Style.STROKE);     //绘制空心圆或 空心矩形
		 fpaint.setColor(Color.BLACK);
		 fpaint.setStrokeWidth(1);
		 //水平参考线
		 gpaint=new Paint();                          
		 gpaint.setAntiAlias(true);
		 gpaint.setStyle(Paint.Style.STROKE);     //绘制空心圆或 空心矩形
		 gpaint.setColor(Color.RED);
		 gpaint.setStrokeWidth(1);	
		
		 //确定矩形在画布上的坐标
		downWidth=screenWidth-150;
		downHeight=screenWidth-500;
		System.out.println("top"+topWidth);
		downWidth=screenWidth-200;    
		downHeight=screenHeight-400;
		
		 m_ArcStartAngle=180;
		 m_ArcEndAngle=270;
		 m_ErrorValue=0;
		
		 RectF rectx=new RectF(topWidth,topHeight,topWidth+100,topHeight+100);  //用 来定义一个矩形，包括方 向

		
		 dwStaticWidth=(int)Math.abs(rectx.right-rectx.left);		
		 System.out.println("rectx.right"+rectx.right+"rectx.left"+rectx.left);
		 dwStaticHeight=(int)Math.abs(rectx.bottom-rectx.top);
		 System.out.println(dwStaticWidth+","+dwStaticHeight);
		 d_temp=(dwStaticWidth<dwStaticHeight)?dwStaticWidth:dwStaticHeight;
		 // Maps the radius to half the smaller side of the preview square: with side 100 and
		 // m_ArcRadius 10 the scale is 5, so each preview arc has radius 50 and fills its square.
		 dbScalePltDraw=d_temp/(m_ArcRadius*2);
		
		 double arc_a=PI2*m_ArcStartAngle/360.0;
		 double cur_arc_a=arc_a;
         // Angle step in degrees, e.g. 0.9 for 100 segments.
         double delta_a=(m_ArcEndAngle-m_ArcStartAngle)/m_SegmentNumble;
         System.out.println("delta_a"+delta_a);
         double delta_arc_a=PI2*delta_a/360.0; 
         System.out.println("delta_arc_a"+delta_arc_a);
         
         // Starts one step past the start angle because moveTo already placed the start point.
         cur_arc_a+=delta_arc_a;  
         System.out.println("cur_arc_a"+cur_arc_a);
	     // Sagitta of one chord, the largest gap between a straight segment and the true arc:
	     // radius 10 with a 0.9 degree step gives about 0.0003.
	     m_ErrorValue=m_ArcRadius*(1-Math.cos(delta_arc_a/2));	   	
	     
	     Path path=new Path();   	
	 	 path.moveTo((float)((rectx.right+rectx.left)/2+m_ArcRadius*dbScalePltDraw*Math.cos(arc_a)),(float)((rectx.bottom+rectx.top)/2+ m_ArcRadius*dbScalePltDraw*Math.sin(arc_a))); //直线的开始点
		 
	 	 // One chord per segment, so the preview ends at the end angle and leaves cur_arc_a one
	 	 // step beyond it.
	 	 for(int i=0;i<m_SegmentNumble;i++){		 			 
	 		 path.lineTo((float)((rectx.right+rectx.left)/2+m_ArcRadius*dbScalePltDraw*Math.cos(cur_arc_a)),(float)((rectx.bottom+rectx.top)/2+ m_ArcRadius*dbScalePltDraw*Math.sin(cur_arc_a))); //直线的结束点  	 			
	 		 cur_arc_a+=delta_arc_a; 	
	 	     System.out.println("cur_arc_a:"+cur_arc_a);	 	 
	 	     System.out.println("x:"+(rectx.right/2+m_ArcRadius*dbScalePltDraw*Math.cos(cur_arc_a))+"y:"+(rectx.bottom/2+ m_ArcRadius*dbScalePltDraw*-Math.sin(cur_arc_a)));
	    }
	 	List<String> list=new ArrayList<String>();
	 	double dwTop=m_ArcRadius;
	 	double dwLeft=m_ArcRadius;
	 	double dwEllipseX=0.0;
	 	double dwEllipseY=0;
	 	String fsx="",fsy="",lsx="",lsy="";
	 	// Continues from where the preview left cur_arc_a, so it samples the next quarter turn,
	 	// here from 270 degrees plus one step up to 360. With R 10 the points run from about
	 	// (393,0) to (0,400).
	 	for (int i=0; i<m_SegmentNumble+1; i++)
		{
			PLTPoint tpltp=new PLTPoint();
			tpltp.PD=(byte)2;			
			dwEllipseX=dwLeft+m_ArcRadius*(-Math.cos(cur_arc_a));
		    dwEllipseY=dwTop+m_ArcRadius*(Math.sin(cur_arc_a));
		    // The long cast truncates toward zero, so fractional units are dropped rather than
		    // rounded.
		    tpltp.X=(long)(dwEllipseX*40);
		    tpltp.Y=(long)(dwEllipseY*40);
		    // On the first point only, the lead-in and closing positions are taken with +cos
		    // rather than the point's -cos; near 270 degrees the cosine is almost zero, so both
		    // land near R·40. With R 10 this gives lsx 506, lsy -40, fsx 246 and fsy 0.
		    if(i==0){
             fsx=String.valueOf((long)( (dwLeft+m_ArcRadius*(Math.cos(cur_arc_a)))*40)-160);
             fsy=String.valueOf((long)(( dwTop+m_ArcRadius*(Math.sin(cur_arc_a)))*40));
             lsx=String.valueOf((long)( (dwLeft+m_ArcRadius*(Math.cos(cur_arc_a)))*40)+100);
             lsy=String.valueOf((long)(( dwTop+m_ArcRadius*(Math.sin(cur_arc_a)))*40)-40);
		    }
		    cur_arc_a+=delta_arc_a;	  			
			list.add(i, String.valueOf(tpltp.X)+","+String.valueOf(tpltp.Y));
		}
	 	// Initialises, lifts the pen to the lead-in point and lowers it there, so the first corner
	 	// PD draws a line from it.
	 	String sstr="IN IN PU"+lsx+","+lsy+"; PD"+lsx+","+lsy+"; ";
	 	String str="";
	 	String estr="";
	 	for (int i=0; i<list.size(); i++){
	 		System.out.println(list.get(i).toString());
	 		// The i==0 branch yields the same text as appending to an empty string; each point
	 		// becomes "PDx,y; ".
	 		if(i==0){
	 			str="PD"+list.get(0).toString()+"; ";
	 		}else{
	 			str=str+"PD"+list.get(i).toString()+"; ";
	 		}	 			
	 	}
	 	System.out.println(sstr+str+estr);
	 	plt=sstr+str+estr;

	 	
	 	/////////////////////////////////////2
	 	//确定矩形在画布上的坐标
		 RectF rectz=new RectF(topWidth,downHeight-100,topWidth+100,downHeight);
		 m_ArcStartAngle=90;
		 m_ArcEndAngle=180;
		 m_ErrorValue=0;
		 dwStaticWidth=(int)Math.abs(rectz.right-rectz.left);
		 dwStaticHeight=(int)Math.abs(rectz.bottom-rectz.top);
		 d_temp=(dwStaticWidth<dwStaticHeight)?dwStaticWidth:dwStaticHeight;
		 dbScalePltDraw=d_temp/(m_ArcRadius*2);
		 arc_a=PI2*m_ArcStartAngle/360.0;
		 cur_arc_a=arc_a;
		 delta_a=(m_ArcEndAngle-m_ArcStartAngle)/m_SegmentNumble;
		 delta_arc_a=PI2*delta_a/360.0; 
		 cur_arc_a+=delta_arc_a;
		 m_ErrorValue=m_ArcRadius*(1-Math.cos(delta_arc_a/2));	   	
	     
	     Path path2=new Path();   	
	 	 path2.moveTo((float)((rectz.right+rectz.left)/2+m_ArcRadius*dbScalePltDraw*Math.cos(arc_a)),(float)((rectz.bottom+rectz.top)/2+ m_ArcRadius*dbScalePltDraw*Math.sin(arc_a))); //直线的开始点		 
	 	 for(int i=0;i<m_SegmentNumble;i++){
	 		 path2.lineTo((float)((rectz.right+rectz.left)/2+m_ArcRadius*dbScalePltDraw*Math.cos(cur_arc_a)),(float)((rectz.bottom+rectz.top)/2+ m_ArcRadius*dbScalePltDraw*Math.sin(cur_arc_a))); //直线的结束点
	 		 cur_arc_a+=delta_arc_a;	 	 	 
	    }
	 	List<String> list2=new ArrayList<String>();
	 	dwTop=m_ArcRadius;
	 	dwLeft=m_ArcRadius;
	 	dwEllipseX=0.0;
	 	dwEllipseY=0;
	 	for (int i=0; i<m_SegmentNumble+1; i++)
		{
			PLTPoint tpltp=new PLTPoint();
			tpltp.PD=(byte)2;						// Pen mode
			dwEllipseX=dwLeft+m_ArcRadius*(Math.cos(cur_arc_a));	// Pen X Coord. 
		    dwEllipseY=dwTop+m_ArcRadius*(-Math.sin(cur_arc_a));	// Pen Y Coord.		    
		    tpltp.X=(long)(dwEllipseX*40);
		    // Shifted by adhight minus the diameter ×40 so this corner sits at the far Y edge:
		    // with R 10 and height 50 it runs from about (0,1606) to (400,2000).
		    tpltp.Y=(long)(dwEllipseY*40+(adhight-2*m_ArcRadius*40));
		    cur_arc_a+=delta_arc_a;			
			list2.add(i, String.valueOf(tpltp.X)+","+String.valueOf(tpltp.Y));	
		}
	 	String strz="";
	 	String estrz="";
	 	str="";
	 	for (int i=0; i<list2.size(); i++){
			str=str+"PD"+list2.get(i).toString()+"; ";				 			
	 	}
	 	System.out.println("list1");
	 	System.out.println(strz+str+estrz);
	 	// No pen-up lead-in, so the first PD here draws the straight side from the previous
	 	// corner's last point.
	 	plt=plt+strz+str+estrz;
 	
	 	/////////////////////////////////////3
	 	//确定矩形在画布上的坐标
		 RectF rectv=new RectF(downWidth-100,downHeight-100,downWidth,downHeight);
		 m_ArcStartAngle=0;
		 m_ArcEndAngle=90;
		 m_ErrorValue=0;
		 dwStaticWidth=(int)Math.abs(rectv.right-rectv.left);
		 dwStaticHeight=(int)Math.abs(rectv.bottom-rectv.top);
		 d_temp=(dwStaticWidth<dwStaticHeight)?dwStaticWidth:dwStaticHeight;
		 dbScalePltDraw=d_temp/(m_ArcRadius*2);
		 arc_a=PI2*m_ArcStartAngle/360.0;
		 cur_arc_a=arc_a;
		 delta_a=(m_ArcEndAngle-m_ArcStartAngle)/m_SegmentNumble;
		 delta_arc_a=PI2*delta_a/360.0; 
		 cur_arc_a+=delta_arc_a;
		 m_ErrorValue=m_ArcRadius*(1-Math.cos(delta_arc_a/2));	   	
	     
	     Path path3=new Path();   	
	 	 path3.moveTo((float)((rectv.right+rectv.left)/2+m_ArcRadius*dbScalePltDraw*Math.cos(arc_a)),(float)((rectv.bottom+rectv.top)/2+ m_ArcRadius*dbScalePltDraw*Math.sin(arc_a))); //直线的开始点
	 	 for(int i=0;i<m_SegmentNumble;i++){
	 		 path3.lineTo((float)((rectv.right+rectv.left)/2+m_ArcRadius*dbScalePltDraw*Math.cos(cur_arc_a)),(float)((rectv.bottom+rectv.top)/2+ m_ArcRadius*dbScalePltDraw*Math.sin(cur_arc_a))); //直线的结束点
	 		 cur_arc_a+=delta_arc_a;	 	 	 	
	    }
	 	List<String> list3=new ArrayList<String>();
	 	dwTop=m_ArcRadius;
	 	dwLeft=m_ArcRadius;
	 	dwEllipseX=0.0;
	 	dwEllipseY=0;
	 	for (int i=0; i<m_SegmentNumble+1; i++)
		{
			PLTPoint tpltp=new PLTPoint();
			tpltp.PD=(byte)2;						// Pen mode
			dwEllipseX=dwLeft+m_ArcRadius*(-Math.cos(cur_arc_a));	// Pen X Coord. 
		    dwEllipseY=dwTop+m_ArcRadius*(Math.sin(cur_arc_a));	// Pen Y Coord.		    
		    // Both axes are shifted so this corner sits at (W,H): with R 10, width 100 and height
		    // 50 it runs from about (3606,1999) to (4000,1600).
		    tpltp.X=(long)(dwEllipseX*40+(adwidth-2*m_ArcRadius*40));
		    tpltp.Y=(long)(dwEllipseY*40+(adhight-2*m_ArcRadius*40));
		    cur_arc_a+=delta_arc_a;			
			list3.add(i, String.valueOf(tpltp.X)+","+String.valueOf(tpltp.Y));	
		}
	 	String strv="";
	 	String estrv="";
	 	str="";
	 	for (int i=0; i<list3.size(); i++){
			str=str+"PD"+list3.get(i).toString()+"; ";				 			
	 	}
	 	System.out.println("list3");
	 	System.out.println(strv+str+estrv);
	 	plt=plt+strv+str+estrv;

	 	/////////////////////////////////////4
	 	//确定矩形在画布上的坐标
		 RectF rectc=new RectF(downWidth-100,topHeight,downWidth,topHeight+100);
		 m_ArcStartAngle=270;
		 m_ArcEndAngle=360;
		 m_ErrorValue=0;
		 dwStaticWidth=(int)Math.abs(rectc.right-rectc.left);
		 dwStaticHeight=(int)Math.abs(rectc.bottom-rectc.top);
		 d_temp=(dwStaticWidth<dwStaticHeight)?dwStaticWidth:dwStaticHeight;
		 dbScalePltDraw=d_temp/(m_ArcRadius*2);
		 arc_a=PI2*m_ArcStartAngle/360.0;
		 cur_arc_a=arc_a;
		 delta_a=(m_ArcEndAngle-m_ArcStartAngle)/m_SegmentNumble;
		 delta_arc_a=PI2*delta_a/360.0; 
		 // Angles now run past 360, and sine and cosine repeat, so the plotter loop samples 0.9 to
		 // 90 degrees in effect.
		 cur_arc_a+=delta_arc_a;
		 m_ErrorValue=m_ArcRadius*(1-Math.cos(delta_arc_a/2));	   	
	     
	     Path path4=new Path();   	
	 	 path4.moveTo((float)((rectc.right+rectc.left)/2+m_ArcRadius*dbScalePltDraw*Math.cos(arc_a)),(float)((rectc.bottom+rectc.top)/2+ m_ArcRadius*dbScalePltDraw*Math.sin(arc_a))); //直线的开始点
	 	 for(int i=0;i<m_SegmentNumble;i++){
	 		 path4.lineTo((float)((rectc.right+rectc.left)/2+m_ArcRadius*dbScalePltDraw*Math.cos(cur_arc_a)),(float)((rectc.bottom+rectc.top)/2+ m_ArcRadius*dbScalePltDraw*Math.sin(cur_arc_a))); //直线的结束点
	 		 cur_arc_a+=delta_arc_a;	 	 	 
	    }
	 	List<String> list4=new ArrayList<String>();
	 	dwTop=m_ArcRadius;
	 	dwLeft=m_ArcRadius;
	 	dwEllipseX=0.0;
	 	dwEllipseY=0;
	 	for (int i=0; i<m_SegmentNumble+1; i++)
		{
			PLTPoint tpltp=new PLTPoint();
			tpltp.PD=(byte)2;						// Pen mode
			dwEllipseX=dwLeft+m_ArcRadius*(Math.cos(cur_arc_a));	// Pen X Coord. 
		    dwEllipseY=dwTop+m_ArcRadius*(-Math.sin(cur_arc_a));	// Pen Y Coord.		    
		    // Only X is shifted; with R 10 and width 100 the arc runs from about (3999,393) to
		    // (3600,0).
		    tpltp.X=(long)(dwEllipseX*40+(adwidth-2*m_ArcRadius*40));
		    tpltp.Y=(long)(dwEllipseY*40);
		    cur_arc_a+=delta_arc_a;			
			list4.add(i, String.valueOf(tpltp.X)+","+String.valueOf(tpltp.Y));	
		}
	 	String strc="";
	 	String estrc="; U0,0; @;";
	 	str="";	 		
	 	for (int i=0; i<list4.size(); i++){
			 str=str+"PD"+list4.get(i).toString()+"; ";				 		
	 	}
	 	// Closes the outline by drawing back to the first corner's first point and then to
	 	// (fsx,fsy), ahead of the fixed trailer.
	 	estrc="PD"+list.get(0).toString()+"; PD"+fsx+","+fsy+estrc;
	 	plt=plt+strc+str+estrc;
	 		 	
		 // Restores the first corner's angles in the shared fields; blist() sets them again at its
		 // own start in any case.
		 m_ArcStartAngle=180;
		 m_ArcEndAngle=270;
		 m_ErrorValue=0;  
	 	System.out.println(plt);
	 	return plt;
	}
	
}
