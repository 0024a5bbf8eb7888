/*
 * Fetches a page of trending words and turns the RSS reply into HotWord objects held in items. The
 * constructor builds the request URL from the host's current account and queues it with this
 * object as the response callback. onData hands a status-0 body to the host's parser with this
 * object as the filter, and the parsed root node arrives in accept. Once accept has built the
 * list, it tells the host the stage is ready and clears the connecting state.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import com.sina.weibo.MainController;

public final class ImageView implements ResponseCallback, ItemFilter {
   /**
    * Holds the HotWord entries from the last accepted reply and is emptied at the start of each
    * accept.
    */
   public Vector items;
   private MainController host;
   private int pageSize;
   private boolean loading;

   public ImageView(MainController host) {
      this.items = new Vector();
      this.pageSize = 20;
      this.host = host;
      this.loading = false;
      StringBuffer url = new StringBuffer();
      url.append(UiConfig.apiBaseUrl);
      url.append("gethotword.php?");
      url.append("sid=");
      url.append(this.host.currentAccount.sessionId);
      url.append("&gsid=");
      url.append(this.host.currentAccount.token);
      url.append("&page=");
      url.append(0);
      url.append("&pagesize=");
      url.append(this.pageSize);
      // Asks for page 0 with a page size of 20, so the query ends in &page=0&pagesize=20.
      this.host.network.request(0, 0, url.toString(), null, this, HttpRequestQueue.defaultRetries);
      this.loading = false;
      this.host.setConnecting(true);
   }

   /**
    * Returns false and leaves items untouched unless the root is named rss. If an exception is
    * thrown partway through, it returns false and items keeps only the words parsed so far.
    */
   public final boolean accept(XmlNode root) {
      try {
         if(!root.getName().equals("rss")) {
            return false;
         } else {
            this.items.removeAllElements();
            Vector children;
            if((children = root.getChildren()) != null) {
               for(int i = 0; i < children.size(); ++i) {
                  XmlNode child;
                  if((child = (XmlNode)children.elementAt(i)).getName().equals("item")) {
                     HotWord hotWord = new HotWord();
                     Vector fields;
                     if((fields = child.getChildren()) != null) {
                        for(int j = 0; j < fields.size(); ++j) {
                           XmlNode field;
                           if((field = (XmlNode)fields.elementAt(j)).getName().equals("word")) {
                              hotWord.word = field.getText();
                           } else if(field.getName().equals("hot")) {
                              // Stores the hot value with its label already prefixed, so it can be
                              // shown as is.
                              hotWord.hot = "热度：" + field.getText();
                           } else if(field.getName().equals("num")) {
                              String topicCount = "话题数：" + field.getText();
                           }

                           field.reset();
                        }
                     }

                     this.items.addElement(hotWord);
                  }
               }
            }

            root.reset();
            this.loading = false;
            // Runs only after the whole list is built, so the host sees a complete items vector.
            this.host.onStageReady(101, 0);
            this.host.setConnecting(false);
            System.gc();
            return true;
         }
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   public final void cancel() {
      this.host.setConnecting(false);
   }

   public final boolean onData(int status, byte[] data) {
      try {
         // A nonzero status is reported as handled without parsing; only status 0 reaches the
         // parser.
         return status != 0?true:this.host.responseParser.parse(data, this);
      } catch (IOException e) {
         return false;
      }
   }
}
