/**
 * Stand-in for the operator's SMS billing service, which lies outside the game and is not
 * rebuilt here. A purchase takes a moment, as an SMS would, and is answered unpaid; nothing in the
 * game sets paid, only a test may.
 */
public class SmsBilling{
	public static boolean paid;
	
	public static boolean pay(int item){
		try{
			Thread.sleep(500);
		}catch(InterruptedException e){
		}
		return paid;
	}
}
