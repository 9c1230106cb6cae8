/*
 * Writes one property through SDK.EdsSetPropertyData. The property type is mapped through
 * EnumCodes.typeIndex to an SDK data type code, and some values are first converted to a list or
 * packed form. Any type index not listed returns without a call and without changing status. An
 * SdkException stores its error in status, and any other exception stores INTERNAL_ERROR.
 */
package com.fenrovex.eos;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import enums.EnumCodes;

public class SetPropertyTask extends BaseCameraCommand {
	public final int propertyId;

	public final int propertyType;

	public final Object value;

	public int option;

	public SetPropertyTask(final EOSCamera eosCamera, final int n, final int o, final Object v) {
		super(eosCamera, EnumSet.of(CommandType.CameraCommand, CommandType.SetPropertyCommand));
		this.propertyId = n;
		this.propertyType = o;
		this.value = v;
		this.option = 0;
	}

	@Override
	public void onExecute() {
		try {
			final int typeIndex = EnumCodes.typeIndex(this.propertyType);
			// SDK data type of the value; 0 means the property type is not supported
			int n = 36;
			Object o = this.value;
			switch (typeIndex) {
				case 2: {
					n = 9;
					break;
				}
				case 3: {
					n = 2;
					break;
				}
				case 6: {
					n = 23;
					break;
				}
				case 7: {
					n = 21;
					break;
				}
				case 8: {
					// A custom function sends its value list, with functionCode as the option. A
					// null or empty list fails with 268435971.
					final List values = ((EOSData.EOSCustomFunction) o).settings;
					// option keeps its initial 0 for every other type.
					SdkException.throwIfNullWithError(new CameraErrorCode(268435971), values);
					SdkException.throwIfConditionMet(values.size() == 0, new CameraErrorCode(268435971));
					this.option = ((EOSData.EOSCustomFunction) o).functionCode;
					o = values;
					n = 36;
					break;
				}
				case 9: {
					n = -1;
					break;
				}
				case 12: {
					final List list = ((EOSData.EOSPair) o).toList();
					o = list;
					// An empty pair or triplet list fails with the same error code as an empty
					// custom function list.
					SdkException.throwIfConditionMet(list.size() == 0, new CameraErrorCode(268435971));
					break;
				}
				case 13: {
					final List list = ((EOSData.EOSTriplet) o).toList();
					o = list;
					SdkException.throwIfConditionMet(list.size() == 0, new CameraErrorCode(268435971));
					break;
				}
				case 14: {
					o = ((PackedFieldsLong) o).toData();
					n = 11;
					break;
				}
				default: {
					n = 0;
					break;
				}
			}
			if (n == 0) {
				return;
			}
			// Property ids with bit 0x2000 set go to the flash settings reference and all others
			// go to the camera reference; for example, 0x2005 goes to flashSettingRef.
			SdkException.throwIfError((this.propertyId & 0x2000) != 0x0 ? SDK.EdsSetPropertyData(this.camera.flashSettingRef, this.propertyId, this.option, n, o) : SDK.EdsSetPropertyData(this.camera.cameraRef, this.propertyId, this.option, n, o));
		}
		catch (SdkException ex) {
			this.status = ex.error;
		}
		catch (Exception ex2) {
			this.status = CameraErrorCode.INTERNAL_ERROR;
		}
	}
}
