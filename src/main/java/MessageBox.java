/*
 * Keeps one shared queue of at most five text lines and draws them stacked upward from a base
 * position in yellow. The oldest line is dropped when a sixth arrives, and also once every
 * timeLimit calls to update while any lines remain. configure must run before update is called
 * with lines queued, because timeLimit starts at zero and the modulo would then throw
 * ArithmeticException.
 */
import javax.microedition.lcdui.Graphics;

public final class MessageBox {

private static MessageBox Instance = null;

private static final int MAX_CAPACITY = 5;

public static MessageBox getInstance() {

	if( Instance == null ) {

		Instance = new MessageBox();
	}

	return Instance;
}

private MessageBox() {
	// ---------------------------------------------------
	// 初始化
	// ---------------------------------------------------

	messages = new ObjectList( MAX_CAPACITY, 0 );
}

public final void addMessage(String m) {
	// ---------------------------------------------------
	// 想list中添加一行信息
	// ---------------------------------------------------
	int count = messages.size();

	// At capacity the oldest line goes first, so the list never grows past five.
	if( count == MAX_CAPACITY ) {

		messages.removeFirst();
	}

	messages.add( m );
}

public final void clear() {
	// ---------------------------------------------------
	// 清空全部信息
	// ---------------------------------------------------

	messages.clear();
}

public final void configure(int rightenX, int top, int budge, int timer) {

	// ---------------------------------------------------
	// 根据参数设置字符串输出位置
	// ---------------------------------------------------

	x = 5;
	y = top;
	dy = budge;

	// 84 update ticks pass between timed removals; y and dy set the base line and spacing used by
	// render.
	timeLimit = 84;
}

public final void update() {

	// ---------------------------------------------------
	// 模拟运行、移除信息
	// ---------------------------------------------------

	if( messages.size() == 0 )
		return;

	moveTime++;

	// moveTime is never reset and only counts while lines exist, so with timeLimit 84 removals
	// fall on counted ticks 84, 168, 252 and so on.
	if( moveTime % timeLimit == 0 ) {

		messages.removeFirst();
	}
}

public final void render(Graphics g) {

	// ---------------------------------------------------
	// 画出信息
	// ---------------------------------------------------

	int count = messages.size();

	if( count == 0 ) {
		return;
	}

	for( int i = 0; i < count; ++i ) {

		String temp = ( String ) messages.get( i );

		if( temp != null ) {

			// Line i is drawn dy*(i+1) above y, so the oldest line sits nearest the base; e.g. y
			// 200 and dy 15 place three lines at 185, 170 and 155.
			RichTextBox.drawString( temp, x, y - dy * ( i + 1 ), 0xffff00, g );
		}
	}
}

private int x;

private int y;

private int dy;

private int timeLimit;

private int moveTime;

private ObjectList messages;
}
