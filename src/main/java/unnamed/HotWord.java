/*
 * Plain holder of two public strings, word and hot.
 */
package unnamed;

/**
 * 一个热门话题：词与热度。
 */
public final class HotWord {
	public String word;
	public String hot;
}
