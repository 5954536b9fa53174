/*
 * Splits text into lines that fit a fixed-size view and paints them. setFont and setSize must come
 * before setText, which measures with both. getTextHeight reports the wrapped height so a caller
 * can tell whether scrolling is needed, and paint starts from a chosen first line.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 文字面板：帮助、关于和退出框的文字。%n% 换行，长行按宽度折行；多行文字的首行用 colors[0]。
 */
public class MenuPanel{
	public int viewHeight;
	private int viewWidth;
	private int[] colors;
	private Font font;
	private int textColor;
	private String[] lines=new String[0];
	
	public void setColors(int[] colors){
		this.colors=colors;
	}
	public void setFont(Font font){
		this.font=font;
	}
	public void setSize(int width,int height){
		viewWidth=width;
		viewHeight=height;
	}
	public void setTextColor(int color){
		textColor=color;
	}
	public void setText(String text){
		Vector v=new Vector();
		int start=0;
		while(start<text.length()){
			int end=text.indexOf("%n%",start);
			if(end<0)
				end=text.length();
			String line=text.substring(start,end);
			// 折行：逐字累加宽度，超出面板宽度时另起一行
			int from=0;
			for(int i=1;i<=line.length();i++){
				// Breaks before the character that pushes the width past viewWidth-8, but never
				// into an empty piece, so one character that is too wide stays on its own line.
				if(font.substringWidth(line,from,i-from)>viewWidth-8&&i-1>from){
					v.addElement(line.substring(from,i-1));
					from=i-1;
				}
			}
			v.addElement(line.substring(from));
			// Skips the three marker characters. A trailing marker adds no empty line, two markers
			// in a row add one, and empty text gives no lines.
			start=end+3;
		}
		lines=new String[v.size()];
		v.copyInto(lines);
	}
	public int getTextHeight(){
		return lines.length*GameCanvas.LINE_HEIGHT;
	}
	public void paint(Graphics g,int x,int y){
		paint(g,x,y,20,0,false);
	}
	//anchor 含 HCENTER 时在面板宽度内居中；center 时在可视高度内上下居中
	public void paint(Graphics g,int x,int y,int anchor,int firstLine,boolean center){
		g.setFont(font);
		if((anchor&Graphics.HCENTER)!=0)
			x+=viewWidth>>1;
		if(center)
			y+=(viewHeight-(lines.length-firstLine)*GameCanvas.LINE_HEIGHT)>>1;
		for(int i=firstLine;i<lines.length;i++){
			// Only the first line, and only when there are at least two lines and colors is set,
			// takes colors[0].
			g.setColor(i==0&&lines.length>1&&colors!=null?colors[0]:textColor);
			g.drawString(lines[i],x,y+(i-firstLine)*GameCanvas.LINE_HEIGHT+GameCanvas.stringOffset,anchor);
		}
	}
}
