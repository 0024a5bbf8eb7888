/*
 * Browses the phone's file system through JSR-75 and hands the chosen file's URL to the listener.
 * open fills a PathNode's children each time a directory is visited, and current remembers the
 * node on screen. Each list item carries its child's position, so onIndexSelected can find the
 * child again; ".." carries -1 and leads to the parent.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

import com.sina.weibo.AppFlags;
import com.sina.weibo.MainController;

/**
 * 本地图片：浏览手机上的文件（JSR-75），选中一个文件交给调用者。
 */
public final class FileBrowser extends BaseScreen implements IndexListener {
	private FileSelectListener listener;
	private PathNode current;
	private TitleBar title;

	public FileBrowser(MainController app, FileSelectListener listener) {
		super(app);
		this.listener = listener;
		title = new TitleBar("本地图片");
		title.setX(0);
		title.setY(0);
		title.setWidth(UiConfig.screenWidth);
		container.addItem(title);
		listView = new ItemContainer(UiConfig.screenWidth, UiConfig.screenHeight - title.getHeight() - UiConfig.buttonHeight);
		listView.setY(title.getHeight());
		container.addItem(listView);
		menu.setLeftLabel("打开");
		// A node with a null path stands for the top level, which is listed from the registered
		// file system roots.
		open(new PathNode(null, null));
	}

	/** 列出一个目录；根节点列出所有文件系统根 */
	private void open(PathNode dir) {
		// Clearing first makes each visit re-read the directory instead of appending duplicates.
		dir.children.removeAllElements();
		FileConnection conn = null;
		try {
			Enumeration names;
			if (dir.path == null) {
				names = FileSystemRegistry.listRoots();
			} else {
				conn = (FileConnection) Connector.open("file:///" + dir.path, Connector.READ);
				names = conn.list();
			}
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				// Root names are used as returned; deeper entries are appended to the parent path,
				// and JSR-75 ends directory names with a slash, so "E:/" then "Photos/" gives
				// "E:/Photos/".
				dir.children.addElement(new PathNode(dir.path == null ? name : dir.path + name, dir));
			}
			if (conn != null) {
				conn.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			app.showAlert("无法读取文件");
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception closed) {
			}
		}
		current = dir;
		listView.clearItems();
		// The ".." row is added only below the top level, so index -1 always has a parent to open.
		if (dir.parent != null) {
			listView.addItem(new TextItem("..", -1, this, listView));
		}
		for (int i = 0; i < dir.children.size(); i++) {
			listView.addItem(new TextItem(((PathNode) dir.children.elementAt(i)).name, i, this, listView));
		}
		listView.onKeyAction((byte) 1);
		AppFlags.redraw = true;
	}

	public final void onIndexSelected(int index) {
		if (index < 0) {
			open(current.parent);
			return;
		}
		PathNode node = (PathNode) current.children.elementAt(index);
		if (node.isDirectory) {
			open(node);
		} else {
			listener.loadImage("file:///" + node.path);
		}
	}

	public final void handleKey(int keyCode) {
		switch (GraphicsUtil.mapKeyCode(keyCode)) {
		case 1:
			if (listView.canSwitchBack()) {
				listView.onKeyAction((byte) 1);
			}
			break;
		case 2:
			if (listView.canSwitch()) {
				listView.onKeyAction((byte) 0);
			}
			break;
		case 5:
		case 7:
			listView.activate();
			break;
		case 6:
			// The back key climbs one level; at the top it calls the listener's setListener
			// instead.
			if (current.parent != null) {
				open(current.parent);
			} else {
				listener.setListener();
			}
			break;
		}
	}
}
