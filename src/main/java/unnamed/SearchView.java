/*
 * A feed view whose list URL is the search endpoint, with the keyword encoded by UrlEncoder as
 * UTF-8 and the picture size fixed at 176.
 */
package unnamed;

import com.sina.weibo.MainController;

/**
 * 搜索微博：按关键词读取的微博列表，与广场同样显示。
 */
public final class SearchView extends FeedView {
	private String keyword;

	public SearchView(MainController app, String keyword) {
		super(app, 0);
		this.keyword = keyword;
	}

	protected final String listUrl() {
		return UiConfig.apiBaseUrl + "searchmblog.php?picsize=176&keyword=" + UrlEncoder.encode(keyword, "UTF-8");
	}
}
