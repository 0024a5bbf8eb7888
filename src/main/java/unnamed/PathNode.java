/*
 * One entry of a slash-separated path tree, taking its name and directory flag from the path
 * string; the no-argument constructor leaves all fields unset.
 */
package unnamed;

import java.util.Vector;

public class PathNode {
	public String path;
	public String name;
	public PathNode parent;
	public boolean isDirectory;
	public Vector children;
	
	public PathNode() {
	}
	
	public PathNode(String pathStr, PathNode parentNode) {
		children = new Vector();
		if (pathStr != null) {
			path = pathStr;
			parent = parentNode;
			if (pathStr.endsWith("/")) {
				isDirectory = true;
				String trimmed = pathStr.substring(0, pathStr.length() - 1);
				// For "a/b/", trimming gives "a/b", so the name becomes "b/".
				name = trimmed.substring(trimmed.lastIndexOf('/') + 1) + "/";
			} else {
				name = pathStr.substring(pathStr.lastIndexOf('/') + 1);
			}
		}
	}
}
