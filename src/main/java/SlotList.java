/*
 * Keeps a growable list of rows of text cells with a cursor and a scrolled window. init sets the
 * font, column widths and rows that fit, and must run before addRow, which trims each cell to its
 * column when the row is added. moveCursor shifts firstVisible to keep the cursor in view.
 * drawCell clips one cell to its box and then restores the earlier clip.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 存档位列表：行、光标与可见范围。
 */
public class SlotList{
	public static class Row{
		public String[] cells;
	}
	
	public Row[] rows;
	public int rowCount;
	public int visibleCount;
	public int firstVisible;
	public int selected;
	private Font font;
	private int[] columnWidths;
	
	public void init(int width,int areaHeight,Font font,int rowWidth,int rowHeight,int gap,int[] columnWidths){
		this.font=font;
		this.columnWidths=columnWidths;
		// 区域内放得下的行数：n 行之间有 n-1 个间隔
		visibleCount=Math.max(1,(areaHeight+gap)/(rowHeight+gap));
		rows=new Row[4];
		rowCount=0;
		firstVisible=0;
		selected=0;
	}
	public void addRow(int type,String[] cells){
		if(rowCount==rows.length){
			// Capacity doubles when full: 4, 8, 16 and so on.
			Row[] r=new Row[rowCount<<1];
			System.arraycopy(rows,0,r,0,rowCount);
			rows=r;
		}
		Row row=new Row();
		row.cells=new String[cells.length];
		for(int i=0;i<cells.length;i++)
			row.cells[i]=fitText(cells[i],columnWidths[i]);
		rows[rowCount++]=row;
	}
	//2 上移，8 下移，可见范围跟随光标
	public void moveCursor(int direction){
		if(direction==2&&selected>0)
			selected--;
		else if(direction==8&&selected<rowCount-1)
			selected++;
		if(selected<firstVisible)
			firstVisible=selected;
		else if(selected>=firstVisible+visibleCount)
			firstVisible=selected-visibleCount+1;
	}
	//超出宽度的文字截短并以 .. 结尾
	public String fitText(String text,int width){
		if(font.stringWidth(text)<=width)
			return text;
		int n=text.length();
		// Drops characters from the end until the text plus ".." fits; if nothing fits, ".." alone
		// is returned.
		while(n>0&&font.stringWidth(text.substring(0,n)+"..")>width)
			n--;
		return text.substring(0,n)+"..";
	}
	public static void drawCell(Graphics g,String text,int x,int y,int width,int height,int anchor,boolean selected){
		int cx=g.getClipX(),cy=g.getClipY(),cw=g.getClipWidth(),ch=g.getClipHeight();
		g.clipRect(x,y,width,height);
		g.setColor(selected?0:16777215);
		// With a RIGHT anchor the text is drawn from the cell's right edge.
		g.drawString(text,(anchor&Graphics.RIGHT)!=0?x+width:x,y,anchor);
		g.setClip(cx,cy,cw,ch);
	}
}
