/**
 * A screen rectangle plus arm, click and disarm actions; the constructor stores each action as
 * given, including null.
 */
public final class MenuItem
{
public int left, top, width, height;

public MenuItem(int l, int t, int w, int h, Action l1, Action l2, Action l3)
{
	left = l;
	top = t;
	width = w;
	height = h;
	
	armAction = l1;
	clickAction = l2;
	disarmAction = l3;
}

public Action armAction = null;

public Action clickAction = null;

public Action disarmAction = null;
}
