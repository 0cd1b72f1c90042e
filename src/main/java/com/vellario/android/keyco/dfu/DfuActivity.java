package com.vellario.android.keyco.dfu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellario.android.famy.international.R;
import com.vellario.android.famy.international.ServerApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Updates the firmware of the tag at MAC_ADDRESS (already switched to DFU mode) with the package at
 * FIRMWARE_URL, over the DFU service of the tag's boot loader. The update runs on its own; this
 * screen and a progress notification show it, and the notification opens NotificationActivity,
 * which brings this screen back with the same extras. After a good update the server is told the
 * new version.
 */
@SuppressLint({"NewApi", "MissingPermission"})
public class DfuActivity extends Activity {

	private static final String TAG = "DfuActivity";

	// the update in progress (or the last one) and the screen showing it
	static DfuUpdate update = null;
	static DfuActivity shownActivity = null;

	TextView statusText;
	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_dfu);

		Bundle extras = getIntent().getExtras();
		if (extras == null) extras = new Bundle();
		String address = extras.getString("MAC_ADDRESS");

		TextView titleText = (TextView) findViewById(R.id.dfu_title);
		titleText.setText(getString(R.string.dfu_version, extras.getString("FIRMWARE_VERSION")));
		statusText = (TextView) findViewById(R.id.dfu_status);
		progressBar = (ProgressBar) findViewById(R.id.dfu_progress);

		TextView closeButton = (TextView) findViewById(R.id.btn_dfu_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The running or completed update for this tag is shown again; otherwise a new one starts.
		if (update == null || address == null || !address.equals(update.address) || (update.finished
				&& (update.status != R.string.dfu_done || !String.valueOf(extras.getString("FIRMWARE_VERSION")).equals(String.valueOf(update.firmwareVersion))))) {
			update = new DfuUpdate(getApplicationContext(), extras);
			update.start();
		}
		shownActivity = this;
		showState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (shownActivity == this) shownActivity = null;
	}

	void showState() {
		if (update == null) return;
		statusText.setText(getString(update.status, update.percent));
		progressBar.setProgress(update.percent);
	}

	/**
	 * One firmware update: download, unpack (the .bin image and the optional .dat init packet of
	 * the zip, or the whole file when it is no zip), then the DFU steps on the tag.
	 */
	static class DfuUpdate {
		static final UUID DFU_SERVICE = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
		static final UUID DFU_CONTROL_POINT = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
		static final UUID DFU_PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
		static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

		// control point opcodes
		static final int OP_START = 0x01;
		static final int OP_INIT = 0x02;
		static final int OP_RECEIVE = 0x03;
		static final int OP_VALIDATE = 0x04;
		static final int OP_ACTIVATE = 0x05;
		static final int OP_RECEIPT_REQUEST = 0x08;
		static final int OP_RESPONSE = 0x10;
		static final int OP_RECEIPT = 0x11;
		static final int IMAGE_APPLICATION = 0x04;
		static final int PACKETS_PER_RECEIPT = 10;
		static final int PACKET_SIZE = 20;

		// steps
		static final int STEP_START = 1, STEP_IMAGE_SIZE = 2, STEP_INIT_START = 3, STEP_INIT_DATA = 4, STEP_INIT_END = 5,
				STEP_RECEIPT_REQUEST = 6, STEP_RECEIVE = 7, STEP_SENDING = 8, STEP_VALIDATE = 9, STEP_ACTIVATE = 10;

		final Context context;
		final Bundle extras;
		final String address;
		final int bleSn;
		final String bleType;
		final String firmwareUrl;
		final String firmwareVersion;
		final Handler handler = new Handler(Looper.getMainLooper());

		int status = R.string.dfu_downloading;
		int percent = 0;
		boolean finished = false;

		byte[] firmware;
		byte[] initPacket;
		int step = 0;
		int offset = 0;
		int packetsSinceReceipt = 0;
		boolean waitingForReceipt = false;
		BluetoothGatt gatt;
		BluetoothGattCharacteristic controlPoint;
		BluetoothGattCharacteristic packet;

		DfuUpdate(Context context, Bundle extras) {
			this.context = context;
			this.extras = extras;
			this.address = extras.getString("MAC_ADDRESS");
			this.bleSn = extras.getInt("BLE_SN", 0);
			this.bleType = extras.getString("BLE_TYPE");
			this.firmwareUrl = extras.getString("FIRMWARE_URL");
			this.firmwareVersion = extras.getString("FIRMWARE_VERSION");
		}

		void start() {
			setState(R.string.dfu_downloading, 0);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						readPackage(download(firmwareUrl));
					} catch (Exception e) {
						DebugLog.e(TAG, "download failed", e);
						fail();
						return;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							connect();
						}
					});
				}
			}).start();
		}

		static byte[] download(String url) throws IOException {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			try {
				if (connection.getResponseCode() != 200) throw new IOException("HTTP " + connection.getResponseCode());
				return readAll(connection.getInputStream());
			} finally {
				connection.disconnect();
			}
		}

		static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			return out.toByteArray();
		}

		void readPackage(byte[] data) throws IOException {
			ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(data));
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				String name = entry.getName().toLowerCase();
				if (name.endsWith(".bin")) {
					firmware = readAll(zip);
				} else if (name.endsWith(".hex")) {
					firmware = hexToBin(readAll(zip));
				} else if (name.endsWith(".dat")) {
					initPacket = readAll(zip);
				}
			}
			zip.close();
			if (firmware == null) firmware = data;
			if (firmware.length == 0) throw new IOException("empty firmware");
		}

		private static byte[] hexToBin(byte[] hex) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			long base = 0;
			long start = -1;
			for (String line : new String(hex, "US-ASCII").split("\r?\n")) {
				line = line.trim();
				if (line.isEmpty()) continue;
				if (line.charAt(0) != ':' || line.length() < 11) throw new IOException("bad hex record");
				int length = Integer.parseInt(line.substring(1, 3), 16);
				int address = Integer.parseInt(line.substring(3, 7), 16);
				int type = Integer.parseInt(line.substring(7, 9), 16);
				if (line.length() < 11 + 2 * length) throw new IOException("bad hex record");
				if (type == 0x00) {
					long at = base + address;
					if (start < 0) start = at;
					if (at < start + out.size()) throw new IOException("unordered hex records");
					while (start + out.size() < at) out.write(0xff);
					for (int i = 0; i < length; i++) out.write(Integer.parseInt(line.substring(9 + 2 * i, 11 + 2 * i), 16));
				} else if (type == 0x01) {
					break;
				} else if (type == 0x02 && length >= 2) {
					base = (long) Integer.parseInt(line.substring(9, 13), 16) << 4;
				} else if (type == 0x04 && length >= 2) {
					base = (long) Integer.parseInt(line.substring(9, 13), 16) << 16;
				}
			}
			return out.toByteArray();
		}

		void connect() {
			setState(R.string.dfu_connecting, 0);
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null || !adapter.isEnabled() || address == null) {
				fail();
				return;
			}
			BluetoothDevice device = adapter.getRemoteDevice(address);
			gatt = device.connectGatt(context, false, callback);
			if (gatt == null) fail();
		}

		private final BluetoothGattCallback callback = new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					g.discoverServices();
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					g.close();
					// The tag resets after the activate command, which ends the link.
					if (step == STEP_ACTIVATE) {
						succeed();
					} else if (!finished) {
						fail();
					}
				}
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				BluetoothGattService service = g.getService(DFU_SERVICE);
				if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
					fail();
					return;
				}
				controlPoint = service.getCharacteristic(DFU_CONTROL_POINT);
				packet = service.getCharacteristic(DFU_PACKET);
				if (controlPoint == null || packet == null) {
					fail();
					return;
				}
				packet.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				g.setCharacteristicNotification(controlPoint, true);
				BluetoothGattDescriptor descriptor = controlPoint.getDescriptor(CLIENT_CONFIG);
				if (descriptor == null) {
					fail();
					return;
				}
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				g.writeDescriptor(descriptor);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
				if (status != BluetoothGatt.GATT_SUCCESS) {
					fail();
					return;
				}
				setState(R.string.dfu_updating, 0);
				step = STEP_START;
				writeControl(new byte[] { OP_START, IMAGE_APPLICATION });
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
				if (status != BluetoothGatt.GATT_SUCCESS) {
					fail();
					return;
				}
				if (characteristic == controlPoint) {
					if (step == STEP_START) {
						// sizes of soft device, boot loader and application, little endian
						step = STEP_IMAGE_SIZE;
						byte[] sizes = new byte[12];
						putInt(sizes, 8, firmware.length);
						writePacket(sizes);
					} else if (step == STEP_INIT_START) {
						step = STEP_INIT_DATA;
						offset = 0;
						writeNextChunk(initPacket);
					} else if (step == STEP_RECEIPT_REQUEST) {
						step = STEP_RECEIVE;
						writeControl(new byte[] { OP_RECEIVE });
					} else if (step == STEP_RECEIVE) {
						step = STEP_SENDING;
						offset = 0;
						packetsSinceReceipt = 0;
						waitingForReceipt = false;
						writeNextChunk(firmware);
					} else if (step == STEP_ACTIVATE) {
						succeed();
					}
				} else if (characteristic == packet) {
					if (step == STEP_INIT_DATA) {
						if (offset < initPacket.length) {
							writeNextChunk(initPacket);
						} else {
							step = STEP_INIT_END;
							writeControl(new byte[] { OP_INIT, 0x01 });
						}
					} else if (step == STEP_SENDING) {
						packetsSinceReceipt++;
						setState(R.string.dfu_updating, (int) (100L * offset / firmware.length));
						// After every PACKETS_PER_RECEIPT packets the tag's receipt is awaited.
						if (offset < firmware.length) {
							if (packetsSinceReceipt >= PACKETS_PER_RECEIPT) {
								waitingForReceipt = true;
							} else {
								writeNextChunk(firmware);
							}
						}
					}
				}
			}

			@Override
			public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
				byte[] value = characteristic.getValue();
				if (value == null || value.length == 0) return;

				if ((value[0] & 0xff) == OP_RECEIPT) {
					packetsSinceReceipt = 0;
					if (step == STEP_SENDING && waitingForReceipt) {
						waitingForReceipt = false;
						writeNextChunk(firmware);
					}
					return;
				}
				if ((value[0] & 0xff) != OP_RESPONSE || value.length < 3) return;

				int request = value[1] & 0xff;
				if ((value[2] & 0xff) != 0x01) {
					DebugLog.e(TAG, "request " + request + " failed with " + (value[2] & 0xff));
					fail();
					return;
				}
				if (request == OP_START) {
					if (initPacket != null) {
						step = STEP_INIT_START;
						writeControl(new byte[] { OP_INIT, 0x00 });
					} else {
						requestReceipts();
					}
				} else if (request == OP_INIT) {
					requestReceipts();
				} else if (request == OP_RECEIVE) {
					step = STEP_VALIDATE;
					writeControl(new byte[] { OP_VALIDATE });
				} else if (request == OP_VALIDATE) {
					step = STEP_ACTIVATE;
					writeControl(new byte[] { OP_ACTIVATE });
				}
			}
		};

		void requestReceipts() {
			step = STEP_RECEIPT_REQUEST;
			writeControl(new byte[] { OP_RECEIPT_REQUEST, PACKETS_PER_RECEIPT, 0x00 });
		}

		static void putInt(byte[] buffer, int at, int value) {
			buffer[at] = (byte) value;
			buffer[at + 1] = (byte) (value >> 8);
			buffer[at + 2] = (byte) (value >> 16);
			buffer[at + 3] = (byte) (value >> 24);
		}

		void writeControl(byte[] value) {
			controlPoint.setValue(value);
			if (!gatt.writeCharacteristic(controlPoint)) fail();
		}

		void writePacket(byte[] value) {
			packet.setValue(value);
			if (!gatt.writeCharacteristic(packet)) fail();
		}

		void writeNextChunk(byte[] data) {
			int end = Math.min(offset + PACKET_SIZE, data.length);
			byte[] chunk = Arrays.copyOfRange(data, offset, end);
			offset = end;
			writePacket(chunk);
		}

		void succeed() {
			if (finished) return;
			finished = true;
			step = 0;
			setState(R.string.dfu_done, 100);
			if (gatt != null) gatt.disconnect();
			new Thread(new Runnable() {
				@Override
				public void run() {
					ServerApi.setFirmwareVersionInfo(context, bleSn, bleType, firmwareVersion);
				}
			}).start();
		}

		void fail() {
			if (finished) return;
			finished = true;
			setState(R.string.dfu_failed, percent);
			if (gatt != null) gatt.disconnect();
		}

		void setState(final int newStatus, final int newPercent) {
			status = newStatus;
			percent = newPercent;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (shownActivity != null && update == DfuUpdate.this) shownActivity.showState();
					showNotification();
				}
			});
		}

		// The notification carries this update's extras, so NotificationActivity can show it again.
		void showNotification() {
			Intent intent = new Intent(context, NotificationActivity.class);
			intent.putExtras(extras);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			Notification.Builder builder = new Notification.Builder(context)
					.setContentTitle(context.getString(R.string.dfu_title))
					.setContentText(context.getString(status, percent))
					.setSmallIcon(R.drawable.famy_icon)
					.setContentIntent(contentIntent)
					.setOngoing(!finished)
					.setAutoCancel(finished);
			if (!finished) builder.setProgress(100, percent, false);

			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(TAG.hashCode(), builder.build());
		}
	}
}
