package com.vellario.android.famy.international;

import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Parcelable;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Reads the NDEF text of a taxi tag as "key=value" entries (one per record or per line; ':' is
 * taken as well), e.g. CarNumber, CompanyNumber and Company.
 */
class NfcReader {
	Context context;

	NfcReader(Context context) {
		this.context = context;
	}

	HashMap<String, String> getNdefHashMap(Intent intent) throws Exception {
		NdefMessage[] messages = null;

		// EXTRA_NDEF_MESSAGES comes first. The cached message of the Ndef tech is the fallback,
		// and reading it needs no tag I/O.
		Parcelable[] raw = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (raw != null) {
			messages = new NdefMessage[raw.length];
			for (int i = 0; i < raw.length; i++) {
				messages[i] = (NdefMessage) raw[i];
			}
		} else {
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			Ndef ndef = tag == null ? null : Ndef.get(tag);
			if (ndef != null && ndef.getCachedNdefMessage() != null) {
				messages = new NdefMessage[] { ndef.getCachedNdefMessage() };
			}
		}
		// With neither source the call throws, as it does when no entry parses.
		if (messages == null) {
			throw new Exception("no NDEF message on the tag");
		}

		HashMap<String, String> map = new HashMap<String, String>();
		for (NdefMessage message : messages) {
			for (NdefRecord record : message.getRecords()) {
				String text = getRecordText(record);
				// Runs of CR, LF, '&' and ';' all separate entries, so "a=1&b=2;c=3" gives three.
				for (String line : text.split("[\\r\\n&;]+")) {
					int split = line.indexOf('=');
					// '=' takes precedence over ':', so "Time=12:30" gives key Time and value
					// 12:30.
					if (split < 0) split = line.indexOf(':');
					// A split at 0 means an empty key, so "=x" is dropped, as are lines with no
					// separator.
					if (split > 0) {
						// A key seen again, in any record or message, overwrites the earlier
						// value.
						map.put(line.substring(0, split).trim(), line.substring(split + 1).trim());
					}
				}
			}
		}
		if (map.isEmpty()) {
			throw new Exception("no data on the tag");
		}
		return map;
	}

	// A well-known text record starts with a status byte (bit 7: UTF-16, bits 0-5: length of the
	// language code); other records are read as UTF-8.
	private String getRecordText(NdefRecord record) {
		byte[] payload = record.getPayload();
		if (payload == null || payload.length == 0) return "";
		if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
			int status = payload[0] & 0xff;
			int languageLength = status & 0x3f;
			Charset charset = Charset.forName((status & 0x80) == 0 ? "UTF-8" : "UTF-16");
			int start = 1 + languageLength;
			// A language length that runs past the payload gives empty text rather than an
			// exception.
			if (start > payload.length) return "";
			return new String(payload, start, payload.length - start, charset);
		}
		return new String(payload, Charset.forName("UTF-8"));
	}
}
