/*
 * A vertical list widget that keeps a focus index into a Vector of children and scrolls by moving
 * the children's y, not the drawing origin. canSwitch and canSwitchBack each make one step of key
 * navigation. A step either scrolls inside a tall focused child or moves focus to the next visible
 * child and brings it into view; they return true only at the edge. scrollOffset holds the total
 * scrolled distance and scrollDelta the last step, which applyScroll subtracts from every child.
 * Drags go through scrollBy, and taps through onPress and onRelease, which also move focus.
 */
package unnamed;

import com.sina.weibo.WeiboMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ScrollContainer extends Widget {

	/**
	 * Children in top-to-bottom order; their y values are absolute screen positions that
	 * applyScroll changes in place.
	 */
	protected Vector items = new Vector();

	/**
	 * Lowest bottom edge seen by addItem, in the same coordinates as child y; setY and clearItems
	 * reset it to the container's y.
	 */
	protected int contentHeight;

	/**
	 * removeItem clamps this to the list, but getCurrentItem and activate do not check it and fail
	 * on an empty list.
	 */
	private int currentIndex;

	/**
	 * Signed size of the latest scroll step; positive moves content up.
	 */
	protected int scrollDelta;

	/**
	 * Total scrolled distance; 0 leaves the first child where it was placed.
	 */
	protected int scrollOffset;

	/**
	 * When true, paint clips to the container before the background and before each child.
	 */
	protected boolean clipEnabled;

	public ScrollContainer(int w, int h) {
		this(w, h, true);
	}

	public ScrollContainer(int w, int h, boolean clipEnabled) {
		this.width = w;
		this.height = h;
		this.clipEnabled = clipEnabled;
		backgroundColor = 0x22262E;
	}

	/**
	 * Each pass through the loop handles the focused child. If it refuses to yield, false is
	 * returned. If its bottom is below the container's, the overflow is scrolled, capped at the
	 * container height and at one line for TextBlock or RichText, and focus stays. For example, 50
	 * overflow with lineHeight 16 scrolls 16, so more presses are needed. Otherwise the child is
	 * blurred, true is returned at the last child, and focus advances past any invisible ones.
	 */
	public final boolean canSwitch() {
		int delta;
		Widget item;
		do {
			if (items.size() == 0)
				return true;
			if (!((Widget) items.elementAt(currentIndex)).canSwitch())
				return false;
			if (((Widget) items.elementAt(currentIndex)).y
					+ ((Widget) items.elementAt(currentIndex)).getHeight() > y
					+ height) {
				scrollDelta = ((Widget) items.elementAt(currentIndex)).y
						+ ((Widget) items.elementAt(currentIndex)).getHeight()
						- y - height;
				if (scrollDelta > height) {
					scrollDelta = height;
				}
				if (items.elementAt(currentIndex) instanceof TextBlock) {
					TextBlock text = (TextBlock) items.elementAt(currentIndex);
					if (scrollDelta > text.lineHeight) {
						scrollDelta = text.lineHeight;
					}
				} else if (items.elementAt(currentIndex) instanceof RichText) {
					if (scrollDelta > UiConfig.lineHeight) {
						scrollDelta = UiConfig.lineHeight;
					}
				}
				scrollOffset += scrollDelta;
				applyScroll();
				return false;
			} else if (currentIndex == items.size() - 1
					&& ((Widget) items.elementAt(currentIndex)).y
							+ ((Widget) items.elementAt(currentIndex)).getHeight() > y
							+ height) {
				scrollDelta = ((Widget) items.elementAt(currentIndex)).y
						+ ((Widget) items.elementAt(currentIndex)).getHeight()
						- y - height;
				if (scrollDelta > height) {
					scrollDelta = height;
				}
				if (items.elementAt(currentIndex) instanceof TextBlock) {
					TextBlock text = (TextBlock) items.elementAt(currentIndex);
					if (scrollDelta > text.lineHeight) {
						scrollDelta = text.lineHeight;
					}
				} else if (items.elementAt(currentIndex) instanceof RichText) {
					if (scrollDelta > UiConfig.lineHeight) {
						scrollDelta = UiConfig.lineHeight;
					}
				}
				scrollOffset += scrollDelta;
				applyScroll();
				return false;
			}
			// Blurring can change the child's height; delta is the height it lost, subtracted from
			// positions in the scroll math below.
			int itemHeight = ((Widget) items.elementAt(currentIndex)).getHeight();
			((Widget) items.elementAt(currentIndex)).onBlur();
			delta = itemHeight - ((Widget) items.elementAt(currentIndex)).getHeight();
			if (currentIndex == items.size() - 1) {
				return true;
			}
			currentIndex++;
			item = (Widget) items.elementAt(currentIndex);
		} while (!item.visible);
		// invisible items are skipped; the next visible one takes the focus
		item.onKeyAction((byte) 1);
		// bottom reserves room for the child after the new focus. With focus y 100 and height 30,
		// and the next at y 130 with height 30 and delta 0, bottom is 30, so the list scrolls
		// until that next row also fits.
		int bottom = 0;
		if (currentIndex < items.size() - 1) {
			bottom = ((Widget) items.elementAt(currentIndex + 1))
					.getHeight()
					+ ((Widget) items.elementAt(currentIndex + 1)).y
					- item.y - item.getHeight() + delta;
		}
		// The scroll is capped at the container height, never lifts the focused top above the
		// container top, and is one line at most for text children.
		if (item.y + item.getHeight() - delta > y + height - bottom) {
			scrollDelta = item.y + item.getHeight() - delta - y - height
					+ bottom;
			if (scrollDelta > height) {
				scrollDelta = height;
			}
			if (item.y - scrollDelta < y) {
				scrollDelta = item.y - y;
			}
			if (items.elementAt(currentIndex) instanceof TextBlock) {
				TextBlock text = (TextBlock) items.elementAt(currentIndex);
				if (scrollDelta > text.lineHeight) {
					scrollDelta = text.lineHeight;
				}
			} else if (items.elementAt(currentIndex) instanceof RichText) {
				if (scrollDelta > UiConfig.lineHeight) {
					scrollDelta = UiConfig.lineHeight;
				}
			}
			scrollOffset += scrollDelta;
			applyScroll();
		} else if (item.y < 0) {
			scrollDelta = item.getHeight() - delta;
			if (scrollDelta > height) {
				scrollDelta = height;
			}
			if (items.elementAt(currentIndex) instanceof TextBlock) {
				TextBlock text = (TextBlock) items.elementAt(currentIndex);
				if (scrollDelta > text.lineHeight) {
					scrollDelta = text.lineHeight;
				}
			} else if (items.elementAt(currentIndex) instanceof RichText) {
				if (scrollDelta > UiConfig.lineHeight) {
					scrollDelta = UiConfig.lineHeight;
				}
			}
			scrollOffset += scrollDelta;
			applyScroll();
		}
		// On the last child, if content ends above the bottom after scrolling, a negative delta
		// pulls content down to close the gap; a bottom at 250 with a container bottom of 280
		// gives -30.
		if (currentIndex == items.size() - 1
				&& item.y + item.getHeight() - delta < y + height) {
			if (scrollOffset > 0) {
				scrollDelta = item.y + item.getHeight() - delta - y
						- height;
				scrollOffset += scrollDelta;
				applyScroll();
			}
		}
		return false;
	}

	/**
	 * Mirror of canSwitch. A focused child whose top is above the container's scrolls back, one
	 * line at most for text children, and keeps focus. Otherwise it is blurred, true is returned
	 * at index 0, and focus steps back. A visible previous child is focused with direction 0 and
	 * scrolled into view. If index 0 is reached and invisible, the child after it is focused again
	 * before the loop goes on.
	 */
	public final boolean canSwitchBack() {
		while (items.size() != 0) {
			if (!((Widget) items.elementAt(currentIndex)).canSwitchBack())
				return false;
			if (((Widget) items.elementAt(currentIndex)).y < y) {
				scrollDelta = ((Widget) items.elementAt(currentIndex)).y - y;
				if (items.elementAt(currentIndex) instanceof TextBlock) {
					TextBlock text = (TextBlock) items.elementAt(currentIndex);
					if (scrollDelta < 0 - text.lineHeight) {
						scrollDelta = 0 - text.lineHeight;
					}
				} else if (items.elementAt(currentIndex) instanceof RichText) {
					if (scrollDelta < 0 - UiConfig.lineHeight) {
						scrollDelta = 0 - UiConfig.lineHeight;
					}
				}
				scrollOffset += scrollDelta;
				applyScroll();
				return false;
			} else if (currentIndex == 0
					&& ((Widget) items.elementAt(currentIndex)).y < y) {
				scrollDelta = ((Widget) items.elementAt(currentIndex)).y - y;
				scrollOffset += scrollDelta;
				applyScroll();
				return false;
			}
			int itemHeight = ((Widget) items.elementAt(currentIndex)).getHeight();
			((Widget) items.elementAt(currentIndex)).onBlur();
			int delta = itemHeight - ((Widget) items.elementAt(currentIndex)).getHeight();
			if (currentIndex == 0) {
				return true;
			}
			currentIndex--;
			Widget item = (Widget) items.elementAt(currentIndex);
			if (item.visible) {
				item.onKeyAction((byte) 0);
				int top = 0;
				// top keeps the child before the new focus in view. With y 40, the previous child
				// at 10 and delta 0, top is 30; if the container's y is 20, then 40 < 50 and
				// scrollDelta is -10.
				if (currentIndex > 0) {
					top = item.y
							- ((Widget) items.elementAt(currentIndex - 1)).y
							- delta;
				}
				if (item.y < y + top) {
					scrollDelta = item.y - y - top;
					if (scrollDelta < 0 - height) {
						scrollDelta = 0 - height;
					}
					if (items.elementAt(currentIndex) instanceof TextBlock) {
						TextBlock text = (TextBlock) items
								.elementAt(currentIndex);
						if (scrollDelta < 0 - text.lineHeight) {
							scrollDelta = 0 - text.lineHeight;
						}
					} else if (items.elementAt(currentIndex) instanceof RichText) {
						if (scrollDelta < 0 - UiConfig.lineHeight) {
							scrollDelta = 0 - UiConfig.lineHeight;
						}
					}
					scrollOffset += scrollDelta;
					applyScroll();
				}
				return false;
			} else if (currentIndex == 0) {
				((Widget) items.elementAt(currentIndex + 1))
						.onKeyAction((byte) 1);
			}
		}
		return true;
	}

	/**
	 * An empty list skips even the base class blur.
	 */
	public final void onBlur() {
		if (items.size() == 0)
			return;
		super.onBlur();
		if (currentIndex >= 0)
			((Widget) items.elementAt(currentIndex)).onBlur();
	}

	/**
	 * Direction 0 focuses the last child and scrolls it into view, and any other direction focuses
	 * the first and scrolls back to the top. An invisible target lets canSwitchBack or canSwitch
	 * find a visible neighbour.
	 */
	public final void onKeyAction(byte dir) {
		if (items.size() == 0)
			return;
		onFocus();
		if (items.size() > 0) {
			if (dir == 0) {
				currentIndex = items.size() - 1;
				Widget item = (Widget) items.elementAt(currentIndex);
				if (item.visible) {
					item.onKeyAction((byte) 0);
					if (item.y + item.getHeight() > y + height) {
						scrollDelta = item.y + item.getHeight() - y - height;
						scrollOffset = scrollDelta;
						applyScroll();
					} else if (item.y <= 0) {
						int total = 0;
						for (int k = 0; k < items.size(); k++) {
							total += ((Widget) items.elementAt(k)).getHeight();
						}
						scrollOffset = total - height;
					} else if (item.y + item.getHeight() < y + height) {
						if (scrollOffset > 0) {
							scrollDelta = item.y + item.getHeight() - y
									- height;
							scrollOffset += scrollDelta;
							applyScroll();
						}
					}
				} else {
					canSwitchBack();
				}
			} else {
				currentIndex = 0;
				Widget item = (Widget) items.elementAt(currentIndex);
				item.onKeyAction((byte) 1);
				if (item.visible) {
					if (item.y != 0) {
						if (item.y < y) {
							scrollDelta = item.y - y;
							scrollOffset = 0;
							applyScroll();
						}
					}
				} else {
					canSwitch();
				}
			}
		}
	}

	// shifts every item up by the pending scroll delta
	private void applyScroll() {
		// scrollOffset is not changed here; callers update it themselves.
		for (int i = 0; i < items.size(); i++) {
			Widget item = (Widget) items.elementAt(i);
			item.setY(item.y - scrollDelta);
		}
	}

	/**
	 * The child must already have its y; contentHeight grows to its bottom if that is the lowest
	 * so far.
	 */
	public void addItem(Widget item) {
		items.addElement(item);
		if (item.y + item.height > contentHeight) {
			contentHeight = item.y + item.height;
		}
	}

	/**
	 * Later children move up by the removed height, and focus is clamped to the new last index.
	 */
	public final void removeItem(Widget w) {
		int height = w.getHeight();
		for (int i = items.indexOf(w) + 1; i < items.size(); i++) {
			Widget item = (Widget) items.elementAt(i);
			item.setY(item.getY() - height);
		}
		items.removeElement(w);
		if (currentIndex >= items.size() && currentIndex > 0) {
			currentIndex = items.size() - 1;
		}
	}

	/**
	 * contentHeight returns to y, the empty-content value that setY also uses.
	 */
	public final void clearItems() {
		scrollDelta = 0;
		scrollOffset = 0;
		currentIndex = 0;
		contentHeight = y;
		items.removeAllElements();
	}

	/**
	 * Existing children are not moved and contentHeight restarts at y, so set y before adding
	 * children.
	 */
	public final void setY(int y) {
		this.y = y;
		contentHeight = y;
	}

	public final void activate() {
		((Widget) items.elementAt(currentIndex)).activate();
	}

	protected final void paintEmpty(Graphics g) {
	}

	protected boolean drawBackground;

	protected boolean dirty = true;

	private boolean drawBorder;

	private int borderColor;

	public void paint(Graphics g, int x0, int y0) {
		if (clipEnabled) {
			// The clip runs from x0,y0 to the container's far edge; with x0 = x and y0 = y it is
			// the whole box.
			g.setClip(x0, y0, width + x - x0, height + y - y0);
		}
		g.setColor(backgroundColor);
		g.fillRect(x0, y0, width + x - x0, height + y - y0);
		for (int i = 0; i < items.size(); i++) {
			if (clipEnabled) {
				g.setClip(x0, y0, width + x - x0, height + y - y0);
			}
			Widget item = (Widget) items.elementAt(i);
			if (x < 0 || x > UiConfig.screenWidth || y < 0
					|| y > UiConfig.screenHeight) {
				break;
			}
			item.paint(g, item.x, item.y);
		}
		// A tiled image covers the list when drawBackground is set or the client is connecting.
		if ( drawBackground  || WeiboMIDlet.instance.clientManager.connecting) {
			for (int i = 0; i < height; i += UiConfig.listUnfocusImage.getHeight()) {
				for (int j = 0; j < width; j += UiConfig.listUnfocusImage.getWidth()) {
					g.drawImage(UiConfig.listUnfocusImage, x + j, y + i,
							Graphics.LEFT | Graphics.TOP);
				}
			}
		}
		if (drawBorder) {
			g.setColor(borderColor);
			g.drawRect(x0, y0, width + x - x0 - 1, height + y - y0 - 1);
		}
		// scrollBy and onRelease act only while this is true.
		dirty = true;
	}

	public final Widget getCurrentItem() {
		return (Widget) items.elementAt(currentIndex);
	}

	public final int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * The old focus is blurred and its lost height kept in delta, then the new child is focused
	 * with direction 1. If it is above the top, the list scrolls back by the gap but not below
	 * offset 0: offset 10, child y 5 and container y 20 give -5, clamped to 0, so scrollDelta is
	 * -10. If it is below the bottom, the list scrolls forward, capped by contentHeight. A last
	 * child ending above the bottom is then pulled down.
	 */
	public final void setCurrentIndex(int index) {
		int delta = 0;
		if (currentIndex >= 0 && currentIndex < items.size()) {
			int h = ((Widget) items.elementAt(currentIndex)).getHeight();
			((Widget) items.elementAt(currentIndex)).onBlur();
			delta = h
					- ((Widget) items.elementAt(currentIndex)).getHeight();
		}
		currentIndex = index;
		((Widget) items.elementAt(currentIndex)).onKeyAction((byte) 1);
		if (((Widget) items.elementAt(currentIndex)).y < y) {
			int h = scrollOffset;
			scrollOffset -= (y - ((Widget) items.elementAt(currentIndex)).y);
			if (scrollOffset < 0)
				scrollOffset = 0;
			scrollDelta = scrollOffset - h;
			applyScroll();
		} else if (((Widget) items.elementAt(currentIndex)).y
				+ ((Widget) items.elementAt(currentIndex)).height - delta > y
				+ height) {
			int h = scrollOffset;
			scrollOffset += ((Widget) items.elementAt(currentIndex)).y
					+ ((Widget) items.elementAt(currentIndex)).height - delta
					- y - height;
			if (scrollOffset + height > contentHeight) {
				scrollOffset = contentHeight - height;
			}
			scrollDelta = scrollOffset - h;
			applyScroll();
		}
		int i = items.size() - 1;
		Widget item = (Widget) items.elementAt(i);
		if ((item.y + item.getHeight()) < (y + height)) {
			if (scrollOffset > 0) {
				scrollDelta = item.y + item.getHeight() - y - height - delta;
				scrollOffset += scrollDelta;
				applyScroll();
			}
		}

	}

	public final int getItemCount() {
		return items.size();
	}

	public final Object getItem(int i) {
		return items.elementAt(i);
	}

	public final void setBackground(boolean b) {
		drawBackground = b;
	}

	/**
	 * Edge-exclusive hit test; every child under the point gets the press and focus does not
	 * change.
	 */
	public final void onPress(int px, int py) {
		for (int i = 0; i < items.size(); i++) {
			Widget item = (Widget) items.elementAt(i);
			if (item.x < px && item.y < py && item.x + item.width > px
					&& item.y + item.height > py) {
				item.onPress(px, py);
			}
		}
	}

	/**
	 * A positive delta (dragging down) lowers the offset, and this happens only when content is
	 * taller than the container. With content 500, y 20, height 300, offset 170 and delta -20, the
	 * offset would be 190, is clamped to 180, and scrollDelta is 10.
	 */
	public final void scrollBy(int delta) {
		if (!dirty)
			return;
		if (contentHeight - y > height) {
			int tmp = scrollOffset;
			scrollOffset -= delta;
			if (scrollOffset < 0) {
				scrollOffset = 0;
			} else if (scrollOffset + height > contentHeight - y) {
				scrollOffset = contentHeight - y - height;
			}
			scrollDelta = scrollOffset - tmp;
			applyScroll();
		}
	}

	/**
	 * Every child is blurred; each child under the point gets the release and becomes the focus,
	 * so the last match wins.
	 */
	public final void onRelease(int px, int py) {
		if (!dirty) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			Widget item = (Widget) items.elementAt(i);
			item.onBlur();
			if (item.x < px && item.y < py && item.x + item.width > px
					&& item.y + item.height > py) {
				item.onRelease(px, py);
				currentIndex = i;
			}
		}
	}

	public final void showBorder(int color) {
		borderColor = color;
		drawBorder = true;
	}

	/**
	 * Every child is ticked even after one returns true; the result is true if any did.
	 */
	public final boolean onTimer(long time) {
		boolean flag1 = false;
		for (int i = 0; i < items.size(); i++) {
			Widget item = (Widget) items.elementAt(i);
			if (item.onTimer(time)) {
				flag1 = true;
			}
		}
		return flag1;
	}

	/**
	 * Only the index moves back: no blur, focus or scroll happens.
	 */
	public final void stepBack() {
		if (currentIndex == 0) {
			return;
		}
		currentIndex--;
	}

}
