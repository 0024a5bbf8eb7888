/*
 * Persists two kinds of data in the device record store, each as one record in its own named
 * store: a fixed array of ints and the UiConfig settings. Each save serialises with
 * DataOutputStream, then adds a record if the store is empty or else overwrites the first record
 * enumerated. Each load reads that record back in the same field order. Failures are swallowed: a
 * failed save writes nothing, loadInts returns null, and loadSettings may have set only the fields
 * read before the failure.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RmsStore {
	/**
	 * Each int takes four bytes, so 7 ints make 28. loadInts reads exactly 7, so a shorter array
	 * saved here makes the later load return null.
	 */
	public static void saveInts(int[] ints) {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    DataOutputStream dos = new DataOutputStream(baos);
	    try {
	        for (int i = 0; i < ints.length; i++) {
	            dos.writeInt(ints[i]);
	        }
	    } catch (IOException e) {
	    }
	    byte[] bytes = baos.toByteArray();
	    RecordStore rs = null;
	    try {
	        rs = RecordStore.openRecordStore("sinaweibokey", true);
	        // Only one record is kept. The unfiltered enumeration's first id is the record that
	        // gets overwritten.
	        if (rs.getNumRecords() == 0) {
	            rs.addRecord(bytes, 0, bytes.length);
	        } else {
	            int record = rs.enumerateRecords(null, null, false).nextRecordId();
	            rs.setRecord(record, bytes, 0, bytes.length);
	        }
	        rs.closeRecordStore();
	    } catch (RecordStoreException e) {
	        // The store is closed if it was opened; the data is not written.
	        close(rs);
	    }
	}

	/**
	 * Returns null when the store is empty or on any exception, including a record shorter than 28
	 * bytes.
	 */
	public static int[] loadInts() {
	    RecordStore rs = null;
	    try {
	        rs = RecordStore.openRecordStore("sinaweibokey", true);
	        if (rs.getNumRecords() == 0) {
	            rs.closeRecordStore();
	            return null;
	        }
	        RecordEnumeration re = rs.enumerateRecords(null, null, false);
	        int record = re.nextRecordId();
	        byte[] bytes = rs.getRecord(record);
	        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
	        DataInputStream dis = new DataInputStream(bais);
	        // The length is fixed at 7 whatever the record size, and extra bytes are ignored.
	        int[] ret = new int[7];
	        for (int i = 0; i < ret.length; ++i) {
	            ret[i] = dis.readInt();
	        }
	        dis.close();
	        rs.closeRecordStore();
	        return ret;
	    } catch (Exception e) {
	        close(rs);
	    }
	    return null;
	}

	/** Closes a store that a failed read or write left open */
	static void close(RecordStore rs) {
	    try {
	        if (rs != null) {
	            rs.closeRecordStore();
	        }
	    } catch (RecordStoreException e) {
	    }
	}

	/**
	 * Field order must match loadSettings exactly: two booleans, two ints, two booleans, which is
	 * 1+1+4+4+1+1 = 12 bytes.
	 */
	public static void saveSettings() {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    DataOutputStream dos = new DataOutputStream(baos);
	    try {
	        dos.writeBoolean(UiConfig.showAvatars);
	        dos.writeBoolean(UiConfig.messageAlerts);
	        dos.writeInt(UiConfig.refreshFrequency);
	        dos.writeInt(UiConfig.pageSizeMode);
	        dos.writeBoolean(UiConfig.animations);
	        dos.writeBoolean(UiConfig.autoLoadImages);
	    } catch (IOException e) {
	    }
	    byte[] bytes = baos.toByteArray();
	    RecordStore rs = null;
	    try {
	        rs = RecordStore.openRecordStore("weibosetting", true);
	        if (rs.getNumRecords() == 0) {
	            rs.addRecord(bytes, 0, bytes.length);
	        } else {
	            int record = rs.enumerateRecords(null, null, false).nextRecordId();
	            rs.setRecord(record, bytes, 0, bytes.length);
	        }
	        rs.closeRecordStore();
	    } catch (RecordStoreException e) {
	        close(rs);
	    }
	}

	/**
	 * An empty store leaves the UiConfig defaults untouched. A short record throws part way
	 * through, after the earlier fields have been assigned.
	 */
	public static void loadSettings() {
	    RecordStore rs = null;
	    try {
	        rs = RecordStore.openRecordStore("weibosetting", true);
	        if (rs.getNumRecords() == 0) {
	            rs.closeRecordStore();
	            return;
	        }
	        RecordEnumeration re = rs.enumerateRecords(null, null, false);
	        int record = re.nextRecordId();
	        byte[] bytes = rs.getRecord(record);
	        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
	        DataInputStream dis = new DataInputStream(bais);
	        UiConfig.showAvatars = dis.readBoolean();
	        UiConfig.messageAlerts = dis.readBoolean();
	        UiConfig.refreshFrequency = dis.readInt();
	        UiConfig.pageSizeMode = dis.readInt();
	        UiConfig.animations = dis.readBoolean();
	        UiConfig.autoLoadImages = dis.readBoolean();
	        dis.close();
	        rs.closeRecordStore();
	    } catch (Exception e) {
	        close(rs);
	    }
	}
}
