/*
 * Drop-down chooser for an OptionItem. It sizes and places a ScrollContainer and an inner
 * ItemContainer beside the item, adds one ListItem2 row per option, and preselects the item's
 * current choice. Confirming by key or through a row's index callback writes the chosen index back
 * into the OptionItem and reports through the ResultCallback. Action 6 reports onCancel instead.
 */
package unnamed;

import com.sina.weibo.AppFlags;

public final class ChoiceScreen
    extends BaseScreen
    implements IndexListener
{
    private OptionItem source;
    private ResultCallback listener;

    /**
     * Uses the no-argument base constructor, so it builds its own container and leaves app unset.
     */
    public ChoiceScreen(OptionItem optionItem, ResultCallback callback)
    {
        container = new ScrollContainer(UiConfig.screenWidth, UiConfig.screenHeight);
        container.setBackgroundColor(0xffffff);
        listener = callback;
        source = optionItem;
        optionItem.load();
        int listHeight = 0;
        // Each option row is budgeted 30 pixels, e.g. 4 options need 120.
        listHeight = 30 * optionItem.options.length;
        // Placement takes one of three cases: the full list fits below the item, a 90-pixel window
        // fits below it, or the list opens above. E.g. screen 320, item y 200 and height 30 leave
        // 90 below, so 4 options (120) fail the first test, 90 > 90 fails the second, and the list
        // opens upwards.
        if(UiConfig.screenHeight - optionItem.y - optionItem.height > listHeight)
        {
            container.setY(optionItem.y + optionItem.height);
            // The popup takes the right half of the item less 5 pixels, starting at the item's
            // horizontal midpoint.
            container.setWidth(optionItem.width / 2 - 5);
            container.setX(optionItem.x + optionItem.width / 2);
            container.setHeight(listHeight);
            listView = new ItemContainer(optionItem.width / 2 - 5, listHeight);
            listView.setY(optionItem.y + optionItem.height);
            listView.setX(optionItem.x + optionItem.width / 2);
        } else
        if(UiConfig.screenHeight - optionItem.y - optionItem.height > 90)
        {
            container.setY(optionItem.y + optionItem.height);
            container.setWidth(optionItem.width / 2 - 5);
            container.setX(optionItem.x + optionItem.width / 2);
            container.setHeight(90);
            listView = new ItemContainer(optionItem.width / 2 - 5, 90);
            listView.setY(optionItem.y + optionItem.height);
            listView.setX(optionItem.x + optionItem.width / 2);
        } else
        {
            // not enough room below the item: open the list upwards
            if(listHeight > optionItem.y)
            {
                // When the full list is taller than the space above, the container is clipped to
                // the area between the title bar and the item, while the inner list stays 90 high.
                container.setHeight(optionItem.y - UiConfig.titleHeight);
                listView = new ItemContainer(optionItem.width / 2 - 5, 90);
            } else
            {
                container.setHeight(listHeight);
                listView = new ItemContainer(optionItem.width / 2 - 5, listHeight);
            }
            // Y comes from the height just chosen, so the popup's bottom edge meets the item's
            // top.
            container.setY(optionItem.y - container.height);
            container.setWidth(optionItem.width / 2 - 5);
            container.setX(optionItem.x + optionItem.width / 2);
            listView.setY(optionItem.y - container.height);
            listView.setX(optionItem.x + optionItem.width / 2);
        }
        container.addItem(listView);
        for(int i = 0; i < optionItem.options.length; i++)
        {
            ListItem2 radio = new ListItem2(optionItem.options[i], i, this, listView);
            listView.addItem(radio);
        }

        listView.setCurrentIndex(optionItem.selectedIndex);
        menu.setLeftLabel("\u9009\u62E9");
        menu.setRightLabel("\u53D6\u6D88");
    }

    public final void handleKey(int keyCode)
    {
        byte action = GraphicsUtil.mapKeyCode(keyCode);
        switch(action)
        {
        // Only actions 1, 2, 5, 6 and 7 are handled; any other key just triggers a repaint.
        case 6:
            listener.onCancel();
            break;

        case 7:
        case 5:
            // A key confirms whichever row has focus without first calling reset on the source,
            // unlike onIndexSelected.
            source.selectedIndex = listView.getCurrentIndex();
            listener.onError();
            break;

        case 1:
        case 2:
            super.handleKey(keyCode);
            break;
        }
        AppFlags.redraw = true;
    }

    public final void onIndexSelected(int index)
    {
        // The source is reset before the picked row's index is stored into it.
        source.reset();
        source.selectedIndex = index;
        listener.onError();
    }
}
