/*
 * Fetches one page of posts for a feed category over HTTP, parses the XML reply into WeiboStatus
 * entries in the inherited items vector, and then downloads the authors' avatars one at a time.
 * requestPage queues a type-1 request. onData records each response's type, decodes type-2
 * payloads as avatar images and hands other payloads, together with this loader, to the app's
 * response parser. accept receives a parsed XML root and routes it by that recorded type. A
 * screen's update loop calls loadNextImage while hasPendingImages is set and busy is clear, so
 * imageIndex moves through items in order, one request at a time.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import com.sina.weibo.MainController;

public final class FeedLoader
    extends BlogActions
{
    /**
     * Type of the latest response, stored by onData before parsing so accept can branch on it: 1
     * is a feed page, 2 an avatar image, 3 a send result, and 4, 5, 9 and 7 go to the comment,
     * repost, delete and favorite handlers.
     */
    private int requestType;
    /**
     * Set while avatars are still to be fetched for the current items; cleared when a page request
     * starts and set again once a page has been parsed.
     */
    public boolean hasPendingImages = true;
    /**
     * True while an avatar request is outstanding, so the screen's update loop does not start a
     * second one.
     */
    public boolean busy;
    /**
     * Position in items of the next avatar to request or store; reset to 0 for every new page.
     */
    private int imageIndex;
    /**
     * 1-based page number maintained by the screens; requestPage itself does not read it.
     */
    public int pageNo = 1;
    public int pageSize = UiConfig.getPageSize();
    /**
     * Post count reported by the server's count element; the screens show a next-page row only
     * while it exceeds pageSize * pageNo.
     */
    public int totalCount;
    /**
     * Sent as the cat parameter; replaced by the constructor argument.
     */
    private int category = 1;


    public FeedLoader(MainController app, int feedType)
    {
        super(app);
        category = feedType;
    }

    /**
     * Queues an asynchronous request for one page; nothing in items changes until the reply is
     * parsed.
     */
    public final void requestPage(int pageIndex)
    {
        StringBuffer params = new StringBuffer();
        params.append("picsize=176");
        params.append("&cat=");
        params.append(category);
        params.append("&sid=");
        params.append(app.currentAccount.sessionId);
        params.append("&gsid=");
        params.append(app.currentAccount.token);
        params.append("&page=");
        params.append(pageIndex);
        params.append("&pagesize=");
        // Re-reading pageSize picks up a changed setting. Seeding totalCount with it keeps the
        // next-page test false until the reply supplies the real count, e.g. 10 > 10 * 1 fails.
        pageSize = UiConfig.getPageSize();
        totalCount = pageSize;
        params.append(totalCount);

        String url = new StringBuffer()
            .append(UiConfig.apiBaseUrl)
            .append("mtkfeed.php?")
            .append(params.toString())
            .toString();

        // The leading 1 matches the feed-page case in accept, as 2 in loadNextImage matches the
        // avatar case in onData.
        app.network.request(
            1, 0, url, null, this, HttpRequestQueue.defaultRetries
        );

        // Stops avatar loading for the old page; an avatar reply arriving after this point finds
        // hasPendingImages false in onData and is dropped.
        hasPendingImages = false;
        imageIndex = 0;
        app.setConnecting(true);
    }

    /**
     * Only the feed case can return false; every other type, including unrecognised ones, returns
     * true.
     */
    public final boolean accept(XmlNode xmlRoot)
    {
        if (requestType == 1)
        {
            return parseFeed(xmlRoot);
        }
        else if (requestType == 3)
        {
            // 发送微博的结果
            try
            {
                // A send reply whose root is not rss counts as a failure without looking at its
                // children.
                if (!xmlRoot.getName().equals("rss"))
                {
                    app.showAlert("发送失败");
                    app.setConnecting(false);
                }
                else
                {
                    Vector children = xmlRoot.getChildren();
                    boolean isError = false;

                    if (children != null)
                    {
                        // A sid child replaces the session id; a result of "0" or any errno child
                        // marks failure; errmsg and url are read but change nothing.
                        for (int i = 0; i < children.size(); i++)
                        {
                            XmlNode child = (XmlNode) children.elementAt(i);

                            if (child.getName().equals("sid")) {
                                app.currentAccount.sessionId = child.getText();
                            }
                            else if (child.getName().equals("result"))
                            {
                                if ("0".equals(child.getText())) {
                                    isError = true;
                                }
                            }
                            else if (child.getName().equals("errno"))
                            {
                                isError = true;
                            }
                            else if (!child.getName().equals("errmsg"))
                            {
                                if (child.getName().equals("url")) {
                                    // noop
                                }
                            }

                            child.reset();
                        }
                    }

                    xmlRoot.reset();

                    if (!isError)
                    {
                        app.showAlert("发送成功");
                        app.restoreStage(true);
                    }
                    else
                    {
                        app.showAlert("发送失败！");
                    }

                    app.setConnecting(false);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if (requestType == 4)
        {
            onCommentResult(xmlRoot);
        }
        else if (requestType == 5)
        {
            onRepostResult(xmlRoot);
        }
        else if (requestType == 9)
        {
            onDeleteResult(xmlRoot);
        }
        else if (requestType == 7)
        {
            onFavoriteResult(xmlRoot);
        }

        return true;
    }

    /**
     * Replaces items with the posts under an rss root: each mblog child becomes one WeiboStatus
     * and a count child sets totalCount. Returns false when the root is not rss or an exception
     * escapes.
     */
    private boolean parseFeed(XmlNode rssElement)
    {
        try
        {
            if (!rssElement.getName().equals("rss")) {
                return false;
            }

            // Clearing first means a reply with no mblog elements leaves items empty, and the
            // screens then show their refresh placeholder.
            items.removeAllElements();

            Vector channels = rssElement.getChildren();
            if (channels != null)
            {
                for (int i = 0; i < channels.size(); i++)
                {
                    XmlNode channel = (XmlNode) channels.elementAt(i);

                    if (channel.getName().equals("mblog"))
                    {
                        WeiboStatus item = new WeiboStatus(app);
                        Vector itemChildren = channel.getChildren();

                        if (itemChildren != null)
                        {
                            for (int j = 0; j < itemChildren.size(); j++)
                            {
                                XmlNode field = (XmlNode) itemChildren.elementAt(j);

                                if (field.getName().equals("nick")) {
                                    item.nick = field.getText();
                                }
                                else if (field.getName().equals("vip"))
                                {
                                    item.verified = field.getText().equals("1");
                                }
                                else if (field.getName().equals("uid"))
                                {
                                    item.authorId = field.getText();
                                }
                                else if (field.getName().equals("mblogid"))
                                {
                                    item.mblogId = field.getText();
                                }
                                else if (field.getName().equals("content"))
                                {
                                    // The server sends line breaks as a backslash followed by n;
                                    // they become real newlines here.
                                    item.text = GraphicsUtil.replaceAll(
                                        field.getText(), "\\n", "\n"
                                    );
                                }
                                else if (field.getName().equals("rtnum"))
                                {
                                    // A malformed count is printed and skipped, leaving the field
                                    // at its prior value.
                                    try {
                                        item.repostCount = Integer.parseInt(field.getText());
                                    } catch (RuntimeException re) {
                                        re.printStackTrace();
                                    }
                                }
                                else if (field.getName().equals("commentnum"))
                                {
                                    try {
                                        item.commentCount = Integer.parseInt(field.getText());
                                    } catch (RuntimeException re) {
                                        re.printStackTrace();
                                    }
                                }
                                else if (field.getName().equals("portrait"))
                                {
                                    item.portraitUrl = field.getText();
                                }
                                else if (field.getName().equals("rtrootnick"))
                                {
                                    item.rootNick = field.getText();
                                }
                                else if (field.getName().equals("rtreason"))
                                {
                                    item.retweetText = field.getText();
                                }
                                else if (field.getName().equals("time"))
                                {
                                    // A malformed time leaves createdAt unset and skips
                                    // formatTime.
                                    try {
                                        item.createdAt = Long.parseLong(field.getText());
                                        item.formatTime();
                                    } catch (RuntimeException re) {
                                        // ignore
                                    }
                                }
                                else if (field.getName().equals("pic"))
                                {
                                    item.picUrl = field.getText();
                                }

                                field.reset();
                            }
                        }

                        item.appendRetweet();
                        items.addElement(item);
                    }
                    else if (channel.getName().equals("count"))
                    {
                        // This parse is unguarded, so a non-numeric count aborts the whole method
                        // with false after some posts may already be in items.
                        totalCount = Integer.parseInt(channel.getText());
                    }
                }
            }

            rssElement.reset();
            // Avatar loading restarts from the first post of the new page.
            hasPendingImages = true;
            imageIndex = 0;

            // Mode 0 here marks a fresh page; onData passes 1 after storing an avatar.
            app.onStageReady(app.currentStage.pageType, 0);
            app.setConnecting(false);
            System.gc();

            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only clears the connecting indicator; items and image state stay as they are.
     */
    public final void cancel()
    {
        app.setConnecting(false);
    }

    public final boolean onData(int dataType, byte[] payload)
    {
        // Stored before anything else so accept, reached through the parser, sees the current
        // type.
        requestType = dataType;

        try
        {
            if (requestType == 2)
            {
                // 图片下载完成
                if (!hasPendingImages) {
                    busy = false;
                    return true;
                }

                // The image belongs to the post loadNextImage requested, which is still at
                // imageIndex.
                WeiboStatus currentItem = (WeiboStatus) items.elementAt(imageIndex);
                currentItem.avatar = Image.createImage(payload, 0, payload.length);

                // 将相同 URL 的头像共享到后续条目
                for (int i = imageIndex + 1; i < items.size(); i++)
                {
                    WeiboStatus other = (WeiboStatus) items.elementAt(i);
                    if (other.portraitUrl.equals(currentItem.portraitUrl)) {
                        other.avatar = currentItem.avatar;
                    }
                }

                app.onStageReady(app.currentStage.pageType, 1);

                imageIndex++;
                // After the last post the pass ends and the index returns to 0.
                if (imageIndex == items.size())
                {
                    hasPendingImages = false;
                    imageIndex = 0;
                }

                busy = false;
                return true;
            }

            // Any other type is XML for accept; an IOException from parsing yields false.
            return app.responseParser.parse(payload, this);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Requests the avatar for the post at imageIndex when it has none and leaves busy set until
     * onData stores the image; otherwise steps past the post and clears busy so the next update
     * call moves on. The callers check that items is not empty before calling.
     */
    public final void loadNextImage()
    {
        busy = true;

        if (((WeiboStatus) items.elementAt(imageIndex)).avatar == null)
        {
            app.network.request(
                2,
                0,
                ((WeiboStatus) items.elementAt(imageIndex)).portraitUrl,
                null,
                this,
                HttpRequestQueue.defaultRetries
            );
            return;
        }

        // A post that already has an avatar, such as one shared from an earlier post, costs no
        // request; one post is advanced per call.
        imageIndex++;
        if (imageIndex >= items.size())
        {
            hasPendingImages = false;
            imageIndex = 0;
        }

        busy = false;
    }
}
