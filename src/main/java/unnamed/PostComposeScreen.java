/*
 * A screen for composing a post from a text field plus at most one image, taken with the camera or
 * read from a file. imageData is the single attachment: null means none, and its value decides
 * which menu entries onOk shows and whether an empty post is rejected. Camera capture uses an
 * MMAPI Player and VideoControl, which are non-null only while capturing is true. During capture,
 * pointer and key input either take a snapshot or cancel, and both paths close the player and
 * clear all three capture fields. Leaving with unsent content goes through a confirm dialog, whose
 * answer arrives in onConfirm.
 */
package unnamed;

import com.sina.weibo.AppFlags;
import com.sina.weibo.MainController;
import com.sina.weibo.WeiboMIDlet;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class PostComposeScreen
extends BaseScreen
implements FileSelectListener, ConfirmListener, IndexListener {
    /**
     * Each index is the command id given to onCommand; onOk hides indices 1 and 2 once an image is
     * attached, and hides 3 when none is.
     */
    private String[] menuItems = {
        "\u53d1\u8868", "\u62cd\u7167", "\u672c\u5730\u56fe\u7247", "\u5220\u9664\u56fe\u7247"
    };
    private Player player;
    private VideoControl videoControl;
    private boolean capturing;
    /**
     * The raw bytes of the single attached image, or null; these exact bytes go to
     * dispatchMessage.
     */
    private byte[] imageData;
    /**
     * The preview and the size label are always added together and removed together by command 3.
     */
    private ImageView2 imagePreview;
    private InputBox contentInput;
    private TextBlock sizeLabel;

    public PostComposeScreen(MainController mainController) {
        super(mainController);
        this.pageType = 51;
        this.buildUi();
    }

    private void buildUi() {
        TitleBar titleBar = new TitleBar("\u53d1\u8868\u5fae\u535a\uff1a");
        titleBar.setX(0);
        titleBar.setY(0);
        titleBar.setWidth(UiConfig.screenWidth);
        this.container.addItem(titleBar);
        // The list takes the height left between the title bar and the soft-key row.
        this.listView = new ItemContainer(UiConfig.screenWidth, UiConfig.screenHeight - titleBar.getHeight() - UiConfig.buttonHeight);
        this.listView.setY(titleBar.getHeight());
        this.container.addItem(this.listView);
        this.onPageLoad(0);
    }

    @Override
    public final void onPageLoad(int mode) {
        this.listView.clearItems();
        this.contentInput = new InputBox("\u5185\u5bb9\uff1a", "", 140, 0);
        this.contentInput.setX(10);
        this.contentInput.setMinHeight(100);
        this.listView.addItem(this.contentInput);
        TextBlock textBlock = new TextBlock("\u56fe\u7247\uff1a");
        textBlock.setX(10);
        // y = 100 matches the content box's minimum height of 100, so the label starts below it.
        textBlock.setY(100);
        this.listView.addItem(textBlock);
        this.listView.onKeyAction((byte)1);
        AppFlags.redraw = true;
    }

    @Override
    public final void onIndexSelected(int index) {
    }

    @Override
    public final void onPointer(int x, int y) {
        if (this.capturing) {
            // tapping the right soft key area cancels, anywhere else takes the picture
            if (y > UiConfig.screenHeight - UiConfig.buttonHeight && x > UiConfig.screenWidth - UiConfig.buttonWidth) {
                // The cancel path releases the camera in the same order as cancelling by key: hide
                // the viewfinder, drop the control, close the player, clear the flag.
                this.videoControl.setVisible(false);
                this.videoControl = null;
                this.player.close();
                this.player = null;
                this.capturing = false;
            } else {
                try {
                    // Passing null to getSnapshot asks the platform for its default image
                    // encoding.
                    this.imageData = this.videoControl.getSnapshot(null);
                    this.imagePreview = new ImageView2(GraphicsUtil.createThumbnail(Image.createImage(this.imageData, 0, this.imageData.length)));
                    this.imagePreview.setWidth(this.listView.getWidth());
                    // The preview is made 10 pixels taller than the thumbnail as spacing.
                    this.imagePreview.setHeight(this.imagePreview.getHeight() + 10);
                    this.imagePreview.setAlignment(9);
                    this.imagePreview.visible = true;
                    this.listView.addItem(this.imagePreview);
                    // The size is shown in whole kilobytes by integer division: 51,200 bytes shows
                    // 50K, and 900 bytes shows 0K.
                    this.sizeLabel = new TextBlock(new StringBuffer().append("\u56fe\u7247\u5927\u5c0f\uff1a").append(this.imageData.length / 1024).append("K").toString());
                    this.sizeLabel.setCentered(1);
                    this.sizeLabel.visible = true;
                    this.listView.addItem(this.sizeLabel);
                    AppFlags.redraw = true;
                }
                catch (Exception exception) {
                    // If the snapshot or the decode fails, an alert is shown; the finally block
                    // still stops capture either way.
                    WeiboMIDlet.instance.clientManager.showAlert("\u60a8\u7684\u624b\u673a\u6682\u4e0d\u652f\u6301\n\u5373\u62cd\u5373\u4f20\u529f\u80fd\uff0c\n\u8bf7\u4f7f\u7528\u672c\u5730\u4e0a\u4f20\u529f\u80fd\n\u4e0a\u4f20\u7167\u7247");
                    exception.printStackTrace();
                }
                finally {
                    this.capturing = false;
                    this.videoControl.setVisible(false);
                    this.videoControl = null;
                    this.player.close();
                    this.player = null;
                }
            }
        } else if (this.menu.open) {
            // With the menu open, the press goes to the menu, and a press in the right-hand button
            // column also acts as the right soft key.
            this.menu.onPress(x, y);
            if (x > UiConfig.screenWidth - UiConfig.buttonWidth) {
                this.handleKey(UiConfig.softKeyCodes[2]);
            }
            return;
        } else if (y > UiConfig.screenHeight - UiConfig.buttonHeight) {
            // Taps on the bottom row map to the left or right soft key by column; the middle of
            // the row is ignored.
            if (x < UiConfig.buttonWidth) {
                this.handleKey(UiConfig.softKeyCodes[1]);
            } else if (x > UiConfig.screenWidth - UiConfig.buttonWidth) {
                this.handleKey(UiConfig.softKeyCodes[2]);
            }
        } else {
            this.container.onPress(x, y);
        }
        // Redraw follows every branch except the menu branch, which returns early.
        AppFlags.redraw = true;
    }

    @Override
    public final void onCommand(int command) {
        // Command ids: 0 posts, 1 opens the camera, 2 browses files, 3 removes the image. All but
        // a rejected post reach markDirty at the end.
        if (command != 0) {
            if (command != 1) {
                if (command != 2) {
                    if (command == 3) {
                        if (this.imagePreview != null) {
                            this.listView.removeItem(this.imagePreview);
                            // The size label is removed along with the preview, because both were
                            // added as a pair.
                            this.listView.removeItem(this.sizeLabel);
                            this.imagePreview = null;
                            this.sizeLabel = null;
                        }
                        this.imageData = null;
                    }
                } else if (this.imageData == null) {
                    // The file browser replaces the current stage; loadImage sets the stage back
                    // to this screen.
                    this.app.currentStage = new FileBrowser(this.app, this);
                } else {
                    this.app.showAlert("\u53ea\u80fd\u6dfb\u52a0\u4e00\u5f20\u56fe\u7247\uff01");
                }
            } else if (this.imageData == null) {
                try {
                    // The image locator is tried first and the video locator second. If both fail,
                    // player stays null, realize throws, and the outer catch resets capturing.
                    this.capturing = true;
                    try {
                        this.player = Manager.createPlayer("capture://image");
                    }
                    catch (Exception exception) {
                        try {
                            this.player = Manager.createPlayer("capture://video");
                        }
                        catch (Exception fallbackException) {
                        }
                    }
                    this.player.realize();
                    this.videoControl = (VideoControl)this.player.getControl("VideoControl");
                    if (this.videoControl != null) {
                        // Mode 1 is VideoControl.USE_DIRECT_VIDEO, which draws the viewfinder
                        // straight onto the main canvas.
                        this.videoControl.initDisplayMode(1, WeiboMIDlet.instance.mainCanvas);
                        this.videoControl.setDisplayFullScreen(true);
                        this.videoControl.setVisible(true);
                    } else {
                        // A player without a VideoControl is turned into an exception so that it
                        // takes the same cleanup path as other failures.
                        throw new MediaException("VideoControl");
                    }
                    this.player.start();
                }
                catch (Exception exception) {
                    this.capturing = false;
                    if (this.player != null) {
                        this.player.close();
                        this.player = null;
                    }
                    exception.printStackTrace();
                }
            } else {
                this.app.showAlert("\u53ea\u80fd\u6dfb\u52a0\u4e00\u5f20\u56fe\u7247\uff01");
            }
        } else {
            // A post is rejected only when both the text and the image are empty; either one alone
            // is enough to send.
            if ("".equals(this.contentInput.getText()) && this.imageData == null) {
                this.app.showAlert("\u4e0d\u80fd\u53d1\u9001\u7a7a\u6d88\u606f");
                this.markDirty();
                return;
            }
            this.app.dispatchMessage(this.contentInput.getText(), this.imageData);
            System.gc();
        }
        this.markDirty();
    }

    public final void refresh() {
        this.releaseResources();
        this.buildUi();
    }

    protected final void onOk() {
        // The menu is rebuilt on each opening because its visible entries depend on imageData:
        // with no image it shows 0, 1 and 2, and with an image it shows 0 and 3.
        this.menu.clearItems();
        for (int i = 0; i < this.menuItems.length; ++i) {
            if (this.imageData != null && (i == 1 || i == 2) || this.imageData == null && i == 3) continue;
            MenuButton menuButton = new MenuButton(this.menuItems[i], i, this, this.menu);
            this.menu.addItem(menuButton);
        }
        this.menu.activate();
    }

    public final void handleKey(int keyCode) {
        byte keyAction = GraphicsUtil.mapKeyCode(keyCode);
        // During capture, only action 7 (snapshot) and action 6 (cancel) do anything; every other
        // key is swallowed by the return.
        if (this.capturing) {
            if (keyAction != 1) {
                if (keyAction != 2) {
                    if (keyAction != 6) {
                        if (keyAction == 7) {
                            try {
                                this.imageData = this.videoControl.getSnapshot(null);
                                this.imagePreview = new ImageView2(GraphicsUtil.createThumbnail(Image.createImage(this.imageData, 0, this.imageData.length)));
                                this.imagePreview.setWidth(this.listView.getWidth());
                                this.imagePreview.setHeight(this.imagePreview.getHeight() + 10);
                                this.imagePreview.setAlignment(9);
                                this.imagePreview.visible = true;
                                this.listView.addItem(this.imagePreview);
                                this.sizeLabel = new TextBlock(new StringBuffer().append("\u56fe\u7247\u5927\u5c0f\uff1a").append(this.imageData.length / 1024).append("K").toString());
                                this.sizeLabel.setCentered(1);
                                this.sizeLabel.visible = true;
                                this.listView.addItem(this.sizeLabel);
                                AppFlags.redraw = true;
                            }
                            catch (Exception exception) {
                                WeiboMIDlet.instance.clientManager.showAlert("\u60a8\u7684\u624b\u673a\u6682\u4e0d\u652f\u6301\n\u5373\u62cd\u5373\u4f20\u529f\u80fd\uff0c\n\u8bf7\u4f7f\u7528\u672c\u5730\u4e0a\u4f20\u529f\u80fd\n\u4e0a\u4f20\u7167\u7247");
                                exception.printStackTrace();
                            }
                            finally {
                                this.capturing = false;
                                this.videoControl.setVisible(false);
                                this.videoControl = null;
                                this.player.close();
                                this.player = null;
                            }
                        }
                    } else {
                        this.videoControl.setVisible(false);
                        this.videoControl = null;
                        this.player.close();
                        this.player = null;
                        this.capturing = false;
                    }
                }
            }
            return;
        }
        if (this.menu.open) {
            this.handleMenuKey(keyCode);
            return;
        }
        // Outside capture: 1 and 2 move through the list, 3 and 5 go to the base handler, 4
        // activates the list, 6 goes back and 7 edits the text.
        if (keyAction != 1) {
            if (keyAction != 2) {
                if (keyAction != 3 && keyAction != 5) {
                    if (keyAction != 4) {
                        if (keyAction != 6) {
                            if (keyAction == 7) {
                                this.contentInput.activate();
                            }
                        } else if ("".equals(this.contentInput.getText()) && this.imageData == null) {
                            this.app.restoreStage(false);
                        } else {
                            this.app.showConfirm("back", "\u5fae\u535a\u5c1a\u672a\u53d1\u9001\uff0c\u662f\u5426\u653e\u5f03\u5f53\u524d\u5185\u5bb9\uff1f", this);
                        }
                    } else {
                        this.listView.activate();
                    }
                } else {
                    super.handleKey(keyCode);
                }
            } else {
                this.listView.onKeyAction((byte)0);
            }
        } else {
            this.listView.onKeyAction((byte)1);
        }
    }

    public final void loadImage(String path) {
        this.imageData = MessageManager.loadBytes(path);
        // Files under 50000 bytes get a real thumbnail, and larger ones get the bundled
        // placeholder and an alert. For example, 40,000 bytes shows a thumbnail labelled 39K, and
        // 60,000 bytes shows the placeholder labelled 58K.
        if (this.imageData.length < 50000) {
            this.imagePreview = new ImageView2(GraphicsUtil.createThumbnail(Image.createImage(this.imageData, 0, this.imageData.length)));
            this.imagePreview.setWidth(this.listView.getWidth());
            this.imagePreview.setHeight(this.imagePreview.getHeight() + 10);
            this.imagePreview.setAlignment(9);
            this.listView.addItem(this.imagePreview);
            this.sizeLabel = new TextBlock(new StringBuffer().append("\u56fe\u7247\u5927\u5c0f\uff1a").append(this.imageData.length / 1024).append("K").toString());
            this.sizeLabel.setCentered(1);
            this.sizeLabel.visible = true;
            this.listView.addItem(this.sizeLabel);
        } else {
            try {
                this.imagePreview = new ImageView2("/pic.png");
                this.imagePreview.setWidth(this.listView.getWidth());
                this.imagePreview.setHeight(this.imagePreview.getHeight() + 10);
                this.imagePreview.setAlignment(9);
                this.listView.addItem(this.imagePreview);
                this.sizeLabel = new TextBlock(new StringBuffer().append("\u56fe\u7247\u5927\u5c0f\uff1a").append(this.imageData.length / 1024).append("K").toString());
                this.sizeLabel.setCentered(1);
                this.sizeLabel.visible = true;
                this.listView.addItem(this.sizeLabel);
                this.app.showAlert("\u56fe\u7247\u592a\u5927\u65e0\u6cd5\u751f\u6210\u9884\u89c8\u56fe\uff01");
            }
            catch (RuntimeException runtimeException) {
                runtimeException.printStackTrace();
            }
        }
        // Control returns to this screen from the file browser in both branches.
        this.app.currentStage = this;
    }

    public final void setListener() {
        this.app.currentStage = this;
    }

    @Override
    public final void onConfirm(int key, String tag) {
        // The dialog key is mapped first. Actions 5 and 7 discard the image and leave the screen,
        // 6 only closes the dialog, and any other key returns with the dialog still open.
        int keyAction = GraphicsUtil.mapKeyCode(key);
        if (keyAction == 5 || keyAction == 7) {
            this.imageData = null;
            this.app.restoreStage(false);
        } else if (keyAction != 6) {
            return;
        }
        this.app.dismissDialog();
    }

}
