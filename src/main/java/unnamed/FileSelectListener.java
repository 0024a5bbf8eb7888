/*
 * Two callbacks: loadImage receives a path, setListener takes nothing.
 */
package unnamed;

/**
 * FileBrowser 的回调：选中文件，或取消。
 */
public interface FileSelectListener {
	void loadImage(String path);

	void setListener();
}
