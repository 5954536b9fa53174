/*
 * Connects the game to the phone. The link methods pass a descriptor property's value to
 * platformRequest. buy runs the billing call on a new thread, so the caller returns at once.
 * suspended is set before that thread starts and cleared only after canvas.onPurchaseResult
 * returns, so polling isSuspended covers the whole purchase, result handling included.
 */
import javax.microedition.midlet.MIDlet;

/**
 * 链接与短信商店：套件描述中的两个链接（Link-1、Link-2）交给手机打开；购买交给短信计费，结果交回画布。
 */
public class ShopLink implements Runnable{
	private MIDlet midlet;
	private GameCanvas canvas;
	private boolean suspended;
	private int item;
	
	public ShopLink(MIDlet midlet,GameCanvas canvas){
		this.midlet=midlet;
		this.canvas=canvas;
	}
	public boolean hasFirstLink(){
		return midlet.getAppProperty("Link-1")!=null;
	}
	public boolean hasSecondLink(){
		return midlet.getAppProperty("Link-2")!=null;
	}
	public void openFirstLink(){
		open("Link-1");
	}
	public void openSecondLink(){
		open("Link-2");
	}
	private void open(String key){
		try{
			midlet.platformRequest(midlet.getAppProperty(key));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	//购买进行中画布停止绘制
	public boolean isSuspended(){
		return suspended;
	}
	public void buy(int item){
		this.item=item;
		suspended=true;
		new Thread(this).start();
	}
	public void run(){
		boolean paid=SmsBilling.pay(item);
		canvas.onPurchaseResult(paid);
		suspended=false;
	}
}
