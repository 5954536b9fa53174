/*
 * Draws boxes, bars, frames, icons and arrows with plain Graphics calls, each method setting its
 * own colours first. Some build on others: drawDialog and drawTitle go through drawFilledBox,
 * which calls drawBox for a border, and drawPanel uses drawFrame. drawDialog also resets the clip
 * to the full 208-by-208 screen.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 界面绘制工具，全部用 Graphics 图元画出。
 */
public class UiDraw{
	//成员头像的颜色，按成员编号
	private static final int[] ICON_COLORS={14443264,3381708,10040217,6736947};
	
	public static void drawLoadingBar(Graphics g,int value,int total){
		g.setColor(16777215);
		g.drawRect(24,150,160,8);
		// The fill is 156*value/total, with total clamped to at least 1 against division by zero;
		// 3 of 12 fills 39 pixels.
		g.fillRect(26,152,156*value/Math.max(1,total),5);
	}
	public static void drawOutlinedText(Graphics g,String text,int x,int y,int anchor,int color,int outline){
		g.setColor(outline);
		// Drawn four times, one pixel off in each direction, in the outline colour, then once on
		// top in the text colour.
		g.drawString(text,x-1,y,anchor);
		g.drawString(text,x+1,y,anchor);
		g.drawString(text,x,y-1,anchor);
		g.drawString(text,x,y+1,anchor);
		g.setColor(color);
		g.drawString(text,x,y,anchor);
	}
	public static void drawFrame(Graphics g,int x,int y,int width,int height){
		g.setColor(5841434);
		g.drawRect(x,y,width-1,height-1);
		g.drawRect(x+2,y+2,width-5,height-5);
	}
	//标题：宽 72 的框，文字取 Texts.options[id]
	public static void drawTitle(Graphics g,int x,int y,byte id){
		drawFilledBox(g,x,y,72,GameCanvas.LINE_HEIGHT,5841434,5841434,1,2);
		g.setColor(16777215);
		g.setFont(GameCanvas.fontSmall);
		// x+36 is the centre of the 72-wide box.
		g.drawString(Texts.options[id],x+36,y+GameCanvas.stringOffset,17);
	}
	public static void drawScrollBar(Graphics g,int x,int y,int width,int height,int first,int count,int visible){
		g.setColor(5841434);
		g.drawRect(x,y,width-1,height-1);
		// The thumb starts (height-2)*first/count down and is (height-2)*visible/count long; with
		// height 102, count 10, visible 4 and first 3, that is 30 and 40. count must not be zero.
		g.fillRect(x+1,y+1+(height-2)*first/count,width-2,(height-2)*visible/count);
	}
	public static void drawBox(Graphics g,int x,int y,int width,int height,int border,int arc){
		g.setColor(16777215);
		for(int i=0;i<border;i++)
			g.drawRoundRect(x+i,y+i,width-1-(i<<1),height-1-(i<<1),arc<<1,arc<<1);
	}
	//上半 top 色、下半 bottom 色，border>0 时加白边
	public static void drawFilledBox(Graphics g,int x,int y,int width,int height,int top,int bottom,int border,int arc){
		g.setColor(bottom);
		g.fillRoundRect(x,y,width,height,arc<<1,arc<<1);
		g.setColor(top);
		// The top half paints over the full fill made in the bottom colour.
		g.fillRoundRect(x,y,width,height>>1,arc<<1,arc<<1);
		if(border>0)
			drawBox(g,x,y,width,height,border,arc);
	}
	public static void drawIcon(Graphics g,int x,int y,int id){
		// id&3 picks one of four colours, so id 5 uses colour 1, while the label still shows 5.
		g.setColor(ICON_COLORS[id&3]);
		g.fillRect(x,y,18,18);
		g.setColor(16777215);
		g.drawRect(x,y,17,17);
		g.drawString(""+id,x+9,y+2,17);
	}
	public static void drawPanel(Graphics g,int x,int y,int width,int height){
		g.setColor(3355443);
		g.fillRect(x,y,width,height);
		drawFrame(g,x,y,width,height);
	}
	//direction 1 向右，3 向左
	public static void drawArrow(Graphics g,int x,int y,int width,int height,int direction,int color,int shade){
		g.setColor(shade);
		int tip=direction==1?x+width:x;
		int base=direction==1?x:x+width;
		// The shadow is drawn first, one pixel right and down, so the arrow covers it.
		g.fillTriangle(tip+1,y+(height>>1)+1,base+1,y+1,base+1,y+height+1);
		g.setColor(color);
		g.fillTriangle(tip,y+(height>>1),base,y,base,y+height);
	}
	public static void drawDialog(Graphics g,int x,int y,int width,int height){
		g.setClip(0,0,208,208);
		drawFilledBox(g,x,y,width,height,15981980,15981980,1,2);
	}
}
