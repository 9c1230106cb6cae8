/*
 * Converts a native status code into an ALIPLError. The component is always set to ALIPL, and the
 * error ID is picked by the switch.
 */
package com.fenrovex.ALIPL;

public final class ALIPLCommon {
	public static void ChangeALIPLErrorFromALCIOS(ALIPLError aliplErr, int alciosErr){
		short aliplErrID;
		
		// Only four codes get their own ALIPL ID. The listed codes and any unknown value fall to
		// INTERNAL_ERROR. Example: 6 (MEMORY_SHORTAGE) becomes 99 (INSUFFICIENT_BUFFER).
		switch(alciosErr){
		case ALCIOSError.MEMORY_SHORTAGE:
			aliplErrID = ALIPLEnum.INSUFFICIENT_BUFFER;
			break;
		case ALCIOSError.FILE_UNKNOWN:
			aliplErrID = ALIPLEnum.INVALID_PARAMETER;
			break;
		case ALCIOSError.NOT_SUPPORTED:
			aliplErrID = ALIPLEnum.NOT_SUPPORTED;
			break;
		case ALCIOSError.NO_REPLACEAREA:
			aliplErrID = ALIPLEnum.INCOMPATIBLE_VERSION;
			break;
		case ALCIOSError.INVALID_PARAMETER:
		case ALCIOSError.INVALID_HANDLE:
		case ALCIOSError.MEMORY_FU:
		case ALCIOSError.INTERNAL_ERROR:
		case ALCIOSError.PROCEDURE_WRONG:
		case ALCIOSError.MODULE_LOAD_FAILED:
		case ALCIOSError.MODULE_INTERNAL_ERROR:
		case ALCIOSError.WAIT_TIMEOUT_ERROR:
		default:
			aliplErrID = ALIPLEnum.INTERNAL_ERROR;
			break;
		}
		// Overwrites both fields of the caller's object. OK (0) also lands in the default branch
		// as INTERNAL_ERROR, which is why callers only invoke this for non-OK results.
		aliplErr.SetError(ALIPLEnum.Component_ALIPL, aliplErrID);
	};
}
