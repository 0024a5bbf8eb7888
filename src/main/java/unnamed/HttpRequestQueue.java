/*
 * Runs one low-priority background thread that sends queued HTTP requests one at a time and hands
 * each successful response body to that request's callback. Callers add work through request or
 * postData, which build the final URL, wrap it in a ListItem and place it in a shared Vector
 * ordered by depth. run takes items from the head of that Vector and calls execute up to the
 * item's attempt count. The first execute probes connectivity with a ConnectWatcher; if the wait
 * is not ended within 20 seconds, all later traffic goes to a gateway that carries the real host
 * in an X-Online-Host header. A saved proxy choice is read from a record store when the queue is
 * created, and cancel raises a flag that execute checks between steps.
 */
package unnamed;

import com.sina.weibo.MainController;
import com.sina.weibo.WeiboMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * HTTP请求队列线程，负责HTTP接口请求。
 * 包含代理检测与HTTP协议请求逻辑。
 */
public final class HttpRequestQueue extends Thread {
	
	// ==================== 字段 ====================
	public static byte defaultRetries = 2;
	
	private boolean running = true;
	/**
	 * Shared between caller threads and the worker, and locked on itself for every change. It is
	 * kept sorted by descending depth, with at most one entry per item id.
	 */
	private Vector pending;
	private static HttpRequestQueue instance;
	private HttpConnection connection = null;
	/**
	 * Set by cancel and consumed by execute at its next checkpoint, which then drops the current
	 * item and reports it done.
	 */
	private boolean cancelled;
	/**
	 * True while execute holds a connection; run will not start another item while it is set.
	 */
	private boolean busy;
	
	/**
	 * Static, so the connectivity probe runs once for the whole application; it is cleared only
	 * after a probe finishes without an exception.
	 */
	private static boolean needsProxyCheck = true;
	/**
	 * Cleared either through stopWaiting or by execute after 20 seconds; the probe loop checks it
	 * once a second.
	 */
	private boolean waiting = true;
	/**
	 * When true, every request goes to proxyUrl and the original host moves to the X-Online-Host
	 * header.
	 */
	public static boolean useProxy = false;
	public static String proxyUrl = "http://10.0.0.172:80";
	
	// ==================== Singleton ====================
	
	private HttpRequestQueue() {
		pending = new Vector();
		setPriority(Thread.MIN_PRIORITY);
		
		// A saved choice only seeds useProxy; needsProxyCheck is still true, so the first request
		// still probes and the timeout can still turn the proxy on.
		if (hasSavedSettings()) {
			loadSettings();
		}
	}
	
	/**
	 * 获取实例
	 * @return
	 */
	public static HttpRequestQueue getInstance() {
		if (instance == null) {
			instance = new HttpRequestQueue();
			instance.start();
		}
		return instance;
	}
	
	/**
	 * 加入队列，按depth高低插入
	 * @param item
	 */
	private void enqueue(ListItem item) {
		// Drops any queued item with the same id first, so a newer request replaces an older one.
		// The index steps back after each removal so the element shifted into that slot is still
		// checked.
		synchronized (pending) {
			// 按itemId去重
			for (int i = 0; i < pending.size(); ++i) {
				ListItem sameItem = (ListItem) pending.elementAt(i);
				
				if (sameItem.getItemId() == item.getItemId()) {
					pending.removeElementAt(i);
					-- i;
				}
			}
			
			// 按depth插入
			for (int i = 0; i < pending.size(); ++i) {
				ListItem existingItem = (ListItem) pending.elementAt(i);
				
				// Inserts before the first item of strictly lower depth, so items of equal depth
				// keep arrival order. With queued depths 5, 3, 3, a new depth-4 item lands at
				// index 1 and a new depth-3 item goes to the end.
				if (item.getDepth() > existingItem.getDepth()) {
					pending.insertElementAt(item, i);
					return;
				}
			}
			
			cancelled = false;
			pending.addElement(item);
		}
	}
	
	// ==================== 公开方法 ====================
	
	/**
	 * 发起请求
	 * @param itemId 请求项ID
	 * @param depth 优先级
	 * @param url 请求URL
	 * @param postData POST数据
	 * @param callback 回调接口
	 * @param holder 持有者
	 * @return 成功标志
	 */
	public final boolean request(int itemId, int depth, String url, String postData,
			ResponseCallback callback, byte holder) {
		return addRequest(itemId, depth, url, postData, callback, null, holder, true);
	}
	
	/**
	 * 添加请求
	 * @param itemId 请求项ID
	 * @param depth 优先级
	 * @param url 请求URL
	 * @param postData POST数据
	 * @param callback 回调接口
	 * @param filter 请求项过滤器
	 * @param holder 持有者
	 * @param flag 标志
	 * @return 成功标志
	 */
	private boolean addRequest(int itemId, int depth,
			String url, String postData, ResponseCallback callback,
			ItemFilter filter, byte holder, boolean flag) {

		// A URL this short throws, and the exception reaches the caller instead of a false return.
		if (url.length() < 6) {
			throw new IllegalArgumentException("url=" + url);
		}

		if (url.startsWith("http://")) {
			String s1 = url.substring("http://".length());
			
			// 去掉URL中重复出现的"http://"
			while (s1.indexOf("http://") > 0) {
				s1 = s1.substring(0, s1.indexOf("http://"))
					+ s1.substring(s1.indexOf("http://") + "http://".length());
			}
			
			s1 = "http://" + s1;
			
			url = s1;
		} 

		// 添加用户标识
		if (url.indexOf(".php") > 0) {
			// For script URLs, a query marker is added if missing and the application's from
			// property is appended. Every script except login, reg, edituserinfo and show also
			// gets the client tag and MainController.md5Hash.
			if (url.indexOf("?") < 0) {
				url += "?";
			}
			
			url += "&from=" + 
				WeiboMIDlet.instance.getAppProperty("WEIBO-FROM").trim();
			
			if (url.indexOf("login.php") < 0
					&& url.indexOf("reg.php") == -1
					&& url.indexOf("edituserinfo.php") < 0
					&& url.indexOf("show.php") < 0) {
				url += "&c=blackberry&s=" + MainController.md5Hash;
			}
		}

		try {
			byte[] shortData = null;
			if (postData != null) {
				final ByteArrayOutputStream baos = new ByteArrayOutputStream();
				final DataOutputStream dos = new DataOutputStream(baos);

				// writeUTF puts a two-byte length before the modified UTF-8 bytes, and the copy
				// below drops it: "a=1" gives five bytes and a three-byte body. Text over 65535
				// encoded bytes makes writeUTF throw, and the catch turns that into a false
				// return.
				dos.writeUTF(postData);

				dos.close();
				baos.close();

				final byte[] array = baos.toByteArray();
				shortData = new byte[array.length - 2];
				System.arraycopy(array, 2, shortData, 0, shortData.length);
			}

			final ListItem item = new ListItem(itemId, depth, url,
					shortData, callback, null, holder);
			
			// With one attempt, run calls execute at most once for this item, so a false result is
			// not retried.
			item.attempts = 1;
			
			enqueue(item);

		} catch (Exception e) {
			return false;
		}

		// notify needs this monitor, which run holds during its 300 ms pause, so this call can
		// block until that pause ends.
		synchronized (this) {
			notify();
		}
		
		return true;
	}
	
	/**
	 * 发起POST请求
	 * @param url
	 * @param requestData
	 * @param callback
	 */
	public final void postData(int itemId, String url, byte[] requestData,
			ResponseCallback callback) {

		// Unlike addRequest, this always appends the client tag, hash and from value and sends the
		// bytes unchanged. The item is queued at depth 0, with no notify.
		if (url.indexOf("?") < 0) {
			url += "?";
		}
		
		url = url + "&c=blackberry&s=" + MainController.md5Hash + "&from=" + 
				WeiboMIDlet.instance.getAppProperty("WEIBO-FROM").trim();

		try {
			final ListItem item = new ListItem(itemId, 0, url,
					requestData, callback, null, defaultRetries);
			
			item.attempts = 1;
			item.setMultipart();
			enqueue(item);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 线程运行方法
	 */
	public final void run() {
		while (running) {
			try {
				// 每轮先等待0.3秒
				synchronized (this) {
					try {
						this.sleep(300);
					} catch (final InterruptedException e) {}
				}

				while (pending.size() > 0) {
					if (busy) {
						continue;
					}
					ListItem item;
					
					int i;
					
					// The head is taken under the Vector lock, so the highest-depth item runs
					// next.
					synchronized (pending) {
						item = (ListItem) pending.elementAt(0);
						pending.removeElementAt(0);
						
						i = 0;
					}
					
					// A true result ends the item. A false result, or an attempt skipped while
					// busy, waits 100 ms and counts toward item.attempts.
					while (i < item.attempts) {
						if (!busy && execute(item)) {
							break;
						}
						
						sleep(100);
						
						++ i;
					}
				}
			} catch (final Throwable t) {
				// A SecurityException stops the worker for good; any other throwable is swallowed
				// and the loop goes on.
				if (t.getClass().getName().equals(
						"java.lang.SecurityException")) {
					running = false;
					break;
				}
			}
		}
	}
	
	/**
	 * Only raises the flag, and always returns false.
	 */
	public final boolean cancel() {
		cancelled = true;
		return false;
    }
	
	/**
	 * 执行请求逻辑
	 * @param item 请求项
	 * @return 是否成功
	 */
	private boolean execute(final ListItem item) {
		// A cancel raised while idle consumes the next item: it is reported done without being
		// sent.
		if (cancelled) {
			cancelled = false;
			return true;
		}
		
		if (needsProxyCheck) {
			try {
				// 启动连接检测线程
				MainController.statusMessage = "打开网络端口";
				
				final ConnectWatcher connect = new ConnectWatcher(this);
				connect.start();
				
				// 最长等待20秒，超时后取消等待并改走代理
				long start = System.currentTimeMillis();
		        
				while (waiting) {
					if ((System.currentTimeMillis() - start) > 20000) {						
						waiting = false;
						useProxy = true;
						
						ConnectWatcher.yield();
						connect.interrupt();
					}
					
					sleep(1000);
				}
				
				MainController.statusMessage = "获取连接";
				
				// In proxy mode, a warm-up request goes through the gateway and its body is read
				// and discarded. Any failure here is ignored.
				if (useProxy) {
					try {
						String host = "t.microblog.example";
						
						connection = (HttpConnection) Connector.open(proxyUrl + "/interface/f/ttt/v2/login.php", Connector.READ_WRITE, true);
						connection.setRequestProperty("X-Online-Host", host);
						
						connection.getResponseCode();
						InputStream inputstream = connection.openInputStream();
						
						byte[] buffer = new byte[128];
						while (( inputstream.read(buffer, 0, buffer.length)) != -1) {}
						try { inputstream.close(); } catch (Exception e) { }
					} catch (Exception ignored) {
					} finally {
						try { connection.close(); } catch (Exception e) { }
					}
				}
				
				needsProxyCheck = false;
				
				sleep(1000);
			} catch (Exception e) {
				// Reports no network and returns true, so the item is dropped rather than retried.
				// needsProxyCheck stays set, so the next request probes again.
				MainController.setLoading(false);
				WeiboMIDlet.instance.clientManager.setConnecting(false);
				busy = false;
				
				WeiboMIDlet.instance.clientManager.showAlert("不能连接网络，请\n检查网络设置或重试");
				// 不能连接网络
				return true;
			}
		}
		
		// Set before any I/O; the finally block clears it on every exit.
		busy = true;
		
		final String url = item.getUrl();
		final byte[] data = item.getData();
		final ResponseCallback parser = item.getCallback();
		
		try {
			// The cancel flag is checked before connecting, after sending and after reading the
			// body; a hit clears the status text and reports the item done.
			if (cancelled) {
				MainController.statusMessage = "";
				cancelled = false;
				return true;
			}
			
			if (useProxy) {
				// 通过代理网关访问，原主机放入X-Online-Host
				String urlpath = "";
				String host = "";
				int startindex = url.indexOf('/', "http://".length());
				
				if (startindex >= 0) {
					host = url.substring("http://".length(), startindex);
					urlpath = url.substring(startindex);
				} else {
					host = url;
				}
				
				connection = (HttpConnection) Connector.open(proxyUrl + urlpath , Connector.READ_WRITE, true);
				
				connection.setRequestProperty("X-Online-Host", host);
			} else {
				int queryIndex = url.indexOf('?');
				System.out.println("http url:" + (queryIndex >= 0 ? url.substring(0, queryIndex) : url));
				//
				// 连接 URL
				//
				connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
			}
			
			// A body makes this a POST with Content-Length set to the byte count. An IOException
			// is rethrown to the outer handlers; other exceptions are only printed.
			if (data != null) {
				// 设置请求头
				OutputStream serverOut = null;

				try {
					connection.setRequestMethod(HttpConnection.POST);
					
					if (item.isMultipart()) {
						connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------------------------7d33a816d302b6");
						MainController.statusMessage = "上传图片";
					} else {
						connection.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded");
					}

					connection.setRequestProperty("Content-Length",
							String.valueOf(data.length));

					serverOut = connection.openOutputStream();
					serverOut.write(data);
				} catch (final Exception e) {
					e.printStackTrace();
					if (e instanceof IOException) {
						throw (IOException) e;
					}
				} finally {
					if (serverOut != null) {
						serverOut.close();
					}
				}
			}
			
			if (cancelled) {
				MainController.statusMessage = "";
				cancelled = false;
				return true;
			}
			
			final int responseCode = connection.getResponseCode();
			
			MainController.statusMessage = "下载数据";
			
			// 分析回复
			switch (responseCode) {
			// 成功
			case HttpConnection.HTTP_OK:
				if (parser != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					InputStream inputstream = connection.openInputStream();
					
					byte[] resultData;
					
					String s = connection.getHeaderField("content-encoding");
					// Only an exact gzip content-encoding is inflated: the whole compressed body
					// is buffered first, then read through GzipInputStream into a fresh buffer.
					if ("gzip".equals(s)) {
						byte[] buffer = new byte[128];
						int i;
						while ((i = inputstream.read(buffer, 0, buffer.length)) != -1) {
							baos.write(buffer, 0, i);
						}
						
						byte[] ret = baos.toByteArray();
						GzipInputStream gzipStream = new GzipInputStream(new ByteArrayInputStream(ret));
						try {
							baos.close();
						} catch (Exception ignored) {
						}
						baos = new ByteArrayOutputStream();
						while ((i = gzipStream.read(buffer, 0, buffer.length)) != -1) {
							baos.write(buffer, 0, i);
						}
						resultData = baos.toByteArray();
						try {
							gzipStream.close();
						} catch (Exception ignored) {
						}
					} else {
						byte[] buffer = new byte[128];
						int i;
						while ((i = inputstream.read(buffer, 0, buffer.length)) != -1) {
							baos.write(buffer, 0, i);
						}
						resultData = baos.toByteArray();
					}
					try {
						baos.close();
					} catch (Exception ignored) {
					}
					try {
						inputstream.close();
					} catch (Exception ignored) {
					}
					
					if (cancelled) {
						MainController.statusMessage = "";
						cancelled = false;
						return true;
					}
					
					// 分析回复
					MainController.statusMessage = "解析数据";
					
					try {
						System.out.println("message: " + new String(resultData, "UTF-8"));
					} catch (Exception e) {
						
					}

					// onData's result becomes execute's result, so false lets run retry while
					// attempts remain.
					final boolean result = parser.onData(
							item.getItemId(), resultData);
					busy = false;
					return result;
				} else {
					busy = false;
				}
				break;
				
			// 重定向
			case HttpConnection.HTTP_MOVED_TEMP:
			case HttpConnection.HTTP_TEMP_REDIRECT:
			case HttpConnection.HTTP_MOVED_PERM:
				final String location = connection.getHeaderField("location");

				if (location != null && location.length() > 0) {
					String real = url;
					if (location.startsWith("htt")) {
						real = location;
					} else if (location.startsWith("/")) {
						real = location;
						String url2 = url;

						// 补齐主机名和端口
						int startIndex = url2.indexOf('/', "http://".length());

						if (startIndex >= 0) {
							url2 = url2.substring(0, startIndex);
						}

						real = url2 + real;
					}
					
					request(item.getItemId(), item.getPosition(),
							real, null, item.getCallback(), (byte) item.getDepth());
					
					busy = false;
					return true;
				} else {
					busy = false;
					return false;
				}
			// Any other status cancels the callback and returns false so run can retry.
			default:
				// 出错
				if (parser != null) {
					parser.cancel();
				}
				busy = false;
				return false;
			}
		} catch (final InterruptedIOException e) {
			// A timeout returns false so run can retry, while other I/O errors return true and end
			// the item; both cancel the callback first.
			if (parser != null) {
				parser.cancel();
			}
			busy = false;
			return false;
		} catch (final IOException e) {
			if (parser != null) {
				parser.cancel();
			}
			busy = false;
			return true;
		} finally {
			// 关闭连接
			if (connection != null) {
				try {
					connection.close();
				} catch (final IOException e) {}
			}
			busy = false;
		}
		
		return true;
	}
	
	/**
	 * 读取代理设置
	 */
	private static boolean loadSettings() {
		try {
			// Creates the store if absent; the first record's leading boolean is the saved proxy
			// choice.
			RecordStore store = RecordStore.openRecordStore("sinabookproxy", true);
			
			// 没有记录时直接返回
			if (store.getNumRecords() == 0) {
				store.closeRecordStore();
				return false;
			}
			final RecordEnumeration enumer = store.enumerateRecords(null, null, false);
			final DataInputStream in = new DataInputStream(
					new ByteArrayInputStream(store.getRecord(enumer.nextRecordId())));
			
			useProxy = in.readBoolean();

			in.close();
			store.closeRecordStore();
			
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	private static boolean hasSavedSettings() {
		try {
			RecordStore store = RecordStore.openRecordStore("sinabookproxy", true);
			
			if (store.getNumRecords() == 0) {
				store.closeRecordStore();
				return false;
			} else {
				store.closeRecordStore();
				return true;
			}
			
		} catch (Exception e) { }
		
		return false;
	}
	
	// 供连接检测线程读取等待状态
	static boolean isWaiting(HttpRequestQueue queue) {
		return queue.waiting;
	}
	
	// 供连接检测线程结束等待
	static boolean stopWaiting(HttpRequestQueue queue, boolean value) {
		// Ignores value and always clears waiting, which ends the probe loop at its next
		// one-second check.
		queue.waiting = false;
		return false;
	}
}
