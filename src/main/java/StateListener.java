/**
 * 状态事件接收者：GameCanvas 实现它。
 */
public interface StateListener{
	void notifyEvent(int event);
}
