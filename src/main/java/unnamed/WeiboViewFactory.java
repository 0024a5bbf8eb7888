package unnamed;

import com.sina.weibo.MainController;

import java.util.Vector;

/* CLASS: View factory / registry. Creates or caches page views. */
public final class WeiboViewFactory implements ResponseCallback, ItemFilter {

    private MainController app;
    private AccountList listView;
    private UserCache userCache;
    private FollowListLoader textCacheA, textCacheB;
    private MblogLoader followCache;
    private FeedView feedView;
    private TopUserLoader timelineView;
    private FeedLoader commentView, repostView, favoriteView;
    private FeedView feedViewB;
    private ImageView imageView;
    private MessageManager pageState;
    private FeedModel statusView;
    private CommentListPage searchView;
    private MblogListScreen userInfo;

    public WeiboViewFactory(MainController mainController) {
        this.app = mainController;
    }

    public final UserCache getUserCache() {
        if (this.userCache == null
                || !this.userCache.userName.equals(this.app.currentAccount.userName)) {
            this.userCache = new UserCache(this.app);
        }
        return this.userCache;
    }

    public final AccountList getListView() {
        if (this.listView == null) {
            this.listView = new AccountList(this.app);
        }
        return this.listView;
    }

    public final FollowListLoader getTextCache(int loadMode) {
        if (loadMode == 0) {
            if (this.textCacheB == null
                    || !this.app.currentAccount.userName.equals(this.textCacheB.userName)) {
                this.textCacheB = new FollowListLoader(this.app, loadMode);
            }
            return this.textCacheB;
        }
        if (this.textCacheA == null
                || !this.app.currentAccount.userName.equals(this.textCacheA.userName)) {
            this.textCacheA = new FollowListLoader(this.app, loadMode);
        }
        return this.textCacheA;
    }

    public final CommentLoader createFeedEntry(WeiboStatus weiboStatus) {
        return new CommentLoader(this.app, weiboStatus);
    }

    public final MblogLoader getFollowCache() {
        if (this.followCache == null
                || !this.followCache.userName.equals(this.app.currentAccount.userName)) {
            this.followCache = new MblogLoader(this.app);
        }
        return this.followCache;
    }

    public final FeedView getFeedView() {
        if (this.feedView == null) {
            this.feedView = new FeedView(this.app, 1);
        }
        return this.feedView;
    }

    public final FeedLoader getCommentView() {
        if (this.commentView == null) {
            this.commentView = new FeedLoader(this.app, 1);
        }
        return this.commentView;
    }

    public final FeedLoader getRepostView() {
        if (this.repostView == null) {
            this.repostView = new FeedLoader(this.app, 3);
        }
        return this.repostView;
    }

    public final FeedLoader getFavoriteView() {
        if (this.favoriteView == null) {
            this.favoriteView = new FeedLoader(this.app, 2);
        }
        return this.favoriteView;
    }

    public final FeedView getFeedViewB() {
        if (this.feedViewB == null) {
            this.feedViewB = new FeedView(this.app, 2);
        }
        return this.feedViewB;
    }

    public final MblogListScreen getUserView(UserSession session) {
        if (this.userInfo == null) {
            this.userInfo = new MblogListScreen(this.app, session);
        }
        return this.userInfo;
    }

    public final PostView createPostView(PostData postData) {
        return new PostView(this.app, postData);
    }

    public final TopUserLoader getTimelineView() {
        if (this.timelineView == null) {
            this.timelineView = new TopUserLoader(this.app);
        }
        return this.timelineView;
    }

    public final ImageView getImageView() {
        if (this.imageView == null) {
            this.imageView = new ImageView(this.app);
        }
        return this.imageView;
    }

    public final MessageManager getPageState() {
        if (this.pageState == null
                || !this.pageState.userName.equals(this.app.currentAccount.userName)) {
            this.pageState = new MessageManager(this.app);
        }
        return this.pageState;
    }

    public final FeedModel getStatusView() {
        if (this.statusView == null
                || !this.statusView.userName.equals(this.app.currentAccount.userName)) {
            this.statusView = new FeedModel(this.app);
        }
        return this.statusView;
    }

    public final CommentListPage getUserView() {
        if (this.searchView == null
                || !this.searchView.userName.equals(this.app.currentAccount.userName)) {
            this.searchView = new CommentListPage(this.app);
        }
        return this.searchView;
    }

    public final UserSearchModel createSearchView(String query) {
        return new UserSearchModel(this.app, query);
    }

    public final void requestUserInfo(String userName, String userId) {
        StringBuffer buf = new StringBuffer();
        buf.append("sid=");
        buf.append(this.app.currentAccount.sessionId);
        buf.append("&gsid=");
        buf.append(this.app.currentAccount.token);
        if (userId != null) {
            buf.append("&uid=");
            buf.append(UrlEncoder.encode(userId, "UTF-8"));
        } else {
            buf.append("&nick=");
            buf.append(UrlEncoder.encode(userName, "UTF-8"));
        }
        this.app.network.request(
                1,
                0,
                new StringBuffer().append(UiConfig.apiBaseUrl)
                        .append("getuserinfo.php?")
                        .append(buf.toString())
                        .toString(),
                null, this, HttpRequestQueue.defaultRetries);
        this.app.setConnecting(true);
    }

    public final void cancel() {
        this.app.setConnecting(false);
    }

    public final boolean onData(int fetchType, byte[] data) {
        try {
            return this.app.responseParser.parse(data, this);
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean accept(XmlNode rootNode) {
        try {
            if (!rootNode.getName().equals("rss")) {
                return false;
            }
            UserSession userSession = new UserSession();
            Vector childNodes = rootNode.getChildren();
            if (childNodes != null) {
                for (int i = 0; i < childNodes.size(); i++) {
                    XmlNode rssNode = (XmlNode) childNodes.elementAt(i);
                    if (rssNode.getName().equals("nick")) {
                        userSession.nickname = rssNode.getText();
                    } else if (rssNode.getName().equals("uid")) {
                        userSession.uid = rssNode.getText();
                    } else if (rssNode.getName().equals("province")) {
                        userSession.province = rssNode.getText();
                    } else if (rssNode.getName().equals("attmenum")) {
                        userSession.fansCount = rssNode.getText();
                    } else if (rssNode.getName().equals("mblognum")) {
                        userSession.mblogCount = rssNode.getText();
                    } else if (rssNode.getName().equals("meattnum")) {
                        userSession.followCount = rssNode.getText();
                    } else if (rssNode.getName().equals("vip")) {
                        userSession.verified = rssNode.getText().equals("1");
                    } else if (rssNode.getName().equals("relation")) {
                        try {
                            userSession.relation = Integer.parseInt(rssNode.getText());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (rssNode.getName().equals("gender")) {
                        userSession.gender = "0".equals(rssNode.getText()) ? "\u7537" : "\u5973";
                    } else if (rssNode.getName().equals("portrait")) {
                        userSession.portrait = rssNode.getText();
                    } else if (rssNode.getName().equals("sid")) {
                        this.app.currentAccount.sessionId = rssNode.getText();
                    }
                    rssNode.reset();
                }
            }
            rootNode.reset();
            this.app.setConnecting(false);
            if (userSession.uid != null && !"".equals(userSession.uid)) {
                this.userInfo = null;
                this.textCacheB = null;
                this.textCacheA = null;
                System.gc();
                this.app.navigateWithData(this.app.currentStage.pageType,
                        13, userSession, false);
            } else {
                this.app.showAlert("\u8be5\u7528\u6237\u4e0d\u5b58\u5728\uff01");
            }
            System.gc();
            return true;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public final SearchView getSearchView(String query) {
        return new SearchView(this.app, query);
    }
}
