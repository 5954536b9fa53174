/*
 * Keeps a growing table from name to slot in static arrays. indexOf finds an existing slot,
 * searching from the newest, or appends the name and grows both arrays by one. load fills a slot
 * from "/name.png" only while it is null and leaves it null on failure, so a missing file is tried
 * again on the next load. release and clear drop images and keep the names.
 */
import javax.microedition.lcdui.Image;

/**
 * 图片表：每个名字一个编号，图片从 /名字.png 读入；没有文件的名字也占一个编号，图片保持 null。
 */
public class ResourceCache{
	public static String[] names=new String[0];
	public static Image[] images=new Image[0];
	public static int lastIndex=-1;
	
	public static int indexOf(String name){
		for(int i=lastIndex;i>=0;i--)
			if(names[i].equals(name))
				return i;
		lastIndex++;
		// Both arrays are copied one longer on each new name, so slot numbers already handed out
		// stay valid.
		String[] n=new String[lastIndex+1];
		Image[] img=new Image[lastIndex+1];
		System.arraycopy(names,0,n,0,lastIndex);
		System.arraycopy(images,0,img,0,lastIndex);
		n[lastIndex]=name;
		names=n;
		images=img;
		return lastIndex;
	}
	public void load(int index){
		if(images[index]!=null)
			return;
		try{
			images[index]=Image.createImage("/"+names[index]+".png");
		}catch(Exception e){
			images[index]=null;
		}
	}
	public void loadStep(int index){
		load(index);
	}
	public static void release(int index){
		images[index]=null;
	}
	public static void collect(){
		System.gc();
	}
	public void clear(){
		for(int i=lastIndex;i>=0;i--)
			release(i);
		collect();
	}
}
