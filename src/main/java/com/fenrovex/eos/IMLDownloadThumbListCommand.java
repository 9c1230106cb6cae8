/*
 * Fetches thumbnails for a batch of items in one image link request, then saves, attaches and
 * sizes each one. The constructor makes sure the shared thumbnail folder exists. executeCommand
 * sends every object ID, and its listener collects the reply into three parallel lists and matches
 * them to items by position. Each matched entry is passed to SDK.IMLGetThumbnail, cropped, written
 * as JPEG and attached to its item, and a per-item property request then fills in data sizes. The
 * cancel flag is only checked before the first request, and failures end up in mError.
 */
package com.fenrovex.eos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

/**
 * Items are cast to IMLItem when results are applied, so the list is expected to hold IMLItem
 * instances.
 */
class IMLDownloadThumbListCommand extends EOSCameraCommand {
	private final List<EOSItem> mItemList;
	/**
	 * Cancel flag kept in a container and read or written only through the synchronized cancel and
	 * isCancel methods.
	 */
	private final SDK.ObjectContainer mCancel = new SDK.ObjectContainer(Boolean.FALSE);
	/**
	 * Written by the property listener for the current item and read just after its request
	 * returns.
	 */
	long mDataSize;
	long mApproxDataSize;

	/**
	 * Filled in reply order by the first listener, so index i of each list refers to the same
	 * object.
	 */
	ArrayList<Integer> mObjIDList = new ArrayList<Integer>();
	ArrayList<Integer> mDataSizeList = new ArrayList<Integer>();
	ArrayList<byte[]> mThumDataList = new ArrayList<byte[]>();

	public IMLDownloadThumbListCommand(EOSCamera camera, List<EOSItem> items) {
		super(camera, EnumSet.of(EOSCommand.EOS_CommandID.CameraCommand, EOSCommand.EOS_CommandID.DownloadThumbCommand));
		mItemList = items;
		// The thumbnails go where EOSDownloadThumbCommand puts them; the folder is made when missing.
		if (EOSDownloadThumbCommand.thumbDir == null || !new File(EOSDownloadThumbCommand.thumbDir).exists()) {
			File dir = new File(EOSCore.instance.context.getFilesDir(), "EOSThumbImage");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			EOSDownloadThumbCommand.thumbDir = dir.getPath();
		}
	}

	@Override
	public synchronized void cancel() {
		mCancel.setObject(Boolean.TRUE);
	}

	@Override
	public boolean tryCancel(Object target) {
		// A null target cancels unconditionally; otherwise only a target contained in this
		// command's item list does.
		if (target == null || mItemList.contains(target)) {
			cancel();
			return true;
		}
		return false;
	}

	@Override
	public synchronized boolean isCancel() {
		return (Boolean) mCancel.getObject();
	}

	public List<EOSItem> getItemList() {
		return mItemList;
	}

	/**
	 * Canonical forms resolve ".." and links before comparing parents. With ID 7 and name "a.jpg"
	 * the path ends in "/7a.jpg" and passes, while name "../x.jpg" gives ".../5../x.jpg" whose
	 * parent is the "5.." folder, so it fails.
	 */
	private static boolean isDirectChild(String dirPath, String path) throws IOException {
		File dir = new File(dirPath + "/").getCanonicalFile();
		File parent = new File(path).getCanonicalFile().getParentFile();
		return parent != null && parent.equals(dir);
	}

	@Override
	public void executeCommand() {
		// Check whether the command has been cancelled.
		int count = mItemList.size();
		try {
			// The thrown error reaches the outer catch, which keeps code 0x10000206 but rebuilds
			// it as an SDK error.
			if (isCancel()) {
				EOSException.throwIfSDKError_(0x10000206);
			}

			for(EOSItem item : mItemList) {
				item.setDownloadStateThumbnail(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DOWNLOADING);
			}

			int calCount = 0;

			// Slot 0 carries the count and slots 1..count the IDs, so for two items the keys are
			// ListNum, ObjIDList-1 and ObjIDList-2.
			ImageLinkService.ExtensionalActionNameValue[] values = new ImageLinkService.ExtensionalActionNameValue[1 + count];
			values[calCount] = new ImageLinkService.ExtensionalActionNameValue("ListNum", Integer.toString(count), 0L, 0L);

			calCount++;
			for (EOSItem item : mItemList) {
				int objectID = item.getObjectID();
				String objectIdText = Integer.toString(objectID);
				values[calCount] = new ImageLinkService.ExtensionalActionNameValue("ObjIDList-" + calCount, objectIdText, 0L, 0L);
				calCount++;
			}

			ImageLinkService.ExtensionalActionReferenceArgument argReference = new ImageLinkService.ExtensionalActionReferenceArgument(
					1 + count, values);

			ImageLinkService.ExtensionalActionIn ExtensionalActionIn = new ImageLinkService.ExtensionalActionIn(
					"ObjParsingExifHeaderList", 1, argReference, null);

			IMLImageLinkUtil imlImageLinkUtil = IMLImageLinkUtil.getInstance();
			int result = imlImageLinkUtil.request(
					255,
					ExtensionalActionIn, new ImageLinkService.ResponseListener() {

				@Override
				public int onResponse(int result, Object data) {
					// Stays zero when no ListCount key arrives, which then only passes the check
					// below if no IDs arrived either.
					int listCount = 0;
					try {
						if (data instanceof ImageLinkService.ExtensionalActionArgument) {
							ImageLinkService.ExtensionalActionArgument extensionalActionArgument = 
									(ImageLinkService.ExtensionalActionArgument) data;
							
							int total = extensionalActionArgument
									.getArgumentTotal();
							ImageLinkService.ExtensionalActionNameValue[] outArguments = extensionalActionArgument
									.getExtensionalActionNameValueList();
							
							for(int i = 0; i < total; i++) {
								String keyName = outArguments[i].getKeyName();
								Object valueList = outArguments[i].getValue();
								
								// Prefix matching lets numbered keys such as ObjIDList-1 fall into
								// the right list.
								if(keyName.startsWith("ListCount")) {
									String valueString = (String) valueList;
									listCount = Integer.parseInt(valueString);
									
								} else if(keyName.startsWith("ObjIDList")) {
									String valueString = (String) valueList;
									mObjIDList.add(Integer.parseInt(valueString));
								
								} else if(keyName.startsWith("ParsingExifHeaderDataSizeList")) {
									String valueString = (String) valueList;
									mDataSizeList.add(Integer.parseInt(valueString));
									
								} else if(keyName.startsWith("ParsingExifHeaderDataList")) {
									mThumDataList.add((byte[])valueList);
								}
							}
							
							
							// A reply whose ID count differs from ListCount, or one that carries
							// no entries at all, is rejected with -1.
							if(listCount != mObjIDList.size() || 
									(mObjIDList.size() == 0 && mDataSizeList.size() == 0 && mThumDataList.size() == 0)) {
								
								return -1;
							}
							
							// An item is only updated when the returned ID at the same position
							// equals its own object ID.
							for(int i = 0; i < listCount; i++) {
								IMLItem item = (IMLItem)mItemList.get(i);
								
								if(item.getObjectID() == mObjIDList.get(i)) {
									SDK.ObjectContainer objectError = new SDK.ObjectContainer();
									SDK.ObjectContainer objectBuffer = new SDK.ObjectContainer();
									SDK.ObjectContainer objectImageInfo = new SDK.ObjectContainer();
									SDK.ObjectContainer objectImagePropEx = new SDK.ObjectContainer();
									
									try {
										EOSException.throwIfSDKError_(
												SDK.IMLGetThumbnail(
														mThumDataList.get(i),
														mDataSizeList.get(i),
														mCamera.getModelId(),
														objectBuffer,
														objectImageInfo,
														objectImagePropEx,
														objectError
												)
										);
										
										Bitmap bmBeforeCut = null;
										// The object ID is prefixed to the item name, so ID 12 and
										// "IMG_0001.JPG" give "12IMG_0001.JPG" in the thumbnail
										// folder.
										String savePath = EOSDownloadThumbCommand.thumbDir + "/" + item.getObjectID()
												+ item.getItemName();
										// The thrown error is caught by the per-item catch below,
										// so such an item gets no thumbnail path.
										if (!isDirectChild(EOSDownloadThumbCommand.thumbDir, savePath)) {
											throw new EOSException(new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_INTERNAL, 34));
										}
										
										byte[] saveByte = (byte[])objectBuffer.getObject();
										if(saveByte != null) {
											SDK.ImageInfo getImageInfo = (SDK.ImageInfo) objectImageInfo.getObject();
											
											ByteArrayOutputStream bos = null;
											FileOutputStream fos = null;
											boolean successDecode;
											boolean retry;
											boolean retried = false;
											
											// The whole decode, crop and write sequence is
											// repeated once after an OutOfMemoryError. Every other
											// outcome ends the loop.
											do {
												retry = false;
												successDecode = true;
												try {
													bmBeforeCut = BitmapFactory.decodeByteArray(saveByte, 0, saveByte.length);
													
													EOSException.throwIfNull_(bmBeforeCut);
													Bitmap bm;
													// Cropping to the effective rectangle happens only
													// when the decoded bitmap is at least as large;
													// otherwise the full bitmap is kept.
													if (bmBeforeCut.getWidth() >= getImageInfo.mEffectiveRect.width()
																&& bmBeforeCut.getHeight() >= getImageInfo.mEffectiveRect.height()) {
														
														Bitmap cutBitmap = EOSDownloadThumbCommand.cropBitmap(bmBeforeCut,
																getImageInfo.mEffectiveRect.left,
																getImageInfo.mEffectiveRect.top,
																getImageInfo.mEffectiveRect.right - getImageInfo.mEffectiveRect.left,
																getImageInfo.mEffectiveRect.bottom - getImageInfo.mEffectiveRect.top);
														
														// bmBeforeCut is cleared after recycling so the
														// checks after the loop do not see a recycled
														// bitmap.
														bmBeforeCut.recycle();
														bm = cutBitmap;
														bmBeforeCut = null;
													} else {
														bm = bmBeforeCut;
													}
													
													// The JPEG is encoded once in memory at quality 100;
													// the same bytes go to the file and are decoded
													// again as the item's image.
													bos = new ByteArrayOutputStream();
													fos = new FileOutputStream(savePath);
													bm.compress(Bitmap.CompressFormat.JPEG,
															100, bos);

													byte[] tempSavePath = bos.toByteArray();
													bm.recycle();

													fos.write(tempSavePath);
													fos.flush();

													item.setImage(BitmapFactory.decodeByteArray(tempSavePath,
															0, tempSavePath.length));
												} catch (OutOfMemoryError e) {
													// Free memory and decode the thumbnail again once.
													System.gc();
													// The first OutOfMemoryError sets retry and retried;
													// a second one leaves retry false and marks the
													// decode as failed.
													retry = !retried;
													retried = true;
													if (!retry) {
														successDecode = false;
														bmBeforeCut = null;
													}
												} catch (FileNotFoundException fe) {
													throw new EOSException(new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_INTERNAL, 34));
												} catch (IOException ie) {
													throw new EOSException(new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 0x10000205));
												} catch (EOSException e) {
													// An EOSException inside the loop counts as success
													// only while bmBeforeCut still holds a bitmap.
													successDecode = bmBeforeCut != null;
												} finally {
													// Streams are closed on every pass, including before
													// a retry; close failures are ignored.
													if(fos != null) {
														try {
															fos.close();
														} catch (IOException e) {
														}
													}
													
													if(bos != null) {
														try {
															bos.close();
														} catch (IOException e) {
														}
													}
												}
											} while (retry);
											
											// Error value 2 is put in objectError before the null
											// check on bmBeforeCut.
											if(!successDecode) {
												objectError.setObject(2);
												EOSException.throwIfNull_(bmBeforeCut);
											}
										}
										
										// Image info is set even when the SDK returned no
										// thumbnail bytes.
										item.setImageInfo(objectImagePropEx.getObject());
										
										// The item counts as from another camera unless the Exif
										// model ID matches the connected camera or the paired IDs
										// below.
										item.setIsOtherCamera(true);
										SDK.ThumbnailImagePropertyEx getExtension = (SDK.ThumbnailImagePropertyEx) objectImagePropEx.getObject();
										
										if (null != getExtension) {
											if (getExtension.mExifModelID == mCamera.getModelId()) {
												item.setIsOtherCamera(false);
												
											} else if (getExtension.mExifModelID == 54001664 && mCamera.getModelId() == 54042624) {
												// Images of this model are treated as taken by the connected camera.
												item.setIsOtherCamera(false);
											}
										}
										
										// Reached only when every earlier step for this item
										// succeeded, so a set path means the file was written.
										item.setThumbnailPath(savePath);
									} catch (Exception e) {
										// Skip items whose thumbnail could not be obtained.
									}
								}
							}
						}
						
					} catch (EOSException e) {
						// An EOSException escaping the per-item handling turns the listener's
						// result into -1.
						result = -1;
					}
					return result;
				}
			}); // End imlImageLinkUtil.request
			
			// A nonzero request result ends the command here, before any size lookups.
			EOSException.throwIf_(result != 0, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, result));
			
			// Sizes are requested one item at a time, so each call's listener writes the shared
			// fields only for the current item.
			for(EOSItem Eositem : mItemList) {
				IMLItem item = (IMLItem) Eositem;
				int type = item.getObjectType();
				int objectID = item.getObjectID();;
				
				ImageLinkService.ObjectIDType idType = new ImageLinkService.ObjectIDType(objectID, type);
				
				// The listener stores the sizes in mDataSize and mApproxDataSize, which are read
				// right after the call returns. If the listener does not set them, they stay
				// zero.
				mDataSize = 0;
				mApproxDataSize = 0;
				imlImageLinkUtil.request(
						21,
						new ImageLinkService.RequestObjectProperty(idType, 0L),
						new ImageLinkService.ResponseListener() {
							
							@Override
							public int onResponse(int result, Object data) {
								if (result == 0 && data instanceof ImageLinkService.ObjectProperty) {
									ImageLinkService.ObjectProperty objprop = (ImageLinkService.ObjectProperty)data;
									mDataSize = objprop.getDataSize();
									mApproxDataSize = objprop.getApproxDataSize();
								}
								return result;
							}
						});
				
				item.setImageSize(mDataSize);
				item.setApproxDataSize(mApproxDataSize);
				// Attribute is reset to 0 for every item once the property request has been made.
				item.setAttribute(0);
			}
			
		} catch (EOSException e) {
			mError = e.getError();
			
			// Codes 34 and 40 are both reported as SDK error 0x10000205; other errors are kept
			// unchanged.
			if(mError.getErrorID() == 0x10000206) {
				mError = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 0x10000206);
			} else if(mError.getErrorID() == 34
					|| mError.getErrorID() == 40) {
				mError = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 0x10000205);
			}
			
		} catch (Exception e) {
			// Any other exception, such as a failed cast or parse, is reported as the unknown
			// error.
			mError = EOSError.UNKNOWNERROR;
		}
	}
	
}
