/*
 * Keeps one byte record per named RMS record store and reads it back, with helpers that pack an
 * int into that record. save overwrites record 1, or adds a record when the store has no record 1;
 * load returns record 1 or null. Opening always creates the store, so calling load on a new name
 * leaves an empty store behind.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class SettingsStore {

	// -------------------------------------------------------------------
	// SAVES

	// saves object to rms
	public static void save(byte[] record, String recordStore) {

		// The first attempt updates record 1. InvalidRecordIDException means that record is
		// missing, and control falls past the finally to the add below. Any other error is printed
		// and returns without adding.
		RecordStore rs = null;

		try {
			// true == create if it doesn't exist
			rs = RecordStore.openRecordStore(recordStore, true);

			// replace the first entry
			rs.setRecord(1, record, 0, record.length);
			return;
		}
		catch (InvalidRecordIDException e) {
		}
		catch (Exception e) {
			System.out.println(e.toString());
			return;
		}
		finally {
			// closed on every way out, so the store opened below is opened once
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}

		try {
			rs = RecordStore.openRecordStore(recordStore, true);
			// In a newly created store, the added record gets id 1, where later saves and loads
			// look for it.
			rs.addRecord(record, 0, record.length);
			rs.closeRecordStore();
		}
		catch (Exception e) {
			System.out.println(e.toString());
			try {
				rs.closeRecordStore();
			} catch (Exception ex) {
			}
		}
	}

	public static void saveInt(int n, String fileName) {

		// Writes n as four big-endian bytes, the layout toInt reads back.
		ByteArrayOutputStream BAOutputStream = new ByteArrayOutputStream();
		DataOutputStream DOutputStream = new DataOutputStream(BAOutputStream);

		try {
			DOutputStream.writeInt(n);
		} catch (Exception e) {
			System.out.println(e.toString());
		}

		save(BAOutputStream.toByteArray(), fileName);
	}

	// -------------------------------------------------------------------
	// LOADS

	// returns the bytes of the first record, or null if there is none
	public static byte[] load(String recordStore) {

		byte[] ret = null;
		RecordStore rs = null;

		try {
			// create it if it isn't there
			rs = RecordStore.openRecordStore(recordStore, true);

			// Only record 1 is read; an empty store returns null.
			if (rs.getNumRecords() > 0)
				ret = rs.getRecord(1);

			rs.closeRecordStore();
		}
		catch (Exception e) {
			try {
				rs.closeRecordStore();
			} catch (Exception ex) {
				System.out.println(e.toString());
			}
		}

		return ret;
	}

	public static boolean exists(String recordStore) {

		String records[];

		// listRecordStores returns null when the MIDlet owns no record stores.
		if ((records = RecordStore.listRecordStores()) == null) return false;
		for (int i = 0; i < records.length; i++) {
			if (records[i].equals(recordStore)) {
				return true;
			}
		}

		return false;

	}

	public static int toInt(byte[] record) {

		// Null or short records read as 0, so a setting that was never saved defaults to zero.
		if (record == null) return 0;
		if (record.length < 4) return 0;

		int ret = 0;
		DataInputStream DIStream = new DataInputStream(new ByteArrayInputStream(record));

		try {
			ret = DIStream.readInt();
		} catch (Exception e) {
			System.out.println(e.toString());
		}

		return ret;
	}
}
