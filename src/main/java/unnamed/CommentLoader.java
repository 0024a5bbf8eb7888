/*
 * Loads one page of comments on a status and posts replies to single comments, parsing each XML
 * response in this object. Both requests go through app.network with this object as callback; the
 * list request passes 0 and the reply passes 1, and onData stores that type before handing the
 * bytes to app.responseParser, which returns through accept. Type 0 responses replace comments
 * with ItemData entries, work out pageCount and signal the app that the stage is ready, while type
 * 1 responses only report success or failure. Each request turns the connecting indicator on;
 * cancel and the completed parse paths turn it off again.
 */
package unnamed;

import com.sina.weibo.MainController;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public final class CommentLoader implements ResponseCallback, ItemFilter {

    /**
     * Replaced as a whole on each list response; the index given to replyComment refers to this
     * vector.
     */
    public Vector comments = new Vector();
    private MainController app;
    /**
     * Read again from UiConfig on every request, so pageCount is worked out with the page size
     * that request used.
     */
    private int pageSize = UiConfig.getPageSize();
    private int requestType;
    /**
     * pageCount comes from the response's count element; currentPage starts at 1 and is not
     * changed here.
     */
    public int pageCount;
    public int currentPage = 1;
    private WeiboStatus target;

    public CommentLoader(MainController app, WeiboStatus status) {
        this.app = app;
        this.target = status;
        // The first request is sent right away, so currentAccount must already be set: its
        // sessionId and token go into the URL.
        requestComments(0);
    }

    public final void requestComments(int page) {
        StringBuffer params = new StringBuffer();
        params.append("pagesize=10&sid=");
        params.append(app.currentAccount.sessionId);
        params.append("&gsid=");
        params.append(app.currentAccount.token);
        params.append("&srcuid=");
        params.append(target.authorId);
        params.append("&srcid=");
        params.append(target.mblogId);
        params.append("&page=");
        params.append(page);
        params.append("&pagesize=");
        pageSize = UiConfig.getPageSize();
        params.append(pageSize);
        // Request type 0 sends the response down the comment-list branch of accept.
        app.network.request(0, 0, new StringBuffer().append(UiConfig.apiBaseUrl).append("getattcommentlist.php?").append(params.toString()).toString(), null, this, HttpRequestQueue.defaultRetries);
        app.setConnecting(true);
    }

    public final boolean accept(XmlNode node) {
        // Any type other than 0 or 1 is accepted without being parsed.
        if (requestType == 0) {
            return parseComments(node);
        }
        if (requestType == 1) {
            try {
                // A reply response whose root is not rss is reported as a failure, and the method
                // still returns true at the end.
                if (!node.getName().equals("rss")) {
                    app.showAlert("发送失败");
                    app.setConnecting(false);
                } else {
                    // Set when a result child holds "0" or any errno child appears; a sid child
                    // updates the stored session id along the way.
                    int failed = 0;
                    Vector children = node.getChildren();
                    if (children != null) {
                        for (int i = 0; i < children.size(); i++) {
                            XmlNode child = (XmlNode) children.elementAt(i);
                            if (child.getName().equals("sid")) {
                                app.currentAccount.sessionId = child.getText();
                            } else if (child.getName().equals("result")) {
                                if ("0".equals(child.getText())) {
                                    failed = 1;
                                }
                            } else if (child.getName().equals("errno")) {
                                failed = 1;
                            }
                            child.reset();
                        }
                    }
                    node.reset();
                    if (failed == 0) {
                        app.showAlert("发送成功！");
                    } else {
                        app.showAlert("发送失败！");
                    }
                    app.setConnecting(false);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private boolean parseComments(XmlNode node) {
        try {
            // A non-rss root returns false before the list is cleared, so the previous comments
            // stay in place and the connecting indicator stays on.
            if (!node.getName().equals("rss")) {
                return false;
            }
            comments.removeAllElements();
            // Stays empty unless an errmsg child is present; a non-empty value turns the ready
            // signal into an alert.
            String error = "";
            Vector children = node.getChildren();
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    XmlNode child = (XmlNode) children.elementAt(i);
                    if (child.getName().equals("comment")) {
                        ItemData comment = new ItemData();
                        Vector itemChildren = child.getChildren();
                        if (itemChildren != null) {
                            for (int j = 0; j < itemChildren.size(); j++) {
                                XmlNode item = (XmlNode) itemChildren.elementAt(j);
                                if (item.getName().equals("nick")) {
                                    comment.nick = item.getText();
                                } else if (item.getName().equals("uid")) {
                                    comment.uid = item.getText();
                                } else if (item.getName().equals("couid")) {
                                } else if (item.getName().equals("conick")) {
                                    comment.replyNick = item.getText();
                                } else if (item.getName().equals("content")) {
                                    comment.content = item.getText();
                                } else if (item.getName().equals("commentrt")) {
                                } else if (item.getName().equals("time")) {
                                    try {
                                        // If the time text does not parse, the RuntimeException is
                                        // swallowed, so the comment is still added with no
                                        // timestamp or timeText.
                                        comment.timestamp = Long.parseLong(item.getText());
                                        Calendar cal = Calendar.getInstance();
                                        // The server time is in seconds, so it is multiplied by
                                        // 1000 to get milliseconds for Date.
                                        cal.setTime(new Date(comment.timestamp * 1000));
                                        StringBuffer sb = new StringBuffer();
                                        Calendar now = Calendar.getInstance();
                                        now.setTime(new Date(System.currentTimeMillis()));
                                        // Same day: "HH:mm", otherwise month and day
                                        if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == now.get(Calendar.MONTH) && cal.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
                                            // Hour and minute are zero-padded to two digits, so
                                            // 9:05 today becomes "09:05".
                                            String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
                                            if (hour.length() < 2) {
                                                sb.append("0");
                                            }
                                            sb.append(hour);
                                            sb.append(":");
                                            String minute = String.valueOf(cal.get(Calendar.MINUTE));
                                            if (minute.length() < 2) {
                                                sb.append("0");
                                            }
                                            sb.append(minute);
                                        } else {
                                            // Calendar months count from 0, so 1 is added; a date
                                            // on another day is shown as month, the month sign,
                                            // day and the day sign.
                                            sb.append(String.valueOf(cal.get(Calendar.MONTH) + 1));
                                            sb.append("月");
                                            sb.append(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
                                            sb.append("日");
                                        }
                                        comment.timeText = sb.toString();
                                    } catch (RuntimeException re) {
                                    }
                                } else if (item.getName().equals("cmtid")) {
                                    comment.commentId = item.getText();
                                } else if (item.getName().equals("cmtuid")) {
                                }
                                item.reset();
                            }
                        }
                        // A comment with a reply target gets a reply prefix with that nickname in
                        // front of its content.
                        if (comment.replyNick != null && !"".equals(comment.replyNick)) {
                            comment.content = new StringBuffer().append("回复 ").append(comment.replyNick).append("：").append(comment.content).toString();
                        }
                        comments.addElement(comment);
                    } else if (child.getName().equals("count")) {
                        // pageCount is count divided by pageSize, rounded up: 25 comments at 10
                        // per page give 2, and the remainder of 5 raises it to 3. A count that is
                        // not numeric throws and is caught below.
                        int count = Integer.parseInt(child.getText());
                        pageCount = count / pageSize;
                        if (count % pageSize > 0) {
                            pageCount++;
                        }
                    } else if (!child.getName().equals("count") && child.getName().equals("errmsg")) {
                        error = child.getText();
                    }
                }
            }
            node.reset();
            if (!"".equals(error)) {
                app.showAlert(error);
            } else {
                app.onStageReady(81, 0);
            }
            app.setConnecting(false);
            return true;
        } catch (Exception e) {
            // Any parse error makes accept return false and leaves the connecting indicator on.
            e.printStackTrace();
            return false;
        }
    }

    public final void cancel() {
        // Only the indicator is reset; the comment list and page values are left as they are.
        app.setConnecting(false);
    }

    public final boolean onData(int dataType, byte[] data) {
        // Stored before parsing because accept reads it to choose the branch.
        requestType = dataType;
        try {
            return app.responseParser.parse(data, this);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void replyComment(int index, String content) {
        // index must be a valid position in comments from the latest list response.
        ItemData comment = (ItemData) comments.elementAt(index);
        StringBuffer params = new StringBuffer();
        params.append("act=addReply&sid=");
        params.append(app.currentAccount.sessionId);
        params.append("&gsid=");
        params.append(app.currentAccount.token);
        params.append("&srcuid=");
        params.append(target.authorId);
        params.append("&srcid=");
        params.append(target.mblogId);
        params.append("&cmtuid=");
        params.append(comment.uid);
        params.append("&cmtid=");
        params.append(comment.commentId);
        // Request type 1 routes the answer to the reply branch of accept; the content is
        // URL-encoded as UTF-8 and passed apart from the URL with its ids.
        app.network.request(1, 0, new StringBuffer().append(UiConfig.apiBaseUrl).append("dealcomment.php?").append(params.toString()).toString(), new StringBuffer().append("&content=").append(UrlEncoder.encode(content, "UTF-8")).toString(), this, HttpRequestQueue.defaultRetries);
        app.setConnecting(true);
    }
}
