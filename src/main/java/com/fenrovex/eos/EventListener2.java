/*
 * Turns callbacks from the ImageLinkService peer into state on one shared ImageLinkCamera session.
 * Extended-action requests fill the session's capabilities table, and NFC data is also set and
 * announced as a property. Object-information callbacks write a thumbnail to the cache and build
 * the session's cameraList of placeholder items. Object-data callbacks stream chunks into
 * session.fileOutput, which is opened when a chunk arrives at offset zero, then patch the matching
 * cameraList entry and bump the taskPool counters. Use-case callbacks become session status codes,
 * and several callbacks post tasks to the EOSCore event looper instead of acting inline.
 */
package com.fenrovex.eos;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

/**
 * Holds no state of its own beyond the session; every callback reads and writes fields of that
 * session.
 */
public final class EventListener2 implements ImageLinkService.RequestListener {
	public final ImageLinkCamera session;

	public EventListener2(ImageLinkCamera session) {
		this.session = session;
	}

	@Override
	public final Object getObjectReceiveCapability() {
		return new ImageLinkService.ReceiveCapability(Long.MAX_VALUE, 2147483647L, 0L);
	}

	/**
	 * Discovery and connect-request callbacks are accepted and ignored.
	 */
	@Override
	public final void notifyDeviceAppeared(ImageLinkService.PeerDeviceInformation information) {
	}

	@Override
	public final void notifyDeviceDisappeared(String deviceName) {
	}

	@Override
	public final void notifyRecvConnectRequest(String deviceName) {
	}

	@Override
	public final Object notifyRecvExtActReq(ImageLinkService.ExtensionalActionIn actionIn) {
		// Only one resource branch runs per call, so the shared counter starts at zero in
		// whichever loop runs.
		int i = 0;
		Integer zero = 0;
		Integer one = 1;
		ImageLinkCamera session = this.session;
		Hashtable capabilities = session.capabilities;
		// Each loop is bounded by both the declared argument total and the array length, so a
		// total larger than the list cannot index past it.
		if(actionIn.getResourceName().equals("CapabilityInfo")) {
			ImageLinkService.ExtensionalActionArgument argument = actionIn.getExtensionalActionArgument();
			ImageLinkService.ExtensionalActionNameValue[] values = argument.getExtensionalActionNameValueList();
			String[] names = ImageLinkCamera.CACHE_DIR_NAMES;
			argument.getArgumentTotal();
			for(; i < argument.getArgumentTotal() && i < values.length; i++) {
				names = ImageLinkCamera.CACHE_DIR_NAMES;
				// Boolean flags are stored as 1 only for the exact, case-sensitive string "TRUE";
				// "true", null or anything else stores 0.
				if(values[i].getKeyName().equals("Pull_Operating")) {
					capabilities.put("IML_CAPABILITYPUSH_PULL_OPERATING",
							"TRUE".equals(values[i].getValue()) ? 1 : 0);
				}
				else if(values[i].getKeyName().equals("GPS_Operating")) {
					capabilities.put("IML_CAPABILITYPUSH_GPS_OPERATING",
							"TRUE".equals(values[i].getValue()) ? 1 : 0);
				}
				else if(values[i].getKeyName().equals("RemoteCapture_Operating")) {
					capabilities.put("IML_CAPABILITYPUSH_REMOTECAPTURE_OPERATING",
							"TRUE".equals(values[i].getValue()) ? 1 : 0);
				}
				else if(values[i].getKeyName().equals("ConnectionMode")) {
					// Integer.valueOf parses the text, so a non-numeric value throws
					// NumberFormatException out of this callback.
					capabilities.put("IML_CAPABILITYPUSH_CONNECTIONMODE", Integer.valueOf((String) values[i].getValue()));
				}
				else if(values[i].getKeyName().equals("GroupType")) {
					capabilities.put("IML_CAPABILITYPUSH_GROUPTYPE", values[i].getValue().equals("Basic") ? 1 : 0);
				}
				else if(values[i].getKeyName().equals("CustomMode")) {
					// A null or empty value leaves any earlier CUSTOMMODE entry untouched.
					String value = (String) values[i].getValue();
					if(value != null && !value.equals("")) {
						Integer customMode;
						// NONE wins over everything: "NONE,ModeA" gives 0. Otherwise the modes are
						// OR-ed bits, so "ModeA,ModeC" gives 1|4 = 5 and "ModeB" alone gives 0|2 =
						// 2.
						if(value.contains("NONE")) {
							customMode = zero;
						}
						else {
							if(value.contains("ModeA")) {
								customMode = one;
							}
							else {
								customMode = zero;
							}

							if(value.contains("ModeB")) {
								customMode = customMode.intValue() | 2;
							}

							if(value.contains("ModeC")) {
								customMode = customMode.intValue() | 4;
							}
						}

						capabilities.put("IML_CAPABILITYPUSH_CUSTOMMODE", customMode);
					}
				}

				values[i].getKeyName();
				Objects.toString(values[i].getValue());
				values[i].getValueType();
				values[i].getBinSize();
			}

			// Reads the table rather than this request, so a mode stored by an earlier request
			// also counts. Because this runs after the loop, a mode of exactly 1 forces
			// pull-operating to 1 even if this request's Pull_Operating said otherwise; 5 does
			// not.
			Integer customMode = (Integer) capabilities.get("IML_CAPABILITYPUSH_CUSTOMMODE");
			if(customMode != null) {
				names = ImageLinkCamera.CACHE_DIR_NAMES;
				if(customMode.equals(one)) {
					capabilities.put("IML_CAPABILITYPUSH_PULL_OPERATING", one);
				}
			}
		}
		else if(actionIn.getResourceName().equals("CameraInfo")) {
			ImageLinkService.ExtensionalActionArgument argument = actionIn.getExtensionalActionArgument();
			ImageLinkService.ExtensionalActionNameValue[] values = argument.getExtensionalActionNameValueList();
			String[] names = ImageLinkCamera.CACHE_DIR_NAMES;
			argument.getArgumentTotal();
			for(; i < argument.getArgumentTotal() && i < values.length; i++) {
				names = ImageLinkCamera.CACHE_DIR_NAMES;
				if(values[i].getKeyName().equals("CardProtect")) {
					// Unlike the flags above, this defaults to 1: only the exact string "FALSE"
					// stores 0.
					capabilities.put("IML_CAPABILITYPUSH_CARDPROTECT",
							!((String) values[i].getValue()).equals("FALSE") ? 1 : 0);
				}
				else if(values[i].getKeyName().equals("CameraStatus") && !((String) values[i].getValue()).equals("0")) {
					Looper looper = EOSCore.getEventLooper();
					// One task is posted for each CameraStatus entry whose value is not "0".
					new Handler(looper).post(new SetFlagAndPostTask(this));
				}

				values[i].getKeyName();
				Objects.toString(values[i].getValue());
				values[i].getValueType();
				values[i].getBinSize();
			}
		}
		else if(actionIn.getResourceName().equals("NFCData")) {
			ImageLinkService.ExtensionalActionArgument argument = actionIn.getExtensionalActionArgument();
			ImageLinkService.ExtensionalActionNameValue[] values = argument.getExtensionalActionNameValueList();
			String[] names = ImageLinkCamera.CACHE_DIR_NAMES;
			argument.getArgumentTotal();
			for(int index = 0; index < argument.getArgumentTotal() && index < values.length; index++) {
				names = ImageLinkCamera.CACHE_DIR_NAMES;
				// Every key is copied raw into the same table that holds the capability flags, so
				// an NFC key with a matching name would overwrite one.
				capabilities.put(values[index].getKeyName(), (String) values[index].getValue());
				values[index].getKeyName();
				Objects.toString(values[index].getValue());
				values[index].getValueType();
				values[index].getBinSize();
			}

			// Either value is null when neither this request nor an earlier one supplied that key.
			String aarData = (String) capabilities.get("AARData");
			String uriData = (String) capabilities.get("URIData");
			session.setPropertyValue(EOSProperty.EOS_PropID_NfcAppliInfo, new EOSData.EOSNfcData(0, aarData, uriData));
				// Notified after the value is set, so anything reacting to the update reads the
				// new data.
				session.notifyPropertyUpdate(EOSProperty.EOS_PropID_NfcAppliInfo);
		}

		// Every resource name, known or not, gets a null reply.
		return null;
	}

	@Override
	public final void notifyRespResPacketEnd() {
	}

	@Override
	public final void notifyRespResPacketStart() {
	}

	@Override
	public final Object setMovieExtProperty(ImageLinkService.RequestMovieExtProperty property) {
		return null;
	}

	@Override
	public final Object setObjectData(ImageLinkService.SendObjectData data) {
		Integer failed = -1;
		Integer result = 0;
		// Status 1 is a progress report; each value is appended to the list in taskPool.third, and
		// a progress of exactly 100 is followed by a second, fixed entry.
		if(data.getObjStatus() == 1L) {
			CommandHandler taskPool = this.session.taskPool;
			long progress = data.getProgress();
			Long progressValue = progress;
			CopyOnWriteArrayList progressList = (CopyOnWriteArrayList) taskPool.third;
			progressList.add(progressValue);
			if(progress == 100L) {
				progressList.add(Long.valueOf(4294967295L));
			}
		}
		else if(data.getObjStatus() == 0L) {
			// Retried after freeing memory when the transfer runs out of memory
			while(true) {
				try {
					// The first chunk opens the file and records its path and total size under the
					// send index, e.g. index 3 gives "Key_Image_3" and "Key_ImageSize_3". The
					// IMLPushImage directory must already exist, or FileNotFoundException is
					// turned into an SdkException below.
					if(data.getOffset() == 0L) {
						File cacheDir = EOSCore.instance.context.getCacheDir();
						String path = new File(cacheDir, "IMLPushImage").getPath();
						String filePath = path + "/" + String.format("%d_Unknown", Long.valueOf(data.getObjectIDType().getObjectID()))
								+ "." + ImageLinkHelper.getFileExtension((int) data.getObjectIDType().getObjectType());
						File file = new File(filePath);
						this.session.fileOutput = new FileOutputStream(file.getPath());
						this.session.imageSizes.put(String.format("Key_Image_%d", Long.valueOf(data.getSendObjectIndex())), file.getPath());
						this.session.imageSizes.put(String.format("Key_ImageSize_%d", Long.valueOf(data.getSendObjectIndex())), data.getTotalSize());
						this.session.connState = 1;
						try {
							ImageLinkCamera session = this.session;
							// skipFirstLock is set by setSendObjectInformation when the
							// approximate size is positive. An interrupted wait is swallowed and
							// the chunk is still written.
							if(!session.skipFirstLock) {
								session.releaseFirstLock();
							}

							this.session.acquireCommandLock();
						}
						catch(InterruptedException e) {
						}
					}

					// The chunk must fit both the total and the supplied array: offset 900 with
					// size 200 against total 1000 fails, writes nothing and marks the result -1.
					if(data.getOffset() + data.getSendSize() <= data.getTotalSize()
							&& data.getSendSize() >= 0L && data.getSendSize() <= data.getObjectData().length) {
						// Writes are serialised on this listener so concurrent callbacks cannot
						// interleave bytes in the shared stream.
						synchronized(this) {
							this.session.fileOutput.write(data.getObjectData(), 0, (int) data.getSendSize());
							this.session.fileOutput.flush();
						}
					}
					else {
						result = failed;
					}

					break;
				}
				catch(OutOfMemoryError e) {
					System.gc();
				}
				catch(FileNotFoundException e) {
					// The result is set before throwing so the finally block sees -1 and closes
					// the stream before the exception leaves.
					result = failed;
					CameraErrorCode cameraResult = new CameraErrorCode(EOSError.EOS_ERR_FILE_NOT_FOUND);
					SdkException exception = new SdkException(cameraResult.toString());
					exception.error = cameraResult;
					throw exception;
				}
				catch(IOException e) {
					result = failed;
					CameraErrorCode cameraResult = new CameraErrorCode(268435973);
					SdkException exception = new SdkException(cameraResult.toString());
					exception.error = cameraResult;
					throw exception;
				}
				catch(SdkException e) {
					// Marks failure and stops without rethrowing; the finally block still closes
					// the stream and patches the list.
					result = failed;
					data.getOffset();
					data.getSendSize();
					data.getTotalSize();
					break;
				}
				finally {
					// Runs on the last chunk (offset 800 plus 200 equals total 1000) or on any
					// failure.
					if(data.getOffset() + data.getSendSize() == data.getTotalSize() || result.intValue() == -1) {
						try {
							FileOutputStream stream = this.session.fileOutput;
							if(stream != null) {
								stream.close();
							}

							// Only a complete object increments the completed counter and sets the
							// count from the number of objects in the batch.
							if(data.getOffset() + data.getSendSize() == data.getTotalSize()) {
								((AtomicInteger) this.session.taskPool.second).incrementAndGet();
								this.session.taskPool.setCount((int) data.getSendObjectNumber());
							}

							this.session.acquireTransferLock();
							// Replaces the placeholder's index-based ids with the real object ID,
							// so later lookups by send index no longer match this item. The cast
							// relies on entries being folder items, as setSendObjectInformation
							// creates them.
							for(CameraItem item : (LinkedList<CameraItem>) this.session.cameraList) {
								if(item.objectId == data.getSendObjectIndex()) {
									CameraFolderItem folderItem = (CameraFolderItem) item;
									folderItem.objectId = (int) data.getObjectIDType().getObjectID();
									folderItem.itemId = (int) data.getObjectIDType().getObjectID();
									folderItem.groupId = (int) data.getObjectIDType().getObjectID();
									folderItem.setBufferSize((int) data.getObjectIDType().getObjectType());
								}
							}
						}
						catch(IOException | InterruptedException e) {
						}
					}
				}
			}
		}

		return null;
	}

	@Override
	public final Object setSendObjectInformation(ImageLinkService.SendObjectInformation information) {
		File cacheDir = EOSCore.instance.context.getCacheDir();
		String path = new File(cacheDir, "IMLPushThumbImage").getPath() + "/"
				+ String.format("%d_Unknown.JPG", Long.valueOf(information.getObjectIDType().getObjectID()));
		File file = new File(path);
		ImageLinkCamera session = this.session;
		// Reset for every object; it becomes true again below only when an approximate data size
		// is reported.
		session.skipFirstLock = false;
		// Retried after freeing memory when writing the thumbnail runs out of memory
		while(true) {
			FileOutputStream stream = null;
			try {
				stream = new FileOutputStream(file.getPath());
				byte[] thumbnailData = information.getThumbnailData();
				long thumbnailSize = information.getThumbnailSize();
				// A negative size or one larger than the supplied array is rejected before
				// anything is written.
				if(thumbnailSize < 0L || thumbnailSize > thumbnailData.length) {
					throw new IOException("Thumbnail size exceeds thumbnail data");
				}

				stream.write(thumbnailData, 0, (int) thumbnailSize);
				stream.flush();
				String thumbKey = String.format("Key_Thumb_%d", Long.valueOf(information.getSendObjectIndex()));
				session.imageSizes.put(thumbKey, file.getPath());
				break;
			}
			catch(OutOfMemoryError e) {
				// Retried after garbage collection; the next pass reopens and truncates the
				// thumbnail file.
				System.gc();
			}
			catch(FileNotFoundException e) {
				CameraErrorCode cameraResult = new CameraErrorCode(EOSError.EOS_ERR_FILE_NOT_FOUND);
				SdkException exception = new SdkException(cameraResult.toString());
				exception.error = cameraResult;
				throw exception;
			}
			catch(IOException e) {
				CameraErrorCode cameraResult = new CameraErrorCode(268435973);
				SdkException exception = new SdkException(cameraResult.toString());
				exception.error = cameraResult;
				throw exception;
			}
			catch(SdkException e) {
				break;
			}
			finally {
				if(stream != null) {
					try {
						stream.close();
					}
					catch(IOException closeError) {
					}
				}
			}
		}

		String approxKey = String.format("Key_ApproxSize_%d", Long.valueOf(information.getSendObjectIndex()));
		// Stored even when the thumbnail write stopped on an SdkException.
		session.imageSizes.put(approxKey, information.getApproxDataSize());
		if(information.getApproxDataSize() > 0L) {
			session.skipFirstLock = true;
		}

		// Index 1 starts a new batch: the completed counter is reset, the count set and the list
		// rebuilt. With 3 objects this makes placeholders with objectIds 1, 2 and 3, all given
		// this first object's type, and items 2 and 3 get cancelled set to TRUE.
		if(information.getSendObjectIndex() == 1L) {
			((AtomicInteger) session.taskPool.second).set(0);
			session.taskPool.setCount((int) information.getSendObjectNumber());
			session.cameraList.clear();
			int index = (int) information.getSendObjectIndex();
			int count = 0;
			while(count < information.getSendObjectNumber()) {
				long objectType = information.getObjectIDType().getObjectType();
				int nextIndex = index + 1;
				CameraFolderItem item = CameraFolderItem.createUnknown(index, (int) objectType, 0);
				synchronized(item) {
					item.blockSize = 2;
				}

				if(count > 0) {
					Boolean pending = Boolean.TRUE;
					synchronized(item) {
						item.cancelled = pending;
					}
				}

				session.cameraList.add(item);
				count++;
				index = nextIndex;
			}

			LinkedList list = session.cameraList;
			ImageTarget event = new ImageTarget(0, 0, list);
			Looper looper = EOSCore.getEventLooper();
			// The event carries the session's list object, which the later callbacks go on to
			// modify.
			new Handler(looper).post(new PostOperationEventTask(this, event));
		}
		else if(2L <= information.getSendObjectIndex()) {
			// Matches only placeholders whose objectId still equals the send index, i.e. not yet
			// patched by setObjectData. It refreshes their file fields for the real type and
			// clears the cancelled flag.
			for(CameraItem item : (LinkedList<CameraItem>) session.cameraList) {
				if(item.objectId == information.getSendObjectIndex()) {
					CameraItem unknownItem = CameraFolderItem.createUnknown(0, (int) information.getObjectIDType().getObjectType(), 0);
					item.fileName = unknownItem.fileName;
					item.format = unknownItem.format;
					item.mediaType = unknownItem.mediaType;
					item.setFileType(unknownItem.getFileType());
					if(item instanceof CameraFolderItem) {
						CameraFolderItem folderItem = (CameraFolderItem) item;
						Boolean pending = Boolean.FALSE;
						synchronized(folderItem) {
							folderItem.cancelled = pending;
						}
					}
				}
			}
		}

		Integer connState = session.connState;
		String[] names = ImageLinkCamera.CACHE_DIR_NAMES;
		// The reply is a failure only when connState is 2; setObjectData sets it to 1 when a file
		// opens.
		if(connState.equals(2)) {
			return new ImageLinkService.ActionFailReason(801L, "Write File Error");
		}

		return null;
	}

	@Override
	public final Object setUsecaseStatus(ImageLinkService.UsecaseInformation information) {
		ImageLinkCamera session = this.session;
		CommandHandler taskPool = session.taskPool;
		String name = information.getName();
		int status = (int) information.getStatus();
		// Status 1 maps to a per-use-case code: Disconnect 5, ObjectPull 3, ObjectPush 2,
		// CapabilityPush 4, ConnectionCheck 7, RemoteCapture 6. Any other status gives 1, and an
		// unknown name gives 8.
		switch(name) {
			case "Disconnect":
				if(information.getStatus() == 1L) {
					session.setStatus(5);
					break;
				}

				if(information.getStatus() == 2L) {
					session.setStatus(1);
					break;
				}

				session.setStatus(1);
				break;
			case "ObjectPull":
				if(information.getStatus() == 1L) {
					session.setStatus(3);
					break;
				}

				if(information.getStatus() == 2L) {
					session.setStatus(1);
					break;
				}

				session.setStatus(1);
				break;
			case "ObjectPush":
				if(information.getStatus() == 1L) {
					session.setStatus(2);
					Looper looper = EOSCore.getEventLooper();
					new Handler(looper).post(new PushStartTask());
					break;
				}

				if(information.getStatus() == 2L) {
					session.setStatus(1);
					// Fires only when fewer objects completed than taskPool.first holds, and then
					// resets both counters for the next push.
					if(((AtomicInteger) taskPool.second).get() < ((AtomicInteger) taskPool.first).get()) {
						Looper looper = EOSCore.getEventLooper();
						new Handler(looper).post(new PostCameraEventTask());
						((AtomicInteger) taskPool.second).set(0);
						taskPool.setCount(0);
					}

					break;
				}

				session.setStatus(1);
				break;
			case "CapabilityPush":
				if(information.getStatus() == 1L) {
					session.setStatus(4);
					break;
				}

				if(information.getStatus() == 2L) {
					session.setStatus(1);
					break;
				}

				session.setStatus(1);
				break;
			case "ConnectionCheck":
				if(information.getStatus() == 1L) {
					session.setStatus(7);
					break;
				}

				if(information.getStatus() == 2L) {
					session.setStatus(1);
					break;
				}

				session.setStatus(1);
				break;
			case "RemoteCapture":
				if(information.getStatus() == 1L) {
					session.setStatus(6);
					break;
				}

				if(information.getStatus() == 2L) {
					session.setStatus(1);
					break;
				}

				session.setStatus(1);
				break;
			default:
				session.setStatus(8);
				break;
		}

		// Echoes the name and the received status, cast to int, e.g. status 2 gives (name, 0, 1,
		// 2).
		return new ImageLinkService.UsecaseInformation(name, 0, 1, status);
	}
}
