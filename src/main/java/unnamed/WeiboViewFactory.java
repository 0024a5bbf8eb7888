/*
 * Central factory that hands out page models and loaders, and fetches a user's profile to open
 * their page. Most getters cache one instance; those that depend on the user are rebuilt when the
 * stored userName differs from the current account's, and the create methods always return new
 * objects. requestUserInfo sends the request, onData hands the response to the shared parser, and
 * the parser calls back into accept. accept fills a UserSession, drops the cached user-specific
 * lists and navigates to page 13 with it.
 */
package unnamed;

import com.sina.weibo.MainController;

import java.util.Vector;

/** View factory / registry. Creates or caches page views. */
public final class WeiboViewFactory implements ResponseCallback, ItemFilter {

    /**
     * Shared controller providing the current account, network, parser and navigation.
     */
    private MainController app;
    private AccountList accountList;
    private UserCache userCache;
    private FollowListLoader fansList, followingList;
    private MblogLoader mentions;
    private FeedView feedView;
    private TopUserLoader topUsers;
    private FeedLoader novelFeed, jokeFeed, entertainmentFeed;
    private FeedView feedViewB;
    private ImageView hotWords;
    private MessageManager messageBox;
    private FeedModel myPosts;
    private CommentListPage commentBox;
    /**
     * Cached regardless of the session passed in; accept clears it so the next getUserPosts call
     * builds one for the newly loaded user.
     */
    private MblogListScreen userPosts;

    public WeiboViewFactory(MainController mainController) {
        this.app = mainController;
    }

    /**
     * Rebuilt when the logged-in account's userName changes, so a cache from a previous account is
     * never returned.
     */
    public final UserCache getUserCache() {
        if (this.userCache == null
                || !this.userCache.userName.equals(this.app.currentAccount.userName)) {
            this.userCache = new UserCache(this.app);
        }
        return this.userCache;
    }

    public final AccountList getAccountList() {
        if (this.accountList == null) {
            this.accountList = new AccountList(this.app);
        }
        return this.accountList;
    }

    /**
     * Category 0 selects the following list; any other value shares the single fans cache. Both
     * are rebuilt when the account changes.
     */
    public final FollowListLoader getFollowList(int category) {
        if (category == 0) {
            if (this.followingList == null
                    || !this.app.currentAccount.userName.equals(this.followingList.userName)) {
                this.followingList = new FollowListLoader(this.app, category);
            }
            return this.followingList;
        }
        if (this.fansList == null
                || !this.app.currentAccount.userName.equals(this.fansList.userName)) {
            this.fansList = new FollowListLoader(this.app, category);
        }
        return this.fansList;
    }

    public final CommentLoader createCommentLoader(WeiboStatus weiboStatus) {
        return new CommentLoader(this.app, weiboStatus);
    }

    public final MblogLoader getMentions() {
        if (this.mentions == null
                || !this.mentions.userName.equals(this.app.currentAccount.userName)) {
            this.mentions = new MblogLoader(this.app);
        }
        return this.mentions;
    }

    public final FeedView getFeedView() {
        if (this.feedView == null) {
            this.feedView = new FeedView(this.app, 1);
        }
        return this.feedView;
    }

    public final FeedLoader getNovelFeed() {
        if (this.novelFeed == null) {
            this.novelFeed = new FeedLoader(this.app, 1);
        }
        return this.novelFeed;
    }

    public final FeedLoader getJokeFeed() {
        if (this.jokeFeed == null) {
            this.jokeFeed = new FeedLoader(this.app, 3);
        }
        return this.jokeFeed;
    }

    public final FeedLoader getEntertainmentFeed() {
        if (this.entertainmentFeed == null) {
            this.entertainmentFeed = new FeedLoader(this.app, 2);
        }
        return this.entertainmentFeed;
    }

    public final FeedView getFeedViewB() {
        if (this.feedViewB == null) {
            this.feedViewB = new FeedView(this.app, 2);
        }
        return this.feedViewB;
    }

    /**
     * The session argument is only used on first creation; later calls return the cached instance
     * until accept clears it.
     */
    public final MblogListScreen getUserPosts(UserSession session) {
        if (this.userPosts == null) {
            this.userPosts = new MblogListScreen(this.app, session);
        }
        return this.userPosts;
    }

    public final PostView createMessageThread(PostData postData) {
        return new PostView(this.app, postData);
    }

    public final TopUserLoader getTopUsers() {
        if (this.topUsers == null) {
            this.topUsers = new TopUserLoader(this.app);
        }
        return this.topUsers;
    }

    public final ImageView getHotWords() {
        if (this.hotWords == null) {
            this.hotWords = new ImageView(this.app);
        }
        return this.hotWords;
    }

    public final MessageManager getMessageBox() {
        if (this.messageBox == null
                || !this.messageBox.userName.equals(this.app.currentAccount.userName)) {
            this.messageBox = new MessageManager(this.app);
        }
        return this.messageBox;
    }

    public final FeedModel getMyPosts() {
        if (this.myPosts == null
                || !this.myPosts.userName.equals(this.app.currentAccount.userName)) {
            this.myPosts = new FeedModel(this.app);
        }
        return this.myPosts;
    }

    public final CommentListPage getCommentBox() {
        if (this.commentBox == null
                || !this.commentBox.userName.equals(this.app.currentAccount.userName)) {
            this.commentBox = new CommentListPage(this.app);
        }
        return this.commentBox;
    }

    public final UserSearchModel createUserSearch(String query) {
        return new UserSearchModel(this.app, query);
    }

    /**
     * Builds the query from the current session id and token, then identifies the target by uid
     * when one is given and falls back to nickname otherwise. The value is URL-encoded as UTF-8.
     */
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
        // The response comes back through onData; the connecting indicator stays on until accept
        // or cancel turns it off.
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

    /**
     * Parsing errors are caught and reported as false rather than thrown to the network layer.
     */
    public final boolean onData(int fetchType, byte[] data) {
        try {
            return this.app.responseParser.parse(data, this);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Called by the response parser for each root node. Only an rss root is handled; each known
     * child tag is copied into a new UserSession. The current session id is replaced when a sid
     * tag appears.
     */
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
                            // An unparsable relation is printed and leaves the session's default
                            // value in place.
                            userSession.relation = Integer.parseInt(rssNode.getText());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (rssNode.getName().equals("gender")) {
                        // Gender text "0" maps to the first label and any other value to the
                        // second.
                        userSession.gender = "0".equals(rssNode.getText()) ? "\u7537" : "\u5973";
                    } else if (rssNode.getName().equals("portrait")) {
                        userSession.portrait = rssNode.getText();
                    } else if (rssNode.getName().equals("sid")) {
                        this.app.currentAccount.sessionId = rssNode.getText();
                    }
                    // Each child is reset after it has been read, and the root afterwards.
                    rssNode.reset();
                }
            }
            rootNode.reset();
            this.app.setConnecting(false);
            // A missing or empty uid means no user was found, so an alert is shown instead of
            // navigating.
            if (userSession.uid != null && !"".equals(userSession.uid)) {
                // Drops the caches tied to the previously viewed user before opening the new
                // profile, so its post, following and fans lists get rebuilt.
                this.userPosts = null;
                this.followingList = null;
                this.fansList = null;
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

    public final SearchView createPostSearch(String query) {
        return new SearchView(this.app, query);
    }
}
