/*
 * Base for drawable, focusable elements: it holds position, size, background color and a selected
 * flag, with default focus, blur, key and press behavior that subclasses override.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
	protected int x;
	public boolean visible;
	protected int width;
	public Widget() {
		this.selected = false;
		this.visible = true;
	} 
	
	/**
	 * Both default to true, so focus may move past any widget that does not override them.
	 */
	public boolean canSwitch() {
		return true;
	} 
	
	public boolean canSwitchBack() {
		return true;
	} 
	
	public void onFocus() {
		this.selected = true;
	} 
	
	/**
	 * The direction byte is ignored by default, and the widget just becomes selected.
	 */
	public void onKeyAction(byte keyCode) {
	    this.selected = true;
	} 
	
	public void onBlur() {
		this.selected = false;
	} 
	
	public final void setX(int x) {
		this.x = x;
	} 
	
	public final int getY() {
		return y;
	} 
	
    public void setY(int y) {
		this.y = y;
	} 
	
	public boolean onTimer(long time) {
		return false;
	} 
	
	public final void setBackgroundColor(int color) {
		this.backgroundColor = color;
	} 
	
	public abstract void paint(Graphics g, int x, int y);
	
	/**
	 * Draws at the widget's own stored x and y.
	 */
	public final void paintAt(Graphics g) {
		this.paint(g, this.x, this.y);
	} 
	
	public abstract void activate();
	
	public final int getHeight() {
		return height;
	} 
	
	public final void setHeight(int height) {
		this.height = height;
	}

	public final int getWidth() {
		return width;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * A press activates the widget, and a release focuses it, so a tap leaves it selected.
	 */
	public void onPress(int mx, int my) {
	    this.activate();
    }
	
	public void onRelease(int mx, int my) {
	    this.onFocus();
    }

	protected boolean selected;
	protected int y;
	protected int backgroundColor;
	protected int height; 
}
